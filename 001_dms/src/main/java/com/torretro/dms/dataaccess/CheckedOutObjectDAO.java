/*
 * Reads CHECKEDOUTOBJECTS rows into CheckedOutObject beans through one lazily created shared
 * instance. Both public queries pass a WHERE clause that already carries its keyword, or nothing,
 * to read. read adds the fixed column list in front and ORDER BY CHECKOUTDATE behind, so results
 * always come sorted by checkout date.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads the CHECKEDOUTOBJECTS rows (RevisionManager writes them).
 */
public class CheckedOutObjectDAO {

	private static CheckedOutObjectDAO instance;

	/**
	 * This column order fixes the indexes 1 to 8 that read uses to fill the bean.
	 */
	private static final String SELECT = "SELECT DOCUMENTID, REVISIONID, CLASSNAME, USERNAME, PASSWORD, LOCKTYPE, CHECKOUTPATH, CHECKOUTDATE "
			+ "FROM CHECKEDOUTOBJECTS";

	private CheckedOutObjectDAO() {
	}

	public static synchronized CheckedOutObjectDAO getInstance() {
		if (instance == null) {
			instance = new CheckedOutObjectDAO();
		}
		return instance;
	}

	/**
	 * The checkouts the where-fragment selects ("" for all), oldest first.
	 */
	public ArrayList<CheckedOutObject> readCheckedOutObjects(String where) throws Exception {
		return read(where.length() > 0 ? " WHERE " + where : "", null);
	}

	public ArrayList<CheckedOutObject> readCheckedOutObjectsByUser(String userName) throws Exception {
		// The user name is bound as the only parameter; the leading space keeps the keyword apart
		// from the table name.
		return read(" WHERE USERNAME = ?", userName);
	}

	private static ArrayList<CheckedOutObject> read(String where, String parameter) throws Exception {
		ArrayList<CheckedOutObject> checkedOutObjects = new ArrayList<CheckedOutObject>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement(SELECT + where + " ORDER BY CHECKOUTDATE")) {
			// Null means the clause carries no placeholder, as in readCheckedOutObjects.
			if (parameter != null) {
				ps.setString(1, parameter);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					CheckedOutObject checkedOutObject = new CheckedOutObject();
					checkedOutObject.setDocumentId(rs.getInt(1));
					checkedOutObject.setRevisionId(rs.getString(2));
					checkedOutObject.setClassName(rs.getString(3));
					checkedOutObject.setUserName(rs.getString(4));
					checkedOutObject.setPassword(rs.getString(5));
					checkedOutObject.setLockType(rs.getString(6));
					checkedOutObject.setCheckOutPath(rs.getString(7));
					checkedOutObject.setCheckOutDate(rs.getString(8));
					checkedOutObjects.add(checkedOutObject);
				}
			}
		}
		return checkedOutObjects;
	}
}
