package com.torretro.dms.servlets;

/**
 * Base64 text of the document content that ViewerServlet hands to the viewer applet.
 */
class Base64 {

	static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
