/*
 * Loads DocumentClass objects, each with its IndexDefinition list, through one lazily created
 * shared instance. The private read runs in two phases on one connection. First it fetches the
 * matching classes ordered by CLASSID, then it runs one reused query per class for the definitions
 * of that class's INDEXID, ordered by SEQUENCE. Lookups by name or id take the first result or
 * throw through first.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads document classes with their index definitions.
 */
public class DocumentClassDAO {

	private static DocumentClassDAO instance;

	private DocumentClassDAO() {
	}

	public static synchronized DocumentClassDAO getInstance() {
		if (instance == null) {
			instance = new DocumentClassDAO();
		}
		return instance;
	}

	/**
	 * The classes the where-fragment selects ("" for all), by class id; a database failure is
	 * thrown as a RuntimeException.
	 */
	public ArrayList<DocumentClass> readDocumentClasses(String where) {
		try {
			// Checked exceptions from read are wrapped, so callers of this method need no throws
			// clause.
			return read(where, null);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read document classes", e);
		}
	}

	/**
	 * Throws when there is no such class.
	 */
	public DocumentClass readDocumentClassByName(String className) throws Exception {
		return first(read("CLASSNAME = ?", className), className);
	}

	/**
	 * Throws when there is no such class.
	 */
	public DocumentClass readDocumentClassById(int classId) throws Exception {
		return first(read("CLASSID = ?", classId), String.valueOf(classId));
	}

	private static ArrayList<DocumentClass> read(String where, Object parameter) throws Exception {
		ArrayList<DocumentClass> documentClasses = new ArrayList<DocumentClass>();
		try (Connection con = DBConnection.getConnection()) {
			try (PreparedStatement ps = con.prepareStatement("SELECT CLASSID, CLASSNAME, CLASSDESCRIPTION, INDEXTABLENAME, INDEXID, REVISIONCONTROL "
					+ "FROM DOCUMENTCLASSES" + (where.length() > 0 ? " WHERE " + where : "") + " ORDER BY CLASSID")) {
				if (parameter != null) {
					ps.setObject(1, parameter);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						DocumentClass documentClass = new DocumentClass();
						documentClass.setClassId(rs.getShort(1));
						documentClass.setClassName(rs.getString(2));
						documentClass.setClassDescription(rs.getString(3));
						documentClass.setIndexTableName(rs.getString(4));
						documentClass.setIndexId(rs.getInt(5));
						// Only the exact string "Y" enables revision control; "y", "N" or null all
						// give false.
						documentClass.setRevisionControlEnabled("Y".equals(rs.getString(6)));
						documentClasses.add(documentClass);
					}
				}
			}
			// Runs after the class results are closed, on the same open connection.
			try (PreparedStatement ps = con.prepareStatement("SELECT INDEXCOLUMNNAME, INDEXDISPLAYNAME, INDEXTYPE, INDEXMAXLENGTH "
					+ "FROM INDEXDEFINITIONS WHERE INDEXID = ? ORDER BY SEQUENCE")) {
				for (DocumentClass documentClass : documentClasses) {
					// Classes that share an INDEXID each get their own IndexDefinition objects,
					// read again by a separate query.
					ps.setInt(1, documentClass.getIndexId());
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							IndexDefinition indexDefinition = new IndexDefinition();
							indexDefinition.setIndexColumnName(rs.getString(1));
							indexDefinition.setIndexDisplayName(rs.getString(2));
							indexDefinition.setIndexType(rs.getString(3));
							indexDefinition.setIndexMaxLength(rs.getInt(4));
							documentClass.getIndexDefinitions().add(indexDefinition);
						}
					}
				}
			}
		}
		return documentClasses;
	}

	/**
	 * The key only appears in the message, e.g. "Document class 7 does not exist".
	 */
	private static DocumentClass first(ArrayList<DocumentClass> documentClasses, String key) throws Exception {
		if (documentClasses.isEmpty()) {
			throw new Exception("Document class " + key + " does not exist");
		}
		return documentClasses.get(0);
	}
}
