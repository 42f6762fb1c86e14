/*
 * Maps DISCUSSIONS rows, and optionally their POSTINGS, to Discussion objects through one lazily
 * created shared instance. A read uses a single connection: first the discussion rows, then, when
 * postings are wanted, one reused statement per discussion. Whether list reads include postings
 * depends on a flag held by the shared instance, so the setting applies to every later
 * readDiscussions caller until it is changed again. Lookups by id always include postings.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Discussion;
import com.torretro.dms.data.Posting;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes discussions; a discussion read by id, or in a list while the complete object
 * is asked for, comes with its postings.
 */
public class DiscussionDAO {

	private static DiscussionDAO instance;

	/**
	 * Shared by every user of the singleton; it starts false, so lists come without postings until
	 * setReadCompleteObject(true) is called.
	 */
	private boolean readCompleteObject;

	private DiscussionDAO() {
	}

	public static synchronized DiscussionDAO getInstance() {
		if (instance == null) {
			instance = new DiscussionDAO();
		}
		return instance;
	}

	public void setReadCompleteObject(boolean readCompleteObject) {
		this.readCompleteObject = readCompleteObject;
	}

	public ArrayList<Discussion> readDiscussions(String where) throws Exception {
		return read(where, null, readCompleteObject);
	}

	/**
	 * Throws when there is no such discussion.
	 */
	public Discussion readDiscussionById(int id) throws Exception {
		// Passes true directly, so the flag has no effect here.
		ArrayList<Discussion> list = read("ID = ?", id, true);
		if (list.isEmpty()) {
			throw new Exception("Discussion " + id + " does not exist");
		}
		return list.get(0);
	}

	private static ArrayList<Discussion> read(String where, Object parameter, boolean withPostings) throws Exception {
		ArrayList<Discussion> list = new ArrayList<Discussion>();
		try (Connection con = DBConnection.getConnection()) {
			try (PreparedStatement ps = con.prepareStatement("SELECT ID, TITLE, DETAILS, OWNER, CREATED FROM DISCUSSIONS"
					+ (where.length() > 0 ? " WHERE " + where : ""))) {
				if (parameter != null) {
					ps.setObject(1, parameter);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Discussion d = new Discussion();
						d.setId(rs.getInt(1));
						d.setTitle(rs.getString(2));
						d.setDetails(rs.getString(3));
						d.setOwner(rs.getString(4));
						d.setCreated(rs.getString(5));
						list.add(d);
					}
				}
			}
			// The discussion statement and its results are already closed; only the connection
			// stays open for the posting query.
			if (withPostings) {
				try (PreparedStatement ps = con.prepareStatement("SELECT DISCUSSIONID, PARENTID, AUTHOR, POSTING, POSTINGDATE "
						+ "FROM POSTINGS WHERE DISCUSSIONID = ? ORDER BY ID")) {
					// One prepared statement is re-bound for each discussion, so n discussions
					// cost n+1 queries; for example, 3 discussions run 4 SELECTs.
					for (Discussion d : list) {
						ps.setInt(1, d.getId());
						try (ResultSet rs = ps.executeQuery()) {
							while (rs.next()) {
								Posting p = new Posting();
								p.setDiscussionId(rs.getInt(1));
								p.setParentId(rs.getInt(2));
								p.setAuthor(rs.getString(3));
								p.setPosting(rs.getString(4));
								p.setPostingDate(rs.getString(5));
								d.getPostings().add(p);
							}
						}
					}
				}
			}
		}
		return list;
	}

	public void addDiscussion(Discussion d) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO DISCUSSIONS (TITLE, DETAILS, OWNER) VALUES (?, ?, ?)")) {
			ps.setString(1, d.getTitle());
			ps.setString(2, d.getDetails());
			ps.setString(3, d.getOwner());
			ps.executeUpdate();
		}
	}

	public void updateDiscussion(Discussion d) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE DISCUSSIONS SET TITLE = ?, DETAILS = ? WHERE ID = ?")) {
			ps.setString(1, d.getTitle());
			ps.setString(2, d.getDetails());
			ps.setInt(3, d.getId());
			ps.executeUpdate();
		}
	}

	/**
	 * Deletes the discussion and its postings.
	 */
	public void deleteDiscussion(int id) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement posts = con.prepareStatement("DELETE FROM POSTINGS WHERE DISCUSSIONID = ?");
				PreparedStatement ps = con.prepareStatement("DELETE FROM DISCUSSIONS WHERE ID = ?")) {
			// Postings are removed before the discussion itself, both on the same connection.
			posts.setInt(1, id);
			posts.executeUpdate();
			ps.setInt(1, id);
			ps.executeUpdate();
		}
	}
}
