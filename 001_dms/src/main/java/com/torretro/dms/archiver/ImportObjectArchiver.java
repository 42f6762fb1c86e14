package com.torretro.dms.archiver;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.db.DBConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO DOCUMENTREVISIONS (DOCUMENTID, REVISIONID, CONTENT, LENGTH, "
						+ "EXTENSION, COMMENTS) VALUES (?, ?, ?, ?, ?, ?)");
						InputStream in = new FileInputStream(file)) {
					ps.setInt(1, documentId);
					ps.setString(2, revisionId);
					ps.setBinaryStream(3, in, file.length());
					ps.setLong(4, file.length());
					ps.setString(5, extension);
					ps.setString(6, comments);
					ps.executeUpdate();
				}
				StringBuilder columns = new StringBuilder("DOCUMENTID, REVISIONID");
				StringBuilder values = new StringBuilder("?, ?");
				for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
					columns.append(", I").append(indexDefinition.getIndexColumnName());
					values.append(", ?");
				}
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + documentClass.getIndexTableName() + " (" + columns
						+ ") VALUES (" + values + ")")) {
					ps.setInt(1, documentId);
					ps.setString(2, revisionId);
					int i = 3;
					for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
						ps.setString(i++, storedValue(indexDefinition, indexRecord.get(indexDefinition.getIndexColumnName())));
					}
					ps.executeUpdate();
				}
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO REVISIONHISTORY (DOCUMENTID, REVISIONID, USERACTION, USERNAME) "
						+ "VALUES (?, ?, 'Created', ?)")) {
					ps.setInt(1, documentId);
					ps.setString(2, revisionId);
					ps.setString(3, userName);
					ps.executeUpdate();
				}
				con.commit();
			} catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
		return documentId;
	}

	// the date picker hands M/d/yyyy; date indexes are stored as yyyy-MM-dd (as IndexRecordManager stores them)
	private static String storedValue(IndexDefinition indexDefinition, String value) {
		if (value != null && "D".equals(indexDefinition.getIndexType()) && value.trim().indexOf('/') > 0) {
			return LocalDate.parse(value.trim(), DateTimeFormatter.ofPattern("M/d/yyyy")).toString();
		}
		return value;
	}
}
