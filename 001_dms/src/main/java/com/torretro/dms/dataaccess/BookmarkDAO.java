/*
 * Maps BOOKMARKS rows to Bookmark objects through one lazily created shared instance. Both lookups
 * append a condition to a shared SELECT prefix and pass the result to read, which binds exactly
 * one parameter. Add, rename and delete each open their own connection.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Bookmark;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes users' bookmarks.
 */
public class BookmarkDAO {

	private static BookmarkDAO instance;

	/**
	 * Ends with WHERE, so every query built from it must add a condition with exactly one
	 * placeholder.
	 */
	private static final String SELECT = "SELECT BOOKMARKID, DOCUMENTID, REVISIONID, BOOKMARKNAME, USERNAME FROM BOOKMARKS WHERE ";

	private BookmarkDAO() {
	}

	public static synchronized BookmarkDAO getInstance() {
		if (instance == null) {
			instance = new BookmarkDAO();
		}
		return instance;
	}

	public ArrayList<Bookmark> readBookmarkByUser(String userName) throws Exception {
		// Sorted by BOOKMARKID; a user without bookmarks gets an empty list, not an exception.
		return read(SELECT + "USERNAME = ? ORDER BY BOOKMARKID", userName);
	}

	/**
	 * Throws when there is no such bookmark.
	 */
	public Bookmark readBookmarkById(int bookmarkId) throws Exception {
		ArrayList<Bookmark> list = read(SELECT + "BOOKMARKID = ?", bookmarkId);
		if (list.isEmpty()) {
			throw new Exception("Bookmark " + bookmarkId + " does not exist");
		}
		return list.get(0);
	}

	private static ArrayList<Bookmark> read(String sql, Object key) throws Exception {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			// setObject lets the same code bind both the String user name and the boxed int id.
			ps.setObject(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Bookmark b = new Bookmark();
					b.setBookmarkId(rs.getInt(1));
					b.setDocumentId(rs.getInt(2));
					b.setRevisionId(rs.getString(3));
					b.setBookmarkName(rs.getString(4));
					b.setUserName(rs.getString(5));
					list.add(b);
				}
			}
		}
		return list;
	}

	public void addBookmark(Bookmark b) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO BOOKMARKS (DOCUMENTID, REVISIONID, BOOKMARKNAME, USERNAME) VALUES (?, ?, ?, ?)")) {
			ps.setInt(1, b.getDocumentId());
			ps.setString(2, b.getRevisionId());
			ps.setString(3, b.getBookmarkName());
			ps.setString(4, b.getUserName());
			ps.executeUpdate();
		}
	}

	public void updateBookmark(Bookmark b) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE BOOKMARKS SET BOOKMARKNAME = ? WHERE BOOKMARKID = ?")) {
			ps.setString(1, b.getBookmarkName());
			ps.setInt(2, b.getBookmarkId());
			ps.executeUpdate();
		}
	}

	public void deleteBookmark(int bookmarkId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM BOOKMARKS WHERE BOOKMARKID = ?")) {
			ps.setInt(1, bookmarkId);
			ps.executeUpdate();
		}
	}
}
