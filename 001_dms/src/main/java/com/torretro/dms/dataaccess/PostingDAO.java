/*
 * Inserts one POSTINGS row per call through a lazily created shared instance. It takes the
 * discussion id, parent id, author and text from the Posting, and opens and closes its own
 * connection.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Posting;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Writes postings of discussions (DiscussionDAO reads them).
 */
public class PostingDAO {

	private static PostingDAO instance;

	private PostingDAO() {
	}

	public static synchronized PostingDAO getInstance() {
		if (instance == null) {
			instance = new PostingDAO();
		}
		return instance;
	}

	public void addPosting(Posting p) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO POSTINGS (DISCUSSIONID, PARENTID, AUTHOR, POSTING) VALUES (?, ?, ?, ?)")) {
			ps.setInt(1, p.getDiscussionId());
			// setInt binds a plain int, so this path never stores SQL NULL as the parent.
			ps.setInt(2, p.getParentId());
			ps.setString(3, p.getAuthor());
			ps.setString(4, p.getPosting());
			ps.executeUpdate();
		}
	}
}
