/*
 * Maps DOCUMENTCLASSLINKS rows to DocumentClassLink objects through one lazily created shared
 * instance. Reads go through a private read that binds one int to the given condition and sorts by
 * LINKID. addDocumentClassLink does no duplicate check itself, so a caller can first ask
 * validateDocumentClassLink whether the name is already taken within the class.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.DocumentClassLink;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes the hotlinks between document classes.
 */
public class DocumentClassLinkDAO {

	private static DocumentClassLinkDAO instance;

	private DocumentClassLinkDAO() {
	}

	public static synchronized DocumentClassLinkDAO getInstance() {
		if (instance == null) {
			instance = new DocumentClassLinkDAO();
		}
		return instance;
	}

	public ArrayList<DocumentClassLink> readDocumentClassLinkByClassId(int classId) throws Exception {
		// All links defined on the class, sorted by LINKID; a class without links gives an empty
		// list.
		return read("CLASSID = ?", classId);
	}

	/**
	 * Throws when there is no such link.
	 */
	public DocumentClassLink readDocumentClassLinkById(int linkId) throws Exception {
		ArrayList<DocumentClassLink> links = read("LINKID = ?", linkId);
		if (links.isEmpty()) {
			throw new Exception("Hotlink " + linkId + " does not exist");
		}
		return links.get(0);
	}

	/**
	 * True when the link's class already has a link of that name (a duplicate, refused).
	 */
	public boolean validateDocumentClassLink(DocumentClassLink link) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT 1 FROM DOCUMENTCLASSLINKS WHERE CLASSID = ? AND LINKNAME = ?")) {
			ps.setInt(1, link.getClassId());
			ps.setString(2, link.getLinkName());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	public void addDocumentClassLink(DocumentClassLink link) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO DOCUMENTCLASSLINKS (CLASSID, LINKEDCLASSID, LINKNAME, LINKCOLUMN, "
						+ "LINKDESCRIPTION) VALUES (?, ?, ?, ?, ?)")) {
			ps.setInt(1, link.getClassId());
			ps.setInt(2, link.getLinkedClassId());
			ps.setString(3, link.getLinkName());
			ps.setString(4, link.getLinkColumn());
			ps.setString(5, link.getLinkDescription());
			ps.executeUpdate();
		}
	}

	/**
	 * Deleting an id that does not exist changes nothing and raises no error.
	 */
	public void deleteDocumentClassLinkById(int linkId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM DOCUMENTCLASSLINKS WHERE LINKID = ?")) {
			ps.setInt(1, linkId);
			ps.executeUpdate();
		}
	}

	/**
	 * The parameter is an int and the where has no empty case. The condition is always appended
	 * after WHERE and must hold exactly one placeholder.
	 */
	private static ArrayList<DocumentClassLink> read(String where, int parameter) throws Exception {
		ArrayList<DocumentClassLink> links = new ArrayList<DocumentClassLink>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT LINKID, CLASSID, LINKEDCLASSID, LINKNAME, LINKCOLUMN, LINKDESCRIPTION "
						+ "FROM DOCUMENTCLASSLINKS WHERE " + where + " ORDER BY LINKID")) {
			ps.setInt(1, parameter);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					DocumentClassLink link = new DocumentClassLink();
					link.setLinkId(rs.getInt(1));
					link.setClassId(rs.getInt(2));
					link.setLinkedClassId(rs.getInt(3));
					link.setLinkName(rs.getString(4));
					link.setLinkColumn(rs.getString(5));
					link.setLinkDescription(rs.getString(6));
					links.add(link);
				}
			}
		}
		return links;
	}
}
