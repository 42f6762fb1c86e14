package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Document;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * Reads and writes DOCUMENTS rows.
 */
public class DocumentDAO {

	private static DocumentDAO instance;

	private DocumentDAO() {
	}

	public static synchronized DocumentDAO getInstance() {
		if (instance == null) {
			instance = new DocumentDAO();
		}
		return instance;
	}

	/**
	 * Throws when there is no such document.
	 */
	public Document readDocumentById(int documentId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT * FROM DOCUMENTS WHERE DOCUMENTID = ?")) {
			ps.setInt(1, documentId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new Exception("Document " + documentId + " does not exist");
				}
				return read(rs);
			}
		}
	}

	/**
	 * Runs a whole SELECT over DOCUMENTS (e.g. joined with an index table) and answers a
	 * Document for each row, read from the DOCUMENTS columns; joined index rows of other revisions are skipped.
	 */
	public ArrayList<Document> readDocuments(String select) throws Exception {
		ArrayList<Document> documents = new ArrayList<Document>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement(select);
				ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			int first = rs.findColumn("REVISIONID"), second = 0;
			for (int i = md.getColumnCount(); i > first; i--) {
				if ("REVISIONID".equals(md.getColumnLabel(i))) {
					second = i;
				}
			}
			while (rs.next()) {
				if (second == 0 || rs.getString(first).equals(rs.getString(second))) {
					documents.add(read(rs));
				}
			}
		}
		return documents;
	}

	/**
	 * Writes class, current revision, status, length, extension and note flags.
	 */
	public void updateDocument(Document document) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE DOCUMENTS SET CLASSID = ?, REVISIONID = ?, STATUS = ?, "
						+ "LENGTH = ?, EXTENSION = ?, HASNOTE = ? WHERE DOCUMENTID = ?")) {
			ps.setInt(1, document.getClassId());
			ps.setString(2, document.getRevisionId());
			ps.setString(3, document.getStatus());
			ps.setLong(4, document.getLength());
			ps.setString(5, document.getExtension());
			ps.setShort(6, document.getHasNote());
			ps.setInt(7, document.getDocumentId());
			ps.executeUpdate();
		}
	}

	/**
	 * Every document stored, deleted ones included (they stay in the repository).
	 */
	public int countTotalDocuments() throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM DOCUMENTS");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	// by name: in a join the DOCUMENTS columns come first, so DOCUMENTID and REVISIONID are its own
	private static Document read(ResultSet rs) throws Exception {
		Document document = new Document();
		document.setDocumentId(rs.getInt("DOCUMENTID"));
		document.setClassId(rs.getInt("CLASSID"));
		document.setRevisionId(rs.getString("REVISIONID"));
		document.setStatus(rs.getString("STATUS"));
		document.setCreated(rs.getString("CREATED"));
		document.setCreatedBy(rs.getString("CREATEDBY"));
		document.setLength(rs.getLong("LENGTH"));
		document.setExtension(rs.getString("EXTENSION"));
		document.setHasNote((byte) rs.getShort("HASNOTE"));
		return document;
	}
}
