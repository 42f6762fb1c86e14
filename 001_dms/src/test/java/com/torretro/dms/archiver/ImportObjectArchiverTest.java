/*
 * Uploads a random 200000-byte file through ImportObjectArchiver into a test document class, then
 * checks that the file comes back whole and with the right metadata. setUp runs once and creates
 * class 90, its two index definitions and its index table. The test then reads the document row
 * and streams the content back through DocumentManager one block at a time. Last, it queries the
 * index table directly to confirm the index values were stored.
 */
package com.torretro.dms.archiver;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.data.Document;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.manager.DocumentManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImportObjectArchiverTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("CREATE TABLE UPLOADTESTINDEX (DOCUMENTID INT, REVISIONID VARCHAR(10), INAME VARCHAR(50), IDUE VARCHAR(10))");
			st.executeUpdate("INSERT INTO INDEXDEFINITIONS VALUES (90, 1, 'NAME', 'Name', 'S', 50), (90, 2, 'DUE', 'Due', 'D', 10)");
			st.executeUpdate("INSERT INTO DOCUMENTCLASSES VALUES (90, 'UPLOADTEST', 'Upload test', 'UPLOADTESTINDEX', 90, 'Y', 'Y')");
		}
	}

	/** A stored document reads back whole through the chunks (several of them) as the current revision. */
	@Test
	void uploadedDocumentReadsBackThroughDocumentManager() throws Exception {
		byte[] bytes = new byte[200000];
		// The fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(bytes);
		File file = File.createTempFile("upload", ".pdf");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		DocumentClass dc = DocumentClassDAO.getInstance().readDocumentClassByName("UPLOADTEST");
		Hashtable<String, String> index = new Hashtable<String, String>();
		index.put("NAME", "Invoice");
		index.put("DUE", "12/31/2026");

		// The creator is passed as "admin" and the extension as "pdf". The assertions below expect
		// them back as "ADMIN" and "PDF".
		int id = new ImportObjectArchiver().uploadDocument(dc, 0, "1.0", index, file, "first", "pdf", "admin");

		Document document = DocumentDAO.getInstance().readDocumentById(id);
		assertEquals("A", document.getStatus());
		assertEquals("ADMIN", document.getCreatedBy());
		assertEquals(90, document.getClassId());
		DocumentManager dm = new DocumentManager();
		// An empty revision id opens the current revision. Revision "9.9" was never made by this
		// upload, so opening it must fail.
		assertTrue(dm.initDocumentRtv(id, ""));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Blocks are appended until nextBlock answers zero or less, so the joined output must
		// equal the original bytes exactly.
		while (dm.nextBlock() > 0) {
			out.write(dm.getNextChunck());
		}
		assertArrayEquals(bytes, out.toByteArray());
		assertEquals("PDF", dm.getExtension());
		assertFalse(new DocumentManager().initDocumentRtv(id, "9.9"));
		// DUE was given as "12/31/2026", so this row is only found if the stored IDUE parses under
		// DATE() as 2026-12-31.
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT INAME, IDUE FROM UPLOADTESTINDEX WHERE DATE(IDUE) = DATE('2026-12-31') AND DOCUMENTID = " + id)) {
			assertTrue(rs.next());
			assertEquals("Invoice", rs.getString(1));
		}
	}
}
