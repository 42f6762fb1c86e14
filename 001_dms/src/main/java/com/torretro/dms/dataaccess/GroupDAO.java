/*
 * Holds one shared instance that reads USERGROUPS rows into Group objects and writes them back
 * through parameterised statements. Every method opens its own connection from
 * DBConnection.getConnection and closes it before returning, so no connection or transaction spans
 * two calls. All reads go through the private read method, which appends an optional WHERE
 * fragment and sorts by GROUPID. The name and membership checks go through exists, and inserts,
 * updates and deletes go through update, which binds its values in order.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Group;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes user groups (names stored upper-case).
 */
public class GroupDAO {

	/**
	 * Created lazily by getInstance, whose synchronized lock keeps two threads from each building
	 * an instance.
	 */
	private static GroupDAO instance;

	/**
	 * The column order here fixes the indexes 1 to 4 that read takes from each row.
	 */
	private static final String SELECT = "SELECT GROUPID, GROUPNAME, GROUPDESCRIPTION, GROUPEMAIL FROM USERGROUPS";

	private boolean readCompleteObject;

	private GroupDAO() {
	}

	public static synchronized GroupDAO getInstance() {
		if (instance == null) {
			instance = new GroupDAO();
		}
		return instance;
	}

	/**
	 * A group has no parts beyond its own columns, so the flag changes nothing read.
	 */
	public void setReadCompleteObject(boolean readCompleteObject) {
		this.readCompleteObject = readCompleteObject;
	}

	public ArrayList<Group> readGroups(String where) throws Exception {
		// With a null parameter read binds nothing, so this where fragment must hold no
		// placeholder; an empty string reads every group.
		return read(where, null);
	}

	private static ArrayList<Group> read(String where, Object parameter) throws Exception {
		ArrayList<Group> groups = new ArrayList<Group>();
		// An empty where gives the plain SELECT with ORDER BY GROUPID; a non-empty one is placed
		// after WHERE exactly as given.
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement(SELECT + (where.length() > 0 ? " WHERE " + where : "")
						+ " ORDER BY GROUPID")) {
			// At most one placeholder can be bound here, and null means none is bound.
			if (parameter != null) {
				ps.setObject(1, parameter);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Group group = new Group();
					group.setGroupId(rs.getShort(1));
					group.setGroupName(rs.getString(2));
					group.setGroupDescription(rs.getString(3));
					group.setGroupEmail(rs.getString(4));
					groups.add(group);
				}
			}
		}
		return groups;
	}

	/**
	 * Throws when there is no such group.
	 */
	public Group readGroupById(short groupId) throws Exception {
		// An id match yields at most one row in practice; the first row of the sorted list is
		// taken.
		ArrayList<Group> groups = read("GROUPID = ?", groupId);
		if (groups.isEmpty()) {
			throw new Exception("Group " + groupId + " does not exist");
		}
		return groups.get(0);
	}

	/**
	 * True when a group of that name already exists.
	 */
	public boolean validateGroup(String groupName) throws Exception {
		return exists("SELECT 1 FROM USERGROUPS WHERE GROUPNAME = ?", groupName);
	}

	/**
	 * True when the group has members.
	 */
	public boolean isGroupAssignedUser(short groupId) throws Exception {
		return exists("SELECT 1 FROM GROUPMEMBERS WHERE GROUPID = ?", groupId);
	}

	public void addGroup(Group group) throws Exception {
		update("INSERT INTO USERGROUPS (GROUPNAME, GROUPDESCRIPTION, GROUPEMAIL) VALUES (?, ?, ?)",
				group.getGroupName(), group.getGroupDescription(), group.getGroupEmail());
	}

	public void updateGroup(Group group) throws Exception {
		update("UPDATE USERGROUPS SET GROUPNAME = ?, GROUPDESCRIPTION = ?, GROUPEMAIL = ? WHERE GROUPID = ?",
				group.getGroupName(), group.getGroupDescription(), group.getGroupEmail(), group.getGroupId());
	}

	/**
	 * Deletes the group and its grants.
	 */
	public void deleteGroup(short groupId) throws Exception {
		// Grants are removed first. Each statement runs on its own connection, so if the second
		// one fails the grants are already gone.
		update("DELETE FROM ACCESSCONTROL WHERE GROUPID = ?", groupId);
		update("DELETE FROM USERGROUPS WHERE GROUPID = ?", groupId);
	}

	private static boolean exists(String sql, Object value) throws Exception {
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setObject(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				// The answer is whether any row came back; the selected constant is never read.
				return rs.next();
			}
		}
	}

	private static void update(String sql, Object... values) throws Exception {
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			// JDBC parameters count from 1, hence i + 1; the values must be passed in placeholder
			// order.
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
