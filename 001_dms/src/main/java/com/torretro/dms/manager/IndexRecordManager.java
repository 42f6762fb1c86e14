package com.torretro.dms.manager;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads and writes the index row of a document revision. The index table of a class holds
 * DOCUMENTID, REVISIONID and one column "I" + column name for each index definition.
 */
public class IndexRecordManager {

	/** The index values of a revision keyed by each index's display name ("" when not set). */
	public Hashtable<String, String> readIndexRecord(DocumentClass documentClass, int documentId, String revisionId) throws Exception {
		Hashtable<String, String> indexRecord = new Hashtable<String, String>();
		String sql = "SELECT * FROM " + documentClass.getIndexTableName() + " WHERE DOCUMENTID = ? AND REVISIONID = ?";
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			try (ResultSet rs = ps.executeQuery()) {
				boolean found = rs.next();
				for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
					String value = found ? rs.getString("I" + indexDefinition.getIndexColumnName()) : null;
					indexRecord.put(indexDefinition.getIndexDisplayName(), value == null ? "" : value);
				}
			}
		}
		return indexRecord;
	}

	/** Sets the index values of a revision, given keyed by column name (without the "I"). */
	public void updateIndexRecord(DocumentClass documentClass, int documentId, String revisionId, Hashtable<String, String> indexRecord) throws Exception {
		ArrayList<IndexDefinition> columns = new ArrayList<IndexDefinition>();
		StringBuilder sql = new StringBuilder("UPDATE " + documentClass.getIndexTableName() + " SET ");
		for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
			if (indexRecord.containsKey(indexDefinition.getIndexColumnName())) {
				sql.append(columns.isEmpty() ? "" : ", ").append("I").append(indexDefinition.getIndexColumnName()).append(" = ?");
				columns.add(indexDefinition);
			}
		}
		if (columns.isEmpty()) {
			return;
		}
		sql.append(" WHERE DOCUMENTID = ? AND REVISIONID = ?");
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString())) {
			int i = 1;
			for (IndexDefinition indexDefinition : columns) {
				ps.setString(i++, storedValue(indexDefinition, indexRecord.get(indexDefinition.getIndexColumnName())));
			}
			ps.setInt(i++, documentId);
			ps.setString(i, revisionId);
			ps.executeUpdate();
		}
	}

	/** The value of one index of a revision; column is the index column name without the "I". */
	public String getIndexValue(int documentId, String revisionId, String column, String indexTable) throws Exception {
		String sql = "SELECT \"I" + column.replace("\"", "\"\"") + "\" FROM " + indexTable + " WHERE DOCUMENTID = ? AND REVISIONID = ?";
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			try (ResultSet rs = ps.executeQuery()) {
				String value = rs.next() ? rs.getString(1) : null;
				return value == null ? "" : value;
			}
		}
	}

	/** Inserts the index row of a new revision on the caller's connection (RevisionManager.storeRevision). */
	static void insertIndexRecord(Connection con, DocumentClass documentClass, int documentId, String revisionId, Hashtable<String, String> indexRecord) throws Exception {
		StringBuilder columns = new StringBuilder("DOCUMENTID, REVISIONID");
		StringBuilder values = new StringBuilder("?, ?");
		for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
			columns.append(", I").append(indexDefinition.getIndexColumnName());
			values.append(", ?");
		}
		String sql = "INSERT INTO " + documentClass.getIndexTableName() + " (" + columns + ") VALUES (" + values + ")";
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			int i = 3;
			for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
				ps.setString(i++, storedValue(indexDefinition, indexRecord.get(indexDefinition.getIndexColumnName())));
			}
			ps.executeUpdate();
		}
	}

	/** Date indexes are stored as yyyy-MM-dd; the date picker hands MM/dd/yyyy. */
	private static String storedValue(IndexDefinition indexDefinition, String value) {
		if (value != null && "D".equals(indexDefinition.getIndexType()) && value.trim().indexOf('/') > 0) {
			return LocalDate.parse(value.trim(), DateTimeFormatter.ofPattern("M/d/yyyy")).toString();
		}
		return value;
	}
}
