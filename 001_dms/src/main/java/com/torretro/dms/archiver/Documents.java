package com.torretro.dms.archiver;

import org.w3c.dom.Element;

/**
 * The DOCUMENTS element of a batch file; built only when the file has documents.
 */
public class Documents extends BaseArchiveObject {
	public Documents(Element documentsElement) {
	}
}
