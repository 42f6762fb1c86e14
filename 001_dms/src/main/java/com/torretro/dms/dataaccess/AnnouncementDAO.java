/*
 * Maps ANNOUNCEMENTS rows to Announcement objects through one lazily created shared instance, and
 * each database call uses its own connection. Reads share a private read that appends an optional
 * where fragment and binds at most one parameter. Add and update convert the expiry string with
 * java.sql.Date.valueOf, so a value not in yyyy-MM-dd form throws IllegalArgumentException before
 * anything is written.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Announcement;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes announcements; EXPIRES is a DATE, handed over as yyyy-MM-dd.
 */
public class AnnouncementDAO {

	private static AnnouncementDAO instance;

	private AnnouncementDAO() {
	}

	public static synchronized AnnouncementDAO getInstance() {
		if (instance == null) {
			instance = new AnnouncementDAO();
		}
		return instance;
	}

	/**
	 * The where may end with its own ORDER BY.
	 */
	public ArrayList<Announcement> readAnnouncements(String where) throws Exception {
		return read(where, null);
	}

	/**
	 * A null parameter means nothing is bound, so the where must then hold no placeholder; an int
	 * id for "ID = ?" is bound through setObject.
	 */
	private static ArrayList<Announcement> read(String where, Object parameter) throws Exception {
		ArrayList<Announcement> list = new ArrayList<Announcement>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT ID, TITLE, DETAILS, EXPIRES, CREATED, CREATEDBY FROM ANNOUNCEMENTS"
						+ (where.length() > 0 ? " WHERE " + where : ""))) {
			if (parameter != null) {
				ps.setObject(1, parameter);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Announcement a = new Announcement();
					a.setId(rs.getInt(1));
					a.setTitle(rs.getString(2));
					a.setDetails(rs.getString(3));
					// EXPIRES and CREATED are taken as the driver's string forms, not parsed.
					a.setExpiryDate(rs.getString(4));
					a.setCreated(rs.getString(5));
					a.setCreatedBy(rs.getString(6));
					list.add(a);
				}
			}
		}
		return list;
	}

	/**
	 * Throws when there is no such announcement.
	 */
	public Announcement readAnnouncementById(int id) throws Exception {
		ArrayList<Announcement> list = read("ID = ?", id);
		if (list.isEmpty()) {
			throw new Exception("Announcement " + id + " does not exist");
		}
		return list.get(0);
	}

	public void addAnnouncement(Announcement a) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO ANNOUNCEMENTS (TITLE, DETAILS, EXPIRES, CREATEDBY) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, a.getTitle());
			ps.setString(2, a.getDetails());
			ps.setDate(3, Date.valueOf(a.getExpiryDate()));
			ps.setString(4, a.getCreatedBy());
			ps.executeUpdate();
		}
	}

	public void updateAnnouncement(Announcement a) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE ANNOUNCEMENTS SET TITLE = ?, DETAILS = ?, EXPIRES = ? WHERE ID = ?")) {
			ps.setString(1, a.getTitle());
			ps.setString(2, a.getDetails());
			ps.setDate(3, Date.valueOf(a.getExpiryDate()));
			ps.setInt(4, a.getId());
			ps.executeUpdate();
		}
	}

	public void deleteAnnouncement(int id) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM ANNOUNCEMENTS WHERE ID = ?")) {
			ps.setInt(1, id);
			ps.executeUpdate();
		}
	}
}
