package com.torretro.dms.archiver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The BATCHINFO element: the base path of the batch's documents, relative to the batch file's
 * folder or absolute. Without the element (or its BASEPATH child) the base path is "".
 */
public class BatchInfo extends BaseArchiveObject {
	private String basePath = "";

	public BatchInfo(Element batchInfoElement) {
		if (batchInfoElement == null)
			return;
		NodeList list = batchInfoElement.getElementsByTagName(BASEPATH);
		if (list.getLength() > 0)
			basePath = getElementValue((Element) list.item(0));
	}

	public String getBasePath() {
		return basePath;
	}

	private static final String BASEPATH = "basePath";
}
