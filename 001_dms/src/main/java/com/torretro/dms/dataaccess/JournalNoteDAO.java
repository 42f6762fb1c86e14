package com.torretro.dms.dataaccess;

import com.torretro.dms.data.JournalNote;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes the journal notes of documents. A journal keeps its entries: deleting a note
 * marks it inactive (ACTIVE = 'N'), and the viewer shows the active ones only.
 */
public class JournalNoteDAO {

	private static JournalNoteDAO instance;

	private JournalNoteDAO() {
	}

	public static synchronized JournalNoteDAO getInstance() {
		if (instance == null) {
			instance = new JournalNoteDAO();
		}
		return instance;
	}

	/**
	 * The notes the where-fragment selects, active or not, oldest first.
	 */
	public ArrayList<JournalNote> readJournalNotes(String where) throws Exception {
		ArrayList<JournalNote> notes = new ArrayList<JournalNote>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT NOTEID, DOCUMENTID, NOTEDATA, USERNAME, CREATED, ACTIVE FROM JOURNALNOTES"
						+ (where.length() > 0 ? " WHERE " + where : "") + " ORDER BY NOTEID");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				JournalNote note = new JournalNote();
				note.setNoteId(rs.getInt(1));
				note.setDocumentId(rs.getInt(2));
				note.setNoteData(rs.getString(3));
				note.setUserName(rs.getString(4));
				note.setCreated(rs.getString(5));
				note.setActive("Y".equals(rs.getString(6)));
				notes.add(note);
			}
		}
		return notes;
	}

	/**
	 * Stores a new active note, stamped now; the user name is stored upper-case.
	 */
	public void addJournalNote(JournalNote note) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO JOURNALNOTES (DOCUMENTID, NOTEDATA, USERNAME) VALUES (?, ?, ?)")) {
			ps.setInt(1, note.getDocumentId());
			ps.setString(2, note.getNoteData());
			ps.setString(3, note.getUserName() == null ? null : note.getUserName().toUpperCase());
			ps.executeUpdate();
		}
	}

	public void deleteJournalNote(int noteId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE JOURNALNOTES SET ACTIVE = 'N' WHERE NOTEID = ?")) {
			ps.setInt(1, noteId);
			ps.executeUpdate();
		}
	}
}
