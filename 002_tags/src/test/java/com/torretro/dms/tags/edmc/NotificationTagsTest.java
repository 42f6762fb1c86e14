/*
 * Checks that deleting a document and editing its indexes through the tags send mail, and that no
 * mail goes out when no group with an address holds rights on the class. An in-process GreenMail
 * SMTP server on a free port stands in for the mail host: SMTPHost is pointed at it for the
 * class's lifetime and restored afterwards. Documents are captured directly with
 * ImportObjectArchiver, then deleted or edited with DocumentTagsTest.page as admin. Sending runs
 * on NotificationManager threads, so tests wait for the expected messages and then join those
 * threads before checking that nothing extra arrived.
 */
package com.torretro.dms.tags.edmc;

import static com.torretro.dms.tags.TagRunner.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torretro.dms.archiver.ImportObjectArchiver;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.NotificationManager;
import com.torretro.dms.util.EnvironmentBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Deleting a document and editing its indexes mail the groups with rights on its class. */
public class NotificationTagsTest {
	/**
	 * Started once and shared; tests count against the number of messages received before they
	 * began, so mail from earlier tests is ignored.
	 */
	private static GreenMail mail;
	private static String smtpHost;
	private static KrystalSession admin;

	/** NOTIFY13A (team@example.com) has rights on class 130, none on 131; NOTIFY13B (no email) has on 131. */
	@BeforeAll
	static void setUp() throws Exception {
		admin = login("admin", "admin");
		sql("INSERT INTO DOCUMENTCLASSES VALUES (130, 'NOTIFY130', 'Notify 130', 'NOTIFY130IDX', 130, 'Y', 'Y'), (131, 'NOTIFY131', 'Notify 131', 'NOTIFY131IDX', 131, 'Y', 'Y')",
				"INSERT INTO INDEXDEFINITIONS VALUES (130, 1, 'REF', 'Reference', 'S', 50), (131, 1, 'REF', 'Reference', 'S', 50)",
				"CREATE TABLE NOTIFY130IDX (DOCUMENTID INT, REVISIONID VARCHAR(10), IREF VARCHAR(50))",
				"CREATE TABLE NOTIFY131IDX (DOCUMENTID INT, REVISIONID VARCHAR(10), IREF VARCHAR(50))",
				"INSERT INTO USERGROUPS (GROUPNAME, GROUPEMAIL) VALUES ('NOTIFY13A', 'team@example.com'), ('NOTIFY13B', '')",
				"INSERT INTO ACCESSCONTROL SELECT 130, 'DC', GROUPID, 1 FROM USERGROUPS WHERE GROUPNAME = 'NOTIFY13A'",
				"INSERT INTO ACCESSCONTROL SELECT 131, 'DC', GROUPID, 0 FROM USERGROUPS WHERE GROUPNAME = 'NOTIFY13A'",
				"INSERT INTO ACCESSCONTROL SELECT 131, 'DC', GROUPID, 1 FROM USERGROUPS WHERE GROUPNAME = 'NOTIFY13B'");
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		// Kept so tearDown can restore the configured host.
		smtpHost = EnvironmentBean.getInstance().getString("SMTPHost");
		// The host is given as host:port so the dynamic port is used.
		EnvironmentBean.getInstance().setString("SMTPHost", "localhost:" + mail.getSmtp().getPort());
	}

	@AfterAll
	static void tearDown() {
		EnvironmentBean.getInstance().setString("SMTPHost", smtpHost);
		mail.stop();
	}

	private static int add(String className) throws Exception {
		File file = File.createTempFile("notify", ".txt");
		Files.writeString(file.toPath(), "content");
		Hashtable<String, String> indexes = new Hashtable<String, String>();
		indexes.put("REF", "R1");
		// Captures as admin with REF set to R1, the only index both classes define.
		return new ImportObjectArchiver().uploadDocument(DocumentClassDAO.getInstance().readDocumentClassByName(className), 0, "1.0", indexes, file, "", "txt", "admin");
	}

	private static String delete(int id) throws Exception {
		return DocumentTagsTest.page(new KrystalDocument(), 6, admin, "objId", "" + id);
	}

	private static String editIndexes(int id, String classId) throws Exception {
		return DocumentTagsTest.page(new KrystalIndexes(), 5, admin, "objId", "" + id, "revId", "1.0", "docClassId", classId, "REF", "R2");
	}

	// the pages' NotificationManagers send on their own threads
	private static void joinSenders() throws Exception {
		// Scans every live thread, and the join timeout caps the wait on each sender at ten
		// seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NotificationManager) {
				t.join(10000);
			}
		}
	}

	private static void assertMail(int n, String event) throws Exception {
		// Waits up to ten seconds for n messages in total, then inspects the nth, the one this
		// step expects.
		assertTrue(mail.waitForIncomingEmail(10000, n));
		MimeMessage m = mail.getReceivedMessages()[n - 1];
		// The group with an email and rights on class 130 must be the first recipient.
		assertEquals("team@example.com", m.getAllRecipients()[0].toString());
		String text = m.getSubject() + GreenMailUtil.getBody(m);
		// The event, the class name and the acting user must appear in the subject or the body.
		assertTrue(text.contains(event) && text.contains("NOTIFY130") && text.contains("ADMIN"), text);
	}

	@Test
	void deleteAndIndexEditMailTheGroupWithRightsOnTheClass() throws Exception {
		int before = mail.getReceivedMessages().length, a = add("NOTIFY130"), b = add("NOTIFY130");
		assertTrue(delete(a).contains("Document deleted successfully."));
		assertMail(before + 1, "Document deleted");
		assertTrue(editIndexes(b, "130").contains("Document indexes updated successfully."));
		assertMail(before + 2, "Document indexes edited");
		joinSenders();
		// After the senders finish there are exactly two new messages, one per action.
		assertEquals(before + 2, mail.getReceivedMessages().length);
	}

	@Test
	void classNoGroupWithEmailHasRightsOnSendsNoneAndThePagesSucceed() throws Exception {
		int before = mail.getReceivedMessages().length, a = add("NOTIFY131"), b = add("NOTIFY131");
		assertTrue(delete(a).contains("Document deleted successfully."));
		assertTrue(editIndexes(b, "131").contains("Document indexes updated successfully."));
		joinSenders();
		// Neither group holds rights on class 131 with an email, so both pages succeed and no mail
		// arrives.
		assertEquals(before, mail.getReceivedMessages().length);
	}
}
