/*
 * Builds a Derby network JDBC URL from the EnvironmentBean settings and opens a new connection
 * through DriverManager on every call.
 */
package com.torretro.dms.db;

import com.torretro.dms.util.EnvironmentBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the Derby network server named by the settings (DatabaseSystem,
 * DatabasePort, DatabaseName, DatabaseOwner, DatabasePassword).
 */
public class DBConnection {

	public static String getURL(String server, String port, String database) {
		return "jdbc:derby://" + server + ":" + port + "/" + database;
	}

	public static Connection getConnection(String url, String user, String password) throws SQLException {
		// A null or empty owner opens the connection without credentials, and the password is then
		// ignored.
		if (user == null || user.length() == 0) {
			return DriverManager.getConnection(url);
		}
		return DriverManager.getConnection(url, user, password);
	}

	public static Connection getConnection() throws SQLException {
		EnvironmentBean eb = EnvironmentBean.getInstance();
		return getConnection(getURL(eb.getString("DatabaseSystem"), eb.getString("DatabasePort"),
				eb.getString("DatabaseName")), eb.getString("DatabaseOwner"), eb.getString("DatabasePassword"));
	}
}
