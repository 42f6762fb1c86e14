/*
 * Inserts one AUDITLOG row per call from an AuditLogRecord, on a connection of its own that is
 * closed afterwards; any exception passes to the caller.
 */
package com.torretro.dms.manager;

import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Writes the audit log.
 */
public class AuditLogManager {

	public static void log(AuditLogRecord record) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO AUDITLOG (OBJECTID, OBJECTTYPE, ACTION, USERNAME, "
						+ "IPADDRESS, LOGLEVEL, DETAILS) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			// Values are bound in the column order of the INSERT, from the object id first to the
			// details last.
			ps.setInt(1, record.getObjectId());
			ps.setString(2, record.getObjectType());
			ps.setString(3, record.getAction());
			ps.setString(4, record.getUserName());
			ps.setString(5, record.getIpAddress());
			ps.setInt(6, record.getLogLevel());
			ps.setString(7, record.getDetails());
			ps.executeUpdate();
		}
	}
}
