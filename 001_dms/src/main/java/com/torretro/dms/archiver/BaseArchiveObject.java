package com.torretro.dms.archiver;

import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Element and attribute names of a batch upload file, and the value helpers its parts share.
 */
public class BaseArchiveObject {
	protected static Logger kLogger = Logger.getLogger("com.torretro.dms.archiver");

	public BaseArchiveObject() {
	}

	/**
	 * "1" and "true" (any case) are true; anything else is false.
	 */
	public boolean getBoolean(String value) {
		if (value == null)
			return false;
		value = value.trim();
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	public int getInt(String value) {
		return Integer.parseInt(value.trim());
	}

	/**
	 * The element's text, trimmed.
	 */
	public String getElementValue(Element element) {
		return element.getTextContent().trim();
	}

	public static String WFID = "wfid";
	public static String WFNAME = "wfName";
	public static String WPDL = "wpdl";
	public static String CREATE = "create";
	public static String PROCESSED = "processed";
	public static String DOCCONFIG = "docConfig";
	public static String WFCONFIG = "wfConfig";
	public static String INDEXCONFIG = "indexConfig";
	public static String DOCUMENTS = "documents";
	public static String WORKFLOWINSTANCES = "workflowInstances";
	public static String BATCHINFO = "batchInfo";
	public static String ERROR = "error";
	public static String ERRORMESSAGE = "errorMessage";
	public static String CODE = "code";
	public static String COMPLETED = "completed";
}
