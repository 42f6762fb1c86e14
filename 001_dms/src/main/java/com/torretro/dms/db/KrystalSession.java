package com.torretro.dms.db;

import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.UserDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What a logged-in user's pages share: the user, with his preferences and admin flag, and the
 * handler of the exceptions his pages catch. Kept under the session attribute KRYSTAL_SESSION.
 */
public class KrystalSession {

	private final User krystalUser;
	private final ExceptionHandler exceptionHandler = new ExceptionHandler();

	private KrystalSession(User krystalUser) {
		this.krystalUser = krystalUser;
	}

	/**
	 * Answers the session of the user whose name (any case) and password match, or null.
	 */
	public static KrystalSession login(String userName, String password) throws Exception {
		if (userName == null || password == null) {
			return null;
		}
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT USERNAME FROM USERS WHERE USERNAME = ? AND PASSWORD = ?")) {
			ps.setString(1, userName.trim().toUpperCase());
			ps.setString(2, password);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
			}
		}
		return new KrystalSession(UserDAO.getInstance().readUserByName(userName));
	}

	public User getKrystalUser() {
		return krystalUser;
	}

	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
}
