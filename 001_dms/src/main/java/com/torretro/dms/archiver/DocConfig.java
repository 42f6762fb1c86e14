package com.torretro.dms.archiver;

import org.w3c.dom.Element;

/**
 * The DOCCONFIG element of a batch file; built only when the file has documents.
 */
public class DocConfig extends BaseArchiveObject {
	public DocConfig(Element docConfigElement) {
	}
}
