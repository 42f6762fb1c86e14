/*
 * Drives the document tags through mock requests and checks both page output and the rows behind
 * it: capture, hit list, viewer, index edit, delete, check-out and check-in with history, and
 * class hotlinks. A one-time fixture creates two document classes with their index tables and
 * grants CLERKS a different value on each. q, page and add are public static helpers that other
 * test classes can call, and fixture returns early once clerk is set, so a second call adds no
 * duplicate rows. upload builds a multipart body by hand so that capture and check-in receive form
 * fields plus a file, and hits starts from every field the filter panel sends, then applies
 * overrides.
 */
package com.torretro.dms.tags.edmc;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.db.DBConnection;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.TagRunner;
import com.torretro.dms.util.EnvironmentBean;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The document jobs through the tags, as their pages run them. */
public class DocumentTagsTest {

	/**
	 * Set by fixture, and clerk also serves as the marker that the fixture already ran.
	 */
	public static KrystalSession clerk, admin;

	/** Class DOC5A (indexes CUST and date DUE; CLERKS may read, write, create, check out and in) and DOC5B (CUST; read). */
	@BeforeAll
	public static synchronized void fixture() throws Exception {
		// Without this guard a second run would insert the classes again and fail on CREATE TABLE
		// for tables that already exist.
		if (clerk != null) {
			return;
		}
		admin = TagRunner.login("admin", "admin");
		clerk = TagRunner.clerk();
		TagRunner.sql("INSERT INTO DOCUMENTCLASSES VALUES (551, 'DOC5A', 'Invoices 5', 'DOC5AIDX', 551, 'Y', 'Y'), (552, 'DOC5B', 'Orders 5', 'DOC5BIDX', 552, 'Y', 'Y')",
				"INSERT INTO INDEXDEFINITIONS VALUES (551, 1, 'CUST', 'Customer', 'S', 50), (551, 2, 'DUE', 'Due date', 'D', 10), (552, 1, 'CUST', 'Customer', 'S', 50)",
				"CREATE TABLE DOC5AIDX (DOCUMENTID INT, REVISIONID VARCHAR(10), ICUST VARCHAR(50), IDUE VARCHAR(50))",
				"CREATE TABLE DOC5BIDX (DOCUMENTID INT, REVISIONID VARCHAR(10), ICUST VARCHAR(50))",
				"INSERT INTO ACCESSCONTROL SELECT 551, 'DC', GROUPID, 55 FROM USERGROUPS WHERE GROUPNAME = 'CLERKS'",
				"INSERT INTO ACCESSCONTROL SELECT 552, 'DC', GROUPID, 1 FROM USERGROUPS WHERE GROUPNAME = 'CLERKS'");
	}

	/** The rows the query answers, columns joined by a space. */
	public static List<String> q(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Every column is read with getString, so numbers and dates come back as text.
		try (Connection con = DBConnection.getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				String row = rs.getString(1);
				// A one-column query skips this loop, so each row is that single value; a null
				// column adds the word null through string concatenation.
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row += " " + rs.getString(i);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Runs the tag with the request parameters given as name, value pairs. */
	public static String page(TagSupport tag, int mode, KrystalSession ks, String... p) throws Exception {
		// setParameter replaces any earlier value, so a later pair with the same name overrides an
		// earlier one; hits relies on this.
		MockHttpServletRequest r = TagRunner.request("/page.jsp", ks);
		// p must have an even length, because an odd count reads past the end of the array on the
		// last name.
		for (int i = 0; i < p.length; i += 2) {
			r.setParameter(p[i], p[i + 1]);
		}
		return TagRunner.run(tag, mode, r);
	}

	/** Posts a multipart form (the fields, then the file) to KrystalRevisionControl. */
	static String upload(KrystalSession ks, int mode, String fileName, String content, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Each field becomes a part opened by --B5 with CRLF line ends.
			body.append("--B5\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
		}
		// The file part comes after all the fields, and --B5-- closes the body.
		body.append("--B5\r\nContent-Disposition: form-data; name=\"fileDocument\"; filename=\"" + fileName + "\"\r\n\r\n" + content + "\r\n--B5--\r\n");
		// The anonymous subclass fixes the content type and its boundary to match the body.
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/insertDocument.jsp") {
			@Override
			public String getContentType() { // setContentType needs spring-web
				return "multipart/form-data; boundary=B5";
			}
		};
		// Borrows the session of a request built for ks, so the upload runs as that user.
		r.setSession(TagRunner.request("/", ks).getSession());
		// ISO-8859-1 maps each char to one byte, so Latin-1 text becomes exactly the bytes it
		// shows.
		r.setContent(body.toString().getBytes(StandardCharsets.ISO_8859_1));
		return TagRunner.run(new KrystalRevisionControl(), mode, r);
	}

	/** Captures a document with file content "content " + cust; answers its id. */
	public static int add(KrystalSession ks, String className, String cust, String due) throws Exception {
		// DUE and an empty comments field are sent with every capture, also for DOC5B, which
		// defines no DUE index.
		String out = upload(ks, 3, "a.txt", "content " + cust, "className", className, "CUST", cust, "DUE", due, "comments", "", "objId", "0", "revId", "1.0");
		assertTrue(out.contains("Document added successfully."), out);
		// The highest document id is taken as the new one, which holds only while no other capture
		// runs in between.
		return Integer.parseInt(q("SELECT MAX(DOCUMENTID) FROM DOCUMENTS").get(0));
	}

	/** The hit list of DOC5A for the parameters filterPanel.jsp sends, overridden by p. */
	static String hits(KrystalSession ks, String... p) throws Exception {
		// Every filter blank and both index operators set to 1; p is appended after these, so page
		// lets any pair in p override them.
		String[] form = { "className", "DOC5A", "operator_CUST", "1", "CUST", "", "CUST_2", "", "operator_DUE", "1", "DUE", "", "DUE_2", "", "fromDate", "",
				"toDate", "", "extension", "", "createdBy", "", "documentId", "" };
		return page(new ShowHitsTag(), 0, ks, Stream.concat(Arrays.stream(form), Arrays.stream(p)).toArray(String[]::new));
	}

	static void inOrder(String out, String... values) {
		// Each value's first occurrence must lie after the previous one. A missing value gives -1
		// and fails even when it comes first, because -1 > -1 is false.
		int last = -1;
		for (String value : values) {
			int i = out.indexOf(value);
			assertTrue(i > last, value + " out of order in " + out);
			last = i;
		}
	}

	@Test
	void captureOffersCreatableClassesStoresTheDocumentAndRefusesAnEmptyFile() throws Exception {
		// Without className the capture form lists only the classes the clerk may create: DOC5A
		// but not DOC5B.
		String form = page(new KrystalRevisionControl(), 2, clerk);
		assertTrue(form.contains("value=\"DOC5A\"") && !form.contains("value=\"DOC5B\""), form);
		// With className the form adds the file field and one input per index.
		form = page(new KrystalRevisionControl(), 2, clerk, "className", "DOC5A");
		assertTrue(form.contains("name=\"fileDocument\"") && form.contains("name=\"CUST\"") && form.contains("name=\"DUE\""), form);
		int id = add(clerk, "DOC5A", "P5-a", "01/15/2026");
		// The DUE entered as month/day/year is stored in the VARCHAR column as year-month-day.
		assertEquals(List.of("2026-01-15"), q("SELECT IDUE FROM DOC5AIDX WHERE DOCUMENTID = " + id));
		// The & after the id keeps a shorter id from matching as a prefix of a longer one.
		assertTrue(hits(clerk, "CUST", "P5-a").contains("showObject.jsp?objId=" + id + "&"));
		// Empty file content is refused, and no index row is left for it.
		assertTrue(upload(clerk, 3, "b.txt", "", "className", "DOC5A", "CUST", "P5-b", "DUE", "").contains("Cannot upload zero length document."));
		assertEquals(List.of(), q("SELECT DOCUMENTID FROM DOC5AIDX WHERE ICUST = 'P5-b'"));
	}

	@Test
	void captureStoresTheExtensionAfterTheLastDot() throws Exception {
		for (String name : new String[] { "a.b.docx", "ab" }) {
			String out = upload(clerk, 3, name, "x", "className", "DOC5A", "CUST", "U6-" + name, "DUE", "");
			assertTrue(out.contains("Document added successfully."), out);
		}
		// The extension is the text after the last dot in upper case, DOCX for a.b.docx, and empty
		// for ab; the empty column ends that row in a trailing space.
		assertEquals(List.of("U6-a.b.docx DOCX", "U6-ab "), q("SELECT I.ICUST, D.EXTENSION FROM DOC5AIDX I, DOCUMENTS D WHERE I.DOCUMENTID = D.DOCUMENTID AND I.ICUST IN ('U6-a.b.docx', 'U6-ab') ORDER BY I.ICUST"));
	}

	@Test
	void captureIsRefusedWith5000DocumentsStored() throws Exception {
		// Tops DOCUMENTS up to exactly 5000 rows with filler of class 999 in one batch; if there
		// are already 5000 or more, no rows are added.
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO DOCUMENTS (CLASSID, REVISIONID) VALUES (999, '1.0')")) {
			for (int i = Integer.parseInt(q("SELECT COUNT(*) FROM DOCUMENTS").get(0)); i < 5000; i++) {
				ps.addBatch();
			}
			ps.executeBatch();
		}
		try {
			assertTrue(upload(clerk, 3, "a.txt", "x", "className", "DOC5A", "CUST", "M5-a", "DUE", "").contains("Document could not be captured"));
			// Capture must fail and leave the count at 5000.
			assertEquals(List.of("5000"), q("SELECT COUNT(*) FROM DOCUMENTS"));
		} finally {
			// Removes only the filler rows, whether or not the assertions pass.
			TagRunner.sql("DELETE FROM DOCUMENTS WHERE CLASSID = 999");
		}
	}

	@Test
	void hitListFiltersSortsPagesAndOpensASingleHit() throws Exception {
		int a = add(clerk, "DOC5A", "H5-alpha", "01/10/2026"), b = add(clerk, "DOC5A", "H5-beta", "02/20/2026"), c = add(clerk, "DOC5A", "H5-gamma", "03/30/2026");
		// Creation order becomes b, c, a, which differs from both the name order and the due
		// order.
		TagRunner.sql("UPDATE DOCUMENTS SET CREATED = '2026-03-01 00:00:00' WHERE DOCUMENTID = " + a, "UPDATE DOCUMENTS SET CREATED = '2026-01-01 00:00:00' WHERE DOCUMENTID = " + b,
				"UPDATE DOCUMENTS SET CREATED = '2026-02-01 00:00:00' WHERE DOCUMENTID = " + c);
		// A DUE range from the start of the second month to the end of the third keeps beta and
		// gamma and drops alpha.
		String range = hits(clerk, "operator_CUST", "3", "CUST", "H5-", "operator_DUE", "7", "DUE", "02/01/2026", "DUE_2", "03/31/2026");
		assertTrue(range.contains("Showing 1 to 2 of 2") && range.contains("H5-beta") && range.contains("H5-gamma") && !range.contains("H5-alpha"), range);
		// orderBy is the column name with A or D appended, and D reverses the order.
		inOrder(hits(clerk, "operator_CUST", "3", "CUST", "H5-", "orderBy", "ICUSTD"), "H5-gamma", "H5-beta", "H5-alpha");
		inOrder(hits(clerk, "operator_CUST", "3", "CUST", "H5-", "orderBy", "ICUSTA"), "H5-alpha", "H5-beta", "H5-gamma");
		// Ascending by creation follows the rewritten timestamps: beta, gamma, alpha.
		inOrder(hits(clerk, "operator_CUST", "3", "CUST", "H5-", "orderBy", "CREATEDA"), "H5-beta", "H5-gamma", "H5-alpha");
		inOrder(hits(clerk, "operator_CUST", "3", "CUST", "H5-", "orderBy", "CREATEDD"), "H5-alpha", "H5-gamma", "H5-beta");
		KrystalSession ks = TagRunner.clerk();
		ks.getKrystalUser().getUserPreferences().setHitlistSize("2");
		String first = hits(ks, "operator_CUST", "3", "CUST", "H5-");
		// With a page size of 2, the first page shows hits 1 and 2 of 3, and the next-page link
		// starts at 3.
		assertTrue(first.contains("Showing 1 to 2 of 3") && first.contains("H5-beta") && !first.contains("H5-gamma") && first.contains("beginIndex=3"), first);
		String next = hits(ks, "operator_CUST", "3", "CUST", "H5-", "beginIndex", "3");
		// The second page holds only the third hit.
		assertTrue(next.contains("Showing 3 to 3 of 3") && next.contains("H5-gamma") && !next.contains("H5-alpha"), next);
		String[] date = { "operator_CUST", "3", "CUST", "H5-", "DUE", "02/20/2026" };
		// A single hit is not listed; a script sends the browser straight to its viewer instead.
		assertTrue(hits(clerk, date).contains("<script>window.location.href='showObject.jsp?objId=" + b + "&"));
		// With AlwaysHitList set to Y even one hit is listed; the finally block puts N back for
		// the tests that follow.
		EnvironmentBean.getInstance().setString("AlwaysHitList", "Y");
		try {
			String one = hits(clerk, date);
			assertTrue(one.contains("Showing 1 to 1 of 1") && one.contains("H5-beta") && !one.contains("<script>"), one);
		} finally {
			EnvironmentBean.getInstance().setString("AlwaysHitList", "N");
		}
		// No match shows a message instead of a list.
		assertTrue(hits(clerk, "CUST", "H5-none").contains("No document found."));
	}

	@Test
	void hitListAndViewerShowMarkupEscapedAndTheViewerLinksUnderTheContextPath() throws Exception {
		add(clerk, "DOC5A", "<b>V4</b>a", "");
		add(clerk, "DOC5A", "<b>V4</b>b", "");
		// The stored values contain markup, and the hit list must show it escaped and never raw.
		String out = hits(clerk, "operator_CUST", "3", "CUST", "<b>V4");
		assertTrue(out.contains(">&lt;b&gt;V4&lt;/b&gt;a</a>") && !out.contains("<b>V4"), out);
		MockHttpServletRequest r = TagRunner.request("/dmc/showObject.jsp", clerk);
		// The context path /dmc must prefix the viewer link, and revId carries a quote and a tag
		// to test escaping inside the attribute.
		r.setContextPath("/dmc");
		r.setParameter("objId", "5");
		r.setParameter("revId", "1.0\"<b>");
		String viewer = TagRunner.run(new KrystalViewer(), 0, r);
		// The quote becomes &quot; and the angle brackets become entities, inside an absolute link
		// under /dmc.
		assertTrue(viewer.contains("VALUE=\"http://localhost:8080/dmc/systemViewer.jsp?objId=5&revId=1.0&quot;&lt;b&gt;\"") && !viewer.contains("<b>"), viewer);
	}

	@Test
	void editIndexesShowsAndStoresTheValues() throws Exception {
		int id = add(clerk, "DOC5A", "E5-a", "01/10/2026");
		String form = page(new KrystalIndexes(), 4, clerk, "objId", "" + id, "revId", "1.0", "docClassId", "551");
		// The edit form shows DUE as stored, year-month-day.
		assertTrue(form.contains("value=\"E5-a\"") && form.contains("value=\"2026-01-10\""), form);
		assertTrue(page(new KrystalIndexes(), 5, clerk, "objId", "" + id, "revId", "1.0", "docClassId", "551", "CUST", "E5-b", "DUE", "04/05/2026")
				.contains("Document indexes updated successfully."));
		assertEquals(List.of("E5-b 2026-04-05"), q("SELECT ICUST, IDUE FROM DOC5AIDX WHERE DOCUMENTID = " + id));
		// The index edit is written to the audit log with the revision in DETAILS.
		assertEquals(List.of("Revision No :1.0"), q("SELECT DETAILS FROM AUDITLOG WHERE ACTION = 'Edited' AND OBJECTTYPE = 'D' AND OBJECTID = " + id));
	}

	@Test
	void deletedDocumentLeavesTheHitList() throws Exception {
		int id = add(clerk, "DOC5A", "X5-a", "01/10/2026");
		assertTrue(page(new KrystalDocument(), 6, admin, "objId", "" + id).contains("Document deleted successfully."));
		// Deleting keeps the row and sets its status to D, which the hit list then leaves out.
		assertEquals(List.of("D"), q("SELECT STATUS FROM DOCUMENTS WHERE DOCUMENTID = " + id));
		assertTrue(hits(clerk, "CUST", "X5-a").contains("No document found."));
	}

	@Test
	void documentIsDeletedOnlyWithTheDeleteRightOnItsClass() throws Exception {
		int id = add(clerk, "DOC5A", "X5-b", "01/10/2026");
		// The clerk's value on DOC5A does not include delete, so the status stays A.
		assertTrue(page(new KrystalDocument(), 6, clerk, "objId", "" + id).contains("not authorized to delete"));
		assertEquals(List.of("A"), q("SELECT STATUS FROM DOCUMENTS WHERE DOCUMENTID = " + id));
	}

	private static String revisionControl(int mode, int id, String revId) throws Exception {
		// classDesc and docClassId name DOC5A for every call.
		return page(new KrystalRevisionControl(), mode, clerk, "objId", "" + id, "revId", revId, "classDesc", "Invoices 5", "docClassId", "551");
	}

	private static void checkIn(int id, String revId, String version, String cust) throws Exception {
		// version is minor or major, and the index values travel with the file as they do at
		// capture.
		String out = upload(clerk, 5, "b.txt", "revised", "objId", "" + id, "revId", revId, "classDesc", "Invoices 5", "docClassId", "551", "version", version,
				"CUST", cust, "DUE", "05/06/2026", "comments", "");
		assertTrue(out.contains("Document checked-in successfully."), out);
	}

	@Test
	void checkOutCancelCheckInMinorAndMajorAndHistory() throws Exception {
		int id = add(clerk, "DOC5A", "C5-a", "01/10/2026");
		// A second C5- document keeps the search below at two hits, because a single hit would
		// redirect instead of listing the lock.
		add(clerk, "DOC5A", "C5-b", "01/10/2026");
		String out = revisionControl(7, id, "1.0");
		// The checked-out file is named after the id and revision, ending in .TXT.
		assertTrue(out.contains("\"" + id + "_1.0.TXT\""), out);
		assertTrue(revisionControl(7, id, "1.0").contains("Document is already checked out."));
		assertTrue(hits(clerk, "operator_CUST", "3", "CUST", "C5-").contains("Locked by Clerk"));
		// While the document is checked out, the listing offers a cancel link for it.
		assertTrue(revisionControl(1, id, "1.0").contains("cancelCheckout.jsp?objId=" + id + "&"));
		revisionControl(6, id, "1.0");
		assertEquals(List.of("A"), q("SELECT STATUS FROM DOCUMENTS WHERE DOCUMENTID = " + id));
		// After the cancel, the status is back to A and the link is gone.
		assertFalse(revisionControl(1, id, "1.0").contains("objId=" + id + "&"));
		revisionControl(7, id, "1.0");
		String form = revisionControl(4, id, "1.0");
		// The check-in form prefills the indexes and offers both the next minor and the next major
		// revision.
		assertTrue(form.contains("value=\"C5-a\"") && form.contains("Minor (1.1)") && form.contains("Major (2.0)"), form);
		checkIn(id, "1.0", "minor", "C5-c");
		revisionControl(7, id, "1.1");
		checkIn(id, "1.1", "major", "C5-d");
		assertEquals(List.of("2.0 A"), q("SELECT REVISIONID, STATUS FROM DOCUMENTS WHERE DOCUMENTID = " + id));
		// Each revision keeps its own index row.
		assertEquals(List.of("1.0 C5-a", "1.1 C5-c", "2.0 C5-d"), q("SELECT REVISIONID, ICUST FROM DOC5AIDX WHERE DOCUMENTID = " + id + " ORDER BY REVISIONID"));
		RevisionHistoryTag tag = new RevisionHistoryTag();
		tag.setObjId("" + id);
		// Collects the text of the history links, revision numbers and event names, in page order.
		Matcher m = Pattern.compile(">([\\d.]+|Created|Checked \\w+|Checkout cancelled)</a>").matcher(page(tag, 0, clerk));
		StringBuilder history = new StringBuilder();
		while (m.find()) {
			history.append(m.group(1)).append(' ');
		}
		// Each entry is a revision followed by its event; check-ins are listed under the revision
		// they created.
		assertEquals("1.0 Created 1.0 Checked out 1.0 Checkout cancelled 1.0 Checked out 1.1 Checked in 1.1 Checked out 2.0 Checked in ", history.toString());
	}

	@Test
	void checkInStoresTheExtensionAfterTheLastDot() throws Exception {
		assertTrue(upload(clerk, 3, "a.docx", "x", "className", "DOC5A", "CUST", "U6-c", "DUE", "").contains("Document added successfully."));
		int id = Integer.parseInt(q("SELECT MAX(DOCUMENTID) FROM DOCUMENTS").get(0));
		revisionControl(7, id, "1.0");
		String out = upload(clerk, 5, "b.xlsx", "revised", "objId", "" + id, "revId", "1.0", "classDesc", "Invoices 5", "docClassId", "551", "version", "minor", "CUST", "U6-c", "DUE", "");
		assertTrue(out.contains("Document checked-in successfully."), out);
		// Check-in sets the new extension on both the revision row and the document row.
		assertEquals(List.of("1.1 XLSX XLSX"), q("SELECT R.REVISIONID, R.EXTENSION, D.EXTENSION FROM DOCUMENTREVISIONS R, DOCUMENTS D WHERE D.DOCUMENTID = R.DOCUMENTID AND R.REVISIONID = '1.1' AND D.DOCUMENTID = " + id));
	}

	@Test
	void hotlinksAreAddedListedOpenedAndDeleted() throws Exception {
		int a = add(clerk, "DOC5A", "K5-x", "01/10/2026");
		// Two DOC5B documents share the CUST value of the DOC5A document, and the third does not.
		int b1 = add(admin, "DOC5B", "K5-x", ""), b2 = add(admin, "DOC5B", "K5-x", ""), b3 = add(admin, "DOC5B", "K5-y", "");
		assertTrue(page(new KrystalDocumentClassLinks(), 7, admin, "className", "DOC5A").contains("value=\"DOC5B\""));
		String page2 = page(new KrystalDocumentClassLinks(), 8, admin, "className", "DOC5A", "linkedClassName", "DOC5B");
		// The second step offers CUST as the shared index and carries the linked class id.
		assertTrue(page2.contains("name=\"indexName\" value=\"CUST\"") && page2.contains("value=\"552\" name=\"linkedClassId\""), page2);
		String[] insert = { "classId", "551", "linkedClassId", "552", "txtLinkName", "L5", "indexName", "CUST", "className", "DOC5A" };
		assertTrue(page(new KrystalDocumentClassLinks(), 3, admin, insert).contains("added successfully"));
		// Inserting the same link a second time is refused.
		assertTrue(page(new KrystalDocumentClassLinks(), 3, admin, insert).contains("already exists"));
		String linkId = q("SELECT LINKID FROM DOCUMENTCLASSLINKS WHERE LINKNAME = 'L5'").get(0);
		String[] list = { "docClassId", "551", "objId", "" + a, "revId", "1.0" };
		Matcher m = Pattern.compile("showHits.jsp\\?([^\"]+)\"").matcher(page(new KrystalDocumentClassLinks(), 1, clerk, list));
		int links = 0;
		for (; m.find(); links++) {
			assertTrue(m.group(1).contains("linkId=" + linkId + "&"), m.group(1));
			// Each link's query string is split on & and = into the name/value pairs that page
			// expects.
			String out = page(new ShowHitsTag(), 0, clerk, m.group(1).split("[&=]"));
			// The link finds both DOC5B documents that share CUST and not the one that differs.
			assertTrue(out.contains("objId=" + b1 + "&") && out.contains("objId=" + b2 + "&") && !out.contains("objId=" + b3 + "&"), out);
		}
		// The listing must hold exactly two matching links.
		assertEquals(2, links);
		assertTrue(page(new KrystalDocumentClassLinks(), 6, admin, "linkId", linkId).contains("deleted successfully"));
		// Once the link is deleted, the list shows no hotlink.
		assertTrue(page(new KrystalDocumentClassLinks(), 1, clerk, list).contains("No hotlink found."));
	}
}
