package com.torretro.dms.archiver;

import org.w3c.dom.Element;

/**
 * The INDEXCONFIG element of a batch file (null when the file lacks it).
 */
public class IndexConfig extends BaseArchiveObject {
	public IndexConfig(Element indexConfigElement) {
	}
}
