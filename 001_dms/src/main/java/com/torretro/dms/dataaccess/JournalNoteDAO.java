package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Hit;
import com.torretro.dms.data.JournalNote;
import com.torretro.dms.data.User;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.manager.AccessControlManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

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
		return read("SELECT NOTEID, DOCUMENTID, NOTEDATA, USERNAME, CREATED, ACTIVE FROM JOURNALNOTES"
				+ (where.length() > 0 ? " WHERE " + where : "") + " ORDER BY NOTEID");
	}

	/**
	 * The active notes whose text contains text, in any case, written by one of userNames on the
	 * documents, not deleted, of those of classIds that reader may read; oldest first.
	 */
	public ArrayList<JournalNote> searchJournalNotes(String text, String[] classIds, String[] userNames, User reader) throws Exception {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList("Y", Hit.STATUS_DELETED, "%" + text.toUpperCase() + "%"));
		StringBuilder sql = new StringBuilder("SELECT N.NOTEID, N.DOCUMENTID, N.NOTEDATA, N.USERNAME, N.CREATED, N.ACTIVE FROM JOURNALNOTES N, DOCUMENTS D"
				+ " WHERE N.DOCUMENTID = D.DOCUMENTID AND N.ACTIVE = ? AND D.STATUS <> ? AND UPPER(N.NOTEDATA) LIKE ? AND D.CLASSID IN (0");
		AccessControlManager aclManager = new AccessControlManager();
		for (String classId : classIds) {
			if (aclManager.getACL(Integer.parseInt(classId), "DC", reader).canRead()) {
				sql.append(", ?");
				values.add(Integer.valueOf(classId));
			}
		}
		sql.append(") AND N.USERNAME IN (''");
		for (String userName : userNames) {
			sql.append(", ?");
			values.add(userName);
		}
		return read(sql.append(") ORDER BY N.NOTEID").toString(), values.toArray());
	}

	private ArrayList<JournalNote> read(String sql, Object... values) throws Exception {
		ArrayList<JournalNote> notes = new ArrayList<JournalNote>();
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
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

	public void deleteJournalNote(int noteId, int documentId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE JOURNALNOTES SET ACTIVE = 'N' WHERE NOTEID = ? AND DOCUMENTID = ?")) {
			ps.setInt(1, noteId);
			ps.setInt(2, documentId);
			ps.executeUpdate();
		}
	}
}
