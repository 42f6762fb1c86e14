/*
 * Checks what setting up the test database leaves behind: the seed admin user and the ATTACHMENTS
 * class in the database, and the settings file on disk. It also checks a settings-only save on a
 * system that is already configured, and a setup aimed at a port where nothing listens. Each test
 * reads the saved properties straight from the file under krystal.home. The test that changes the
 * file writes the test database's settings back when it ends.
 */
package com.torretro.dms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SetupServerTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Runs once for the class, before any test reads users, classes or the settings file.
		TestDatabase.setUp();
	}

	private static Properties savedSettings() throws Exception {
		Properties p = new Properties();
		// Reads the file itself rather than EnvironmentBean, so the assertions see what was really
		// written to disk.
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("krystal.home"), EnvironmentBean.FILE_NAME))) {
			p.load(in);
		}
		return p;
	}

	@Test
	void setupCreatesTheDatabaseWithItsSeedRowsAndSavesTheSettings() throws Exception {
		User admin = UserDAO.getInstance().readUserByName("ADMIN");
		assertTrue(admin.isAdmin());
		// The row is read by the name ADMIN, but login takes the lower-case name; a wrong password
		// answers null rather than throwing.
		assertNotNull(KrystalSession.login("admin", "admin"));
		assertNull(KrystalSession.login("admin", "wrong"));
		DocumentClass attachments = DocumentClassDAO.getInstance().readDocumentClassById(1);
		assertEquals("ATTACHMENTS", attachments.getClassName());
		Properties p = savedSettings();
		assertEquals("Y", p.getProperty("Configured"));
		assertEquals("dms@example.com", p.getProperty("SMTPFrom"));
		assertEquals(String.valueOf(TestDatabase.getPort()), p.getProperty("DatabasePort"));
	}

	@Test
	void setEnvironmentOnAConfiguredSystemSavesTheSettingsAlone() throws Exception {
		// Port 1 is handed in, yet on a configured system setEnvironment answers DONE and the
		// saved DatabasePort stays the test port, as asserted below.
		SetupServer setupServer = TestDatabase.setup(1);
		setupServer.setSMTPFrom("office@example.com");
		try {
			assertEquals("DONE", setupServer.setEnvironment());
			Properties p = savedSettings();
			assertEquals("office@example.com", p.getProperty("SMTPFrom"));
			assertEquals(String.valueOf(TestDatabase.getPort()), p.getProperty("DatabasePort"));
		} finally {
			// Rewrites the settings from a setup built on the test database port, whatever the
			// assertions did, so later tests read them.
			TestDatabase.setup(TestDatabase.getPort()).setEnvironment();
		}
	}

	@Test
	void setupAgainstAPortWithNoServerAnswersTheError() throws Exception {
		int freePort;
		// Port 0 lets the system pick a free port; closing the socket at once leaves nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		String result = TestDatabase.setup(freePort).doSetup();
		// A failed setup answers a non-empty error text and writes no settings, so DatabasePort
		// still names the test database.
		assertNotEquals("DONE", result);
		assertTrue(result.length() > 0);
		assertEquals(String.valueOf(TestDatabase.getPort()), savedSettings().getProperty("DatabasePort"));
	}
}
