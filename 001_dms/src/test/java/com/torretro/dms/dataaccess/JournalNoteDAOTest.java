/*
 * Checks searchJournalNotes against notes written with addJournalNote. The test creates a reader
 * whose group may read classes 51 and 52 but not 53, and adds documents with notes in all three
 * classes. It then deactivates one note and marks one document deleted. Searches with different
 * texts, class lists and user lists must return exactly the expected notes, in the expected order.
 */
package com.torretro.dms.dataaccess;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.data.JournalNote;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.security.ACL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class JournalNoteDAOTest {

	/** A document of the class and the notes on it, user and text in turn; answers its id. */
	private static int document(Statement st, int classId, String... notes) throws Exception {
		// The notes arguments come in pairs, user name then text, so an odd count would index past
		// the end. The row's generated key becomes the document id the notes attach to.
		st.executeUpdate("INSERT INTO DOCUMENTS (CLASSID, REVISIONID) VALUES (" + classId + ", '1.0')", Statement.RETURN_GENERATED_KEYS);
		int id;
		try (ResultSet rs = st.getGeneratedKeys()) {
			rs.next();
			id = rs.getInt(1);
		}
		for (int i = 0; i < notes.length; i += 2) {
			JournalNote note = new JournalNote();
			note.setDocumentId(id);
			note.setUserName(notes[i]);
			note.setNoteData(notes[i + 1]);
			JournalNoteDAO.getInstance().addJournalNote(note);
		}
		return id;
	}

	/**
	 * Both lists are comma separated and split before the call. Each hit becomes "text by user;"
	 * in the order the search answers them, so no hits give "".
	 */
	private static String search(String text, String classIds, String userNames) throws Exception {
		ArrayList<JournalNote> found = JournalNoteDAO.getInstance().searchJournalNotes(text, classIds.split(","), userNames.split(","),
				UserDAO.getInstance().readUserByName("NOTEREADER"));
		StringBuilder texts = new StringBuilder();
		for (JournalNote note : found) {
			texts.append(note.getNoteData()).append(" by ").append(note.getUserName()).append(";");
		}
		return texts.toString();
	}

	@Test
	void theTextTheClassAndTheUserNarrowTheSearchAndUnreadableClassesAreLeftOut() throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO USERS (USERNAME, PASSWORD, REALNAME) VALUES ('NOTEREADER', 'x', 'Reader')");
			st.executeUpdate("INSERT INTO USERGROUPS (GROUPID, GROUPNAME) VALUES (911, 'NOTEREADERS')");
			st.executeUpdate("INSERT INTO GROUPMEMBERS (GROUPID, USERID) SELECT 911, USERID FROM USERS WHERE USERNAME = 'NOTEREADER'");
			st.executeUpdate("INSERT INTO ACCESSCONTROL VALUES (51, 'DC', 911, " + ACL.READ + "), (52, 'DC', 911, " + ACL.READ + ")");
			int first = document(st, 51, "ADMIN", "Invoice paid", "CLERK", "invoice late", "ADMIN", "receipt", "CLERK", "invoice withdrawn");
			// Once deactivated, this note must not show up even though its text matches.
			st.executeUpdate("UPDATE JOURNALNOTES SET ACTIVE = 'N' WHERE DOCUMENTID = " + first + " AND NOTEDATA = 'invoice withdrawn'");
			document(st, 52, "CLERK", "an INVOICE sent");
			document(st, 53, "ADMIN", "invoice of the board");
			// This document's note matches the search, so only the document's status keeps it out
			// of the results.
			st.executeUpdate("UPDATE DOCUMENTS SET STATUS = 'D' WHERE DOCUMENTID = " + document(st, 52, "ADMIN", "invoice deleted"));
		}
		// The expectations show that matching ignores case ("Invoice", "INVOICE"), lists notes in
		// the order they were added, and finds nothing in class 53, where the reader's group has
		// no grant.
		assertEquals("Invoice paid by ADMIN;invoice late by CLERK;an INVOICE sent by CLERK;", search("invoice", "51,52,53", "ADMIN,CLERK"));
		assertEquals("an INVOICE sent by CLERK;", search("invoice", "52,53", "ADMIN,CLERK"));
		assertEquals("Invoice paid by ADMIN;", search("invoice", "51,52,53", "ADMIN"));
		// A fragment in another case, "CEIPT", still finds "receipt".
		assertEquals("receipt by ADMIN;", search("CEIPT", "51", "ADMIN,CLERK"));
		assertEquals("", search("invoice", "53", "ADMIN,CLERK"));
	}
}
