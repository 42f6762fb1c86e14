/*
 * Computes a user's permission mask on an object by ORing the ACL values of every ACCESSCONTROL
 * row granted to any of his groups. Admins skip the query and get all seven bits.
 */
package com.torretro.dms.manager;

import com.torretro.dms.data.User;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.security.ACL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Answers a user's permissions on an object: every bit for an admin, else the bits granted to
 * his groups.
 */
public class AccessControlManager {

	private static final int FULL = ACL.READ | ACL.WRITE | ACL.CREATE | ACL.DELETE | ACL.CHECKOUT | ACL.CHECKIN | ACL.PRINT;

	public ACL getACL(int objectId, String objectType, User user) throws Exception {
		if (user.isAdmin()) {
			return new ACL(FULL);
		}
		// The mask starts at zero, so a user with no matching grant gets an ACL with no bits set.
		int value = 0;
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT A.ACL FROM ACCESSCONTROL A, GROUPMEMBERS G "
						+ "WHERE A.GROUPID = G.GROUPID AND G.USERID = ? AND A.OBJECTID = ? AND A.OBJECTTYPE = ?")) {
			ps.setInt(1, user.getUserId());
			ps.setInt(2, objectId);
			ps.setString(3, objectType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// OR merges the grants, so one group granting READ and another granting WRITE
					// give READ | WRITE.
					value |= rs.getInt(1);
				}
			}
		}
		return new ACL(value);
	}
}
