/*
 * Loads and stores one USERPREFERENCES row per user name through a lazily created shared instance.
 * readByUserName always answers an object, filled from the row when one exists and from fixed
 * defaults when none does. updateUserPreferences tries an UPDATE first and falls back to an INSERT
 * when no row changed. Both statements use set, which binds the same ten values in the same order,
 * so the column lists of both must stay aligned with it.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.MetaColumnPreferences;
import com.torretro.dms.data.UserPreferences;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads and writes a user's preferences; a user without a row gets the defaults.
 */
public class UserPreferencesDAO {

	private static UserPreferencesDAO instance;

	private UserPreferencesDAO() {
	}

	public static synchronized UserPreferencesDAO getInstance() {
		if (instance == null) {
			instance = new UserPreferencesDAO();
		}
		return instance;
	}

	public UserPreferences readByUserName(String userName) throws Exception {
		UserPreferences prefs = new UserPreferences();
		prefs.setUserName(userName);
		// The meta object is attached before the query, so both the row path and the default path
		// fill the same instance.
		MetaColumnPreferences meta = new MetaColumnPreferences();
		prefs.setMetaPreferences(meta);
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT HITLISTSIZE, CHECKOUTPATH, DOCUMENTWINDOWALIGN, "
						+ "DOCUMENTWINDOWWIDTH, DOCUMENTWINDOWHEIGHT, CREATEDVISIBLE, CREATEDBYVISIBLE, FILESIZEVISIBLE, "
						+ "REVISIONIDVISIBLE FROM USERPREFERENCES WHERE USERNAME = ?")) {
			// The name is bound as given, without upper-casing; UserDAO passes the stored name.
			ps.setString(1, userName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					prefs.setHitlistSize(rs.getString(1));
					prefs.setCheckOutPath(rs.getString(2));
					prefs.setDocumentWindowAlign(rs.getString(3));
					prefs.setDocumentWindowWidth(rs.getString(4));
					prefs.setDocumentWindowHeight(rs.getString(5));
					meta.setCreatedVisible("Y".equals(rs.getString(6)));
					meta.setCreatedByVisible("Y".equals(rs.getString(7)));
					meta.setFileSizeVisible("Y".equals(rs.getString(8)));
					meta.setRevisionIdVisible("Y".equals(rs.getString(9)));
					// Returning here skips the defaults below, which apply only when no row
					// matched.
					return prefs;
				}
			}
		}
		// For a user with no row this gives a hit list size of 10, a window of 800 by 600, an
		// empty path and alignment, and every meta column visible.
		prefs.setHitlistSize("10");
		prefs.setCheckOutPath("");
		prefs.setDocumentWindowAlign("");
		prefs.setDocumentWindowWidth("800");
		prefs.setDocumentWindowHeight("600");
		meta.setCreatedVisible(true);
		meta.setCreatedByVisible(true);
		meta.setFileSizeVisible(true);
		meta.setRevisionIdVisible(true);
		return prefs;
	}

	/**
	 * Stores the preferences of prefs.getUserName(), adding his row when he has none.
	 */
	public void updateUserPreferences(UserPreferences prefs) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement up = con.prepareStatement("UPDATE USERPREFERENCES SET HITLISTSIZE = ?, CHECKOUTPATH = ?, "
						+ "DOCUMENTWINDOWALIGN = ?, DOCUMENTWINDOWWIDTH = ?, DOCUMENTWINDOWHEIGHT = ?, CREATEDVISIBLE = ?, "
						+ "CREATEDBYVISIBLE = ?, FILESIZEVISIBLE = ?, REVISIONIDVISIBLE = ? WHERE USERNAME = ?")) {
			set(up, prefs);
			// executeUpdate answers the count of changed rows. A count of 0 means the user has no
			// row yet, so one is inserted on the same connection.
			if (up.executeUpdate() == 0) {
				try (PreparedStatement in = con.prepareStatement("INSERT INTO USERPREFERENCES (HITLISTSIZE, CHECKOUTPATH, "
						+ "DOCUMENTWINDOWALIGN, DOCUMENTWINDOWWIDTH, DOCUMENTWINDOWHEIGHT, CREATEDVISIBLE, CREATEDBYVISIBLE, "
						+ "FILESIZEVISIBLE, REVISIONIDVISIBLE, USERNAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
					set(in, prefs);
					in.executeUpdate();
				}
			}
		}
	}

	private static void set(PreparedStatement ps, UserPreferences prefs) throws Exception {
		MetaColumnPreferences meta = prefs.getMetaPreferences();
		ps.setString(1, prefs.getHitlistSize());
		ps.setString(2, prefs.getCheckOutPath());
		ps.setString(3, prefs.getDocumentWindowAlign());
		ps.setString(4, prefs.getDocumentWindowWidth());
		ps.setString(5, prefs.getDocumentWindowHeight());
		// Booleans are stored as Y or N; readByUserName reads only Y back as true.
		ps.setString(6, meta.isCreatedVisible() ? "Y" : "N");
		ps.setString(7, meta.isCreatedByVisible() ? "Y" : "N");
		ps.setString(8, meta.isFileSizeVisible() ? "Y" : "N");
		ps.setString(9, meta.isRevisionIdVisible() ? "Y" : "N");
		// USERNAME is the tenth placeholder in both statements: the WHERE of the UPDATE and the
		// last column of the INSERT.
		ps.setString(10, prefs.getUserName());
	}
}
