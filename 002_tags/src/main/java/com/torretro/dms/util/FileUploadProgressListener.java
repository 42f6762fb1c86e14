package com.torretro.dms.util;

import java.io.Serializable;

import org.apache.commons.fileupload.ProgressListener;

/**
 * Follows an upload (kept under the session attribute LISTENER): the bytes read so far and the
 * total expected (-1 while unknown).
 */
public class FileUploadProgressListener implements ProgressListener, Serializable {

	private volatile long bytesRead;
	private volatile long contentLength = -1;

	@Override
	public void update(long bytesRead, long contentLength, int items) {
		this.bytesRead = bytesRead;
		this.contentLength = contentLength;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public long getContentLength() {
		return contentLength;
	}
}
