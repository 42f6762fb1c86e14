package com.torretro.dms.archiver;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.manager.RevisionManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Stores a new document: its DOCUMENTS row, its first revision's content, its index row and a
 * "Created" revision history row, in one transaction.
 */
public class ImportObjectArchiver {

	/**
	 * Answers the new document's id. documentId is 0 for a new document (the id is generated);
	 * indexRecord holds the index values keyed by index column name (date indexes may come as
	 * MM/dd/yyyy and are stored as yyyy-MM-dd).
	 */
	public int uploadDocument(DocumentClass documentClass, int documentId, String revisionId, Hashtable<String, String> indexRecord,
			File file, String comments, String ext, String user) throws Exception {
		String userName = user.toUpperCase();
		String extension = ext == null ? "" : ext.toUpperCase();
		try (Connection con = DBConnection.getConnection()) {
			con.setAutoCommit(false);
			try {
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO DOCUMENTS (CLASSID, REVISIONID, STATUS, CREATEDBY, LENGTH, "
						+ "EXTENSION) VALUES (?, ?, 'A', ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
					ps.setInt(1, documentClass.getClassId());
					ps.setString(2, revisionId);
					ps.setString(3, userName);
					ps.setLong(4, file.length());
					ps.setString(5, extension);
					ps.executeUpdate();
					try (ResultSet rs = ps.getGeneratedKeys()) {
						rs.next();
						documentId = rs.getInt(1);
					}
				}
				RevisionManager.storeRevision(con, documentClass, documentId, revisionId, indexRecord, file, comments, extension);
				RevisionManager.addHistory(con, documentId, revisionId, "Created", userName);
				con.commit();
			} catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
		return documentId;
	}
}
