package com.torretro.dms.manager;

import com.torretro.dms.db.DBConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Hands over the content of a document revision in chunks:
 * <pre>
 * if (dm.initDocumentRtv(objId, revId))
 *     while (dm.nextBlock() > 0)
 *         out.write(dm.getNextChunck());
 * </pre>
 * The content is read whole by initDocumentRtv, so no connection stays open.
 */
public class DocumentManager {

	private static final int CHUNK = 64 * 1024;

	private byte[] content = new byte[0];
	private int position;
	private int blockSize;
	private String extension = "";

	/**
	 * Opens the revision's content, the document's current revision when revisionId is null or
	 * empty; false when there is no such revision.
	 */
	public boolean initDocumentRtv(int documentId, String revisionId) throws Exception {
		try (Connection con = DBConnection.getConnection()) {
			if (revisionId == null || revisionId.trim().length() == 0) {
				try (PreparedStatement ps = con.prepareStatement("SELECT REVISIONID FROM DOCUMENTS WHERE DOCUMENTID = ?")) {
					ps.setInt(1, documentId);
					try (ResultSet rs = ps.executeQuery()) {
						if (!rs.next()) {
							return false;
						}
						revisionId = rs.getString(1);
					}
				}
			}
			try (PreparedStatement ps = con.prepareStatement("SELECT CONTENT, EXTENSION FROM DOCUMENTREVISIONS WHERE DOCUMENTID = ? AND REVISIONID = ?")) {
				ps.setInt(1, documentId);
				ps.setString(2, revisionId.trim());
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return false;
					}
					try (InputStream in = rs.getBinaryStream(1)) {
						content = in == null ? new byte[0] : in.readAllBytes();
					}
					String ext = rs.getString(2);
					extension = ext == null ? "" : ext.trim().toUpperCase();
				}
			}
		}
		position = 0;
		blockSize = 0;
		return true;
	}

	/**
	 * The size of the next chunk: > 0 while there is content left, 0 at the end.
	 */
	public int nextBlock() {
		blockSize = Math.min(CHUNK, content.length - position);
		return blockSize;
	}

	/**
	 * The bytes of the chunk nextBlock measured.
	 */
	public byte[] getNextChunck() {
		byte[] chunk = new byte[blockSize];
		System.arraycopy(content, position, chunk, 0, blockSize);
		position += blockSize;
		blockSize = 0;
		return chunk;
	}

	/**
	 * The revision's file type, upper-case (e.g. "PDF"), as the check-in form compares it.
	 */
	public String getExtension() {
		return extension;
	}
}
