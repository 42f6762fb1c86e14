/*
 * Checks RevisionManager check-out, check-in, cancel and history on class 61, whose index table
 * holds one NAME column. It also checks IndexRecordManager reads and updates of those rows. Each
 * document is first stored through ImportObjectArchiver as revision 1.0. checkOutAndIn then checks
 * the current revision out and checks a new file back in. The tests follow the revision numbers
 * and the document status through these steps.
 */
package com.torretro.dms.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.archiver.ImportObjectArchiver;
import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.data.Document;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.RevisionRecord;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.db.DBConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RevisionManagerTest {

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own manager.
	 */
	private final RevisionManager revisionManager = new RevisionManager();

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO DOCUMENTCLASSES VALUES (61, 'RMTEST', 'Revision test', 'RMTESTINDEX', 61, 'Y', 'Y')");
			st.executeUpdate("INSERT INTO INDEXDEFINITIONS VALUES (61, 1, 'NAME', 'Name', 'S', 50)");
			st.executeUpdate("CREATE TABLE RMTESTINDEX (DOCUMENTID INT, REVISIONID VARCHAR(10), INAME VARCHAR(50))");
		}
	}

	private static DocumentClass documentClass() throws Exception {
		return DocumentClassDAO.getInstance().readDocumentClassById(61);
	}

	private static Hashtable<String, String> index(String name) {
		Hashtable<String, String> index = new Hashtable<String, String>();
		index.put("NAME", name);
		return index;
	}

	private static File file(String content) throws Exception {
		File file = File.createTempFile("rmtest", ".txt");
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	/**
	 * Only the document id and revision change between calls. The user, lock type, password and
	 * checkout path are the same every time.
	 */
	private static CheckedOutObject checkedOut(int documentId, String revisionId) {
		CheckedOutObject checkedOutObject = new CheckedOutObject();
		checkedOutObject.setDocumentId(documentId);
		checkedOutObject.setRevisionId(revisionId);
		checkedOutObject.setUserName("admin");
		checkedOutObject.setLockType("E");
		checkedOutObject.setPassword("");
		checkedOutObject.setCheckOutPath("c:/out");
		return checkedOutObject;
	}

	// checks the current revision out and in again, as KrystalRevisionControl does
	private String checkOutAndIn(int documentId, boolean major, String name) throws Exception {
		String revisionId = DocumentDAO.getInstance().readDocumentById(documentId).getRevisionId();
		// The file name from checkOut is the document id, an underscore, the revision and the
		// upper-cased extension, for example "7_1.0.TXT".
		assertEquals(documentId + "_" + revisionId + ".TXT", revisionManager.checkOut(checkedOut(documentId, revisionId)));
		if (major) {
			// For a major step, the revision becomes its floor plus 0.9. For example, "1.3" gives
			// 1.0 + 0.9 = "1.9", and the check-in below then answers "2.0". A minor step passes
			// the current revision and gets the next minor, so "1.0" gives "1.1".
			revisionId = String.valueOf(Math.floor(Double.parseDouble(revisionId)) + 0.9);
		}
		// The new content is the name plus "!", and the new revision's index row gets that name.
		revisionManager.checkIn(checkedOut(documentId, revisionId), documentClass(), index(name), file(name + "!"), "", "txt", "admin");
		Document document = DocumentDAO.getInstance().readDocumentById(documentId);
		assertEquals("A", document.getStatus());
		return document.getRevisionId();
	}

	@Test
	void checkInStoresTheNextMinorOrMajorRevisionWithItsIndexRow() throws Exception {
		int documentId = new ImportObjectArchiver().uploadDocument(documentClass(), 0, "1.0", index("first"), file("first"), "", "txt", "admin");
		assertEquals("1.1", checkOutAndIn(documentId, false, "second"));
		assertEquals("1.2", checkOutAndIn(documentId, false, "third"));
		assertEquals("1.3", checkOutAndIn(documentId, false, "fourth"));
		assertEquals("2.0", checkOutAndIn(documentId, true, "fifth"));
		IndexRecordManager indexRecordManager = new IndexRecordManager();
		// readIndexRecord keys its map by the display name "Name". getIndexValue takes the column
		// name "NAME" and the index table instead.
		assertEquals("fifth", indexRecordManager.readIndexRecord(documentClass(), documentId, "2.0").get("Name"));
		assertEquals("second", indexRecordManager.getIndexValue(documentId, "1.1", "NAME", "RMTESTINDEX"));
		indexRecordManager.updateIndexRecord(documentClass(), documentId, "2.0", index("changed"));
		assertEquals("changed", indexRecordManager.readIndexRecord(documentClass(), documentId, "2.0").get("Name"));
		ArrayList<RevisionRecord> history = revisionManager.getRevisionHistory(documentId);
		// After the upload and four check-out and check-in rounds, the history holds nine records.
		// The last one belongs to revision 2.0, with the user name upper-cased.
		assertEquals(9, history.size());
		RevisionRecord last = history.get(8);
		assertEquals("2.0", last.getRevisionId());
		assertEquals("ADMIN", last.getUserName());
		assertNotNull(last.getDateTime());
	}

	@Test
	void aCheckedOutDocumentCannotBeCheckedOutAgainUntilReleased() throws Exception {
		int documentId = new ImportObjectArchiver().uploadDocument(documentClass(), 0, "1.0", index("locked"), file("locked"), "", "txt", "admin");
		assertEquals(documentId + "_1.0.TXT", revisionManager.checkOut(checkedOut(documentId, "1.0")));
		assertEquals("L", DocumentDAO.getInstance().readDocumentById(documentId).getStatus());
		// While the document has status "L", a second check-out answers an empty file name.
		assertEquals("", revisionManager.checkOut(checkedOut(documentId, "1.0")));
		// cancelCheckOut gets no revision id, yet still sets the status back to "A", and check-out
		// then works again.
		revisionManager.cancelCheckOut(checkedOut(documentId, null));
		assertEquals("A", DocumentDAO.getInstance().readDocumentById(documentId).getStatus());
		assertEquals(documentId + "_1.0.TXT", revisionManager.checkOut(checkedOut(documentId, "1.0")));
	}
}
