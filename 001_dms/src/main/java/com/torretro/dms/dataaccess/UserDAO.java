/*
 * Reads USERS rows into User objects through a lazily created shared instance. readUserByName
 * looks up a trimmed, upper-cased name, sets the admin flag from a count of the user's rows in
 * group 1, and then loads preferences through UserPreferencesDAO. readUsers maps rows without
 * those extras, and hasHighAuthority builds on readUserByName. Each query opens and closes its own
 * connection.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.User;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads users (names are stored upper-case); a user is an admin when in group 1.
 */
public class UserDAO {

	private static UserDAO instance;

	private UserDAO() {
	}

	public static synchronized UserDAO getInstance() {
		if (instance == null) {
			instance = new UserDAO();
		}
		return instance;
	}

	/**
	 * Answers the user with his admin flag and preferences; throws when there is no such user.
	 */
	public User readUserByName(String userName) throws Exception {
		User user = null;
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT U.USERID, U.USERNAME, U.REALNAME, "
						+ "(SELECT COUNT(*) FROM GROUPMEMBERS G WHERE G.GROUPID = 1 AND G.USERID = U.USERID) "
						+ "FROM USERS U WHERE U.USERNAME = ?")) {
			// Trimming and upper-casing means an input of " abc " finds the stored name ABC.
			ps.setString(1, userName == null ? null : userName.trim().toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					user = read(rs);
					// Column 4 counts the user's memberships in group 1, so any count above 0
					// marks an admin.
					user.setAdmin(rs.getInt(4) > 0);
				}
			}
		}
		if (user == null) {
			throw new Exception("User " + userName + " does not exist");
		}
		// Preferences are looked up by the stored name rather than the argument, so the case
		// matches the stored row.
		user.setUserPreferences(UserPreferencesDAO.getInstance().readByUserName(user.getUserName()));
		return user;
	}

	public ArrayList<User> readUsers(String where) throws Exception {
		ArrayList<User> users = new ArrayList<User>();
		// Users read here keep the default admin flag and have no preferences loaded.
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT USERID, USERNAME, REALNAME FROM USERS"
						+ (where.length() > 0 ? " WHERE " + where : ""));
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				users.add(read(rs));
			}
		}
		return users;
	}

	/**
	 * Answers 0 when currentUser is otherUser (any case), 1 when currentUser is an admin, else -1.
	 */
	public int hasHighAuthority(String currentUser, String otherUser) throws Exception {
		// A user compared with himself answers 0 without a database read. Otherwise readUserByName
		// throws when currentUser does not exist.
		if (currentUser.equalsIgnoreCase(otherUser)) {
			return 0;
		}
		return readUserByName(currentUser).isAdmin() ? 1 : -1;
	}

	private static User read(ResultSet rs) throws Exception {
		User user = new User();
		user.setUserId(rs.getInt(1));
		user.setUserName(rs.getString(2));
		user.setRealName(rs.getString(3));
		return user;
	}
}
