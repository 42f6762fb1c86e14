package com.torretro.dms.archiver;

import org.w3c.dom.Element;

/**
 * The PROCESSED element rollBack() appends; completed="1" marks the batch as processed.
 */
public class BatchCompletedObject extends BaseArchiveObject {
	private boolean processed = false;

	public BatchCompletedObject(Element processedElement) {
		processed = getBoolean(processedElement.getAttribute(COMPLETED));
	}

	public boolean isProcessed() {
		return processed;
	}
}
