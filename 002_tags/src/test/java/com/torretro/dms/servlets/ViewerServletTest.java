/*
 * Drives ViewerServlet the way the viewer applet does. A GET answers a document's XML: base64
 * content, ACL, journal notes on page 0 and each annotation on its own page. A POST sends a
 * Document XML that adds, edits or deletes notes and annotations. Requests come from
 * TagRunner.request with objId and revId parameters and a session holding the given
 * KrystalSession. Documents come from DocumentTagsTest's fixture and add, and stored rows are
 * checked through q. One servlet instance serves every test, so the last two tests check that a
 * save follows its own request, not whichever request was served last.
 */
package com.torretro.dms.servlets;

import static com.torretro.dms.tags.edmc.DocumentTagsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.TagRunner;
import com.torretro.dms.tags.edmc.DocumentTagsTest;
import com.torretro.dms.tags.edmc.KrystalViewer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** The viewer applet's requests to systemViewer.jsp (ViewerServlet): open a document, save annotations. */
class ViewerServletTest {

	/**
	 * Shared by all tests and by the extra thread below, as a container shares one servlet across
	 * requests.
	 */
	private final ViewerServlet servlet = new ViewerServlet();

	@BeforeAll
	static void setUp() throws Exception {
		DocumentTagsTest.fixture();
	}

	/** GET when post is null, else POST of the XML post. */
	private String call(int id, String post) throws Exception {
		// Without a session argument the request is made as clerk, the user DocumentTagsTest logs
		// in.
		return call(clerk, id, post);
	}

	private String call(KrystalSession ks, int id, String post) throws Exception {
		MockHttpServletRequest r = TagRunner.request("/systemViewer.jsp", ks);
		r.addParameter("objId", "" + id);
		r.addParameter("revId", "1.0");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A null post means a GET; otherwise the method is set to POST and the XML goes in as the
		// UTF-8 request body.
		if (post == null) {
			servlet.doGet(r, response);
		} else {
			r.setMethod("POST");
			r.setContent(post.getBytes(StandardCharsets.UTF_8));
			servlet.doPost(r, response);
		}
		return response.getContentAsString();
	}

	private static String page(String xml, int pageId) {
		// Cuts from the page's opening tag to the next closing page tag; for example page(xml, 2)
		// holds what was stored with PAGEID 2, and a missing page gives an empty string.
		int i = xml.indexOf("<page ID=\"" + pageId + "\"");
		return i < 0 ? "" : xml.substring(i, xml.indexOf("</page>", i));
	}

	private static void annotate(int id, int pageId, int type, String text) throws Exception {
		// Writes the annotation row directly, with ACL 55, action 1, revision 1.0 and user CLERK,
		// so a test can seed rows without going through the servlet.
		TagRunner.sql("INSERT INTO ANNOTATIONS (DOCUMENTID, REVISIONID, PAGEID, ANNOTATIONTYPE, ACTION, ACL, TEXT, USERNAME, CREATED) VALUES (" + id + ", '1.0', "
				+ pageId + ", " + type + ", 1, 55, '" + text + "', 'CLERK', '2026-01-02 10:00:00')");
	}

	private static String save(String journal, String page1) {
		// Builds a save with command 20003. Page 0 holds journal notes under annotations ID 99003,
		// and page 1 holds annotations under 99000 with acl 55. In the tests, annotationID -1
		// makes a new row, action 1 edits the given id and action 2 deletes it.
		return "<Document command=\"20003\"><page ID=\"0\"><annotation-type><annotations ID=\"99003\">" + journal + "</annotations></annotation-type></page>"
				+ "<page ID=\"1\"><annotation-type><annotations ID=\"99000\" acl=\"55\">" + page1 + "</annotations></annotation-type></page></Document>";
	}

	@Test
	void viewerPointsAtTheServletWhichAnswersContentAclNotesAndAnnotationsByPage() throws Exception {
		int id = add(clerk, "DOC5A", "V5-a", "01/02/2026");
		TagRunner.sql("INSERT INTO JOURNALNOTES (DOCUMENTID, NOTEDATA, USERNAME) VALUES (" + id + ", 'note V5', 'ADMIN')");
		annotate(id, 2, 99002, "sticky V5");
		// The applet parameter must point at systemViewer.jsp with the same objId and revId, on
		// the localhost:8080 host that TagRunner.request sets.
		String applet = DocumentTagsTest.page(new KrystalViewer(), 0, clerk, "objId", "" + id, "revId", "1.0");
		assertTrue(applet.contains("VALUE=\"http://localhost:8080/systemViewer.jsp?objId=" + id + "&revId=1.0\""), applet);
		String xml = call(id, null);
		assertTrue(xml.contains(Base64.getEncoder().encodeToString("content V5-a".getBytes())) && xml.contains("acl=\"55\""), xml);
		// The note appears only on page 0, and the sticky annotation only on page 2, the page
		// stored with it.
		assertTrue(page(xml, 0).contains("note V5") && page(xml, 2).contains("sticky V5") && !page(xml, 0).contains("sticky V5"), xml);
	}

	@Test
	void anAnnotationsPrintRightStaysOnItsOwnNode() throws Exception {
		int id = add(clerk, "DOC5A", "P5-a", "01/02/2026");
		annotate(id, 1, 99000, "noprint5");
		String p1 = page(call(admin, id, null), 1);
		// For admin, page 1 shows acl 63 and a separate annotations node with ID 99001 and acl
		// 127, which is where the print right is expected.
		assertTrue(p1.contains("acl=\"63\"") && p1.contains("<annotations ID=\"99001\" acl=\"127\""), p1);
	}

	@Test
	void savedAnnotationsAndNotesAreStoredFlaggedAuditedAndShown() throws Exception {
		int id = add(clerk, "DOC5A", "S5-a", "01/02/2026");
		annotate(id, 1, 99000, "chg5");
		annotate(id, 1, 99000, "del5");
		String chg = q("SELECT ANNOTATIONID FROM ANNOTATIONS WHERE TEXT = 'chg5'").get(0), del = q("SELECT ANNOTATIONID FROM ANNOTATIONS WHERE TEXT = 'del5'").get(0);
		// Opens the document first, as the applet does before saving.
		call(id, null);
		// One save adds a note on page 0 and an annotation on page 1, moves chg5 to x1 5 with new
		// text, and deletes del5.
		call(id, save("<annotation annotationID=\"-1\" text=\"note5\" user=\"CLERK\"/>", "<annotation annotationID=\"-1\" x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\" text=\"new5\"/>"
				+ "<annotation annotationID=\"" + chg + "\" action=\"1\" x1=\"5\" text=\"changed5\"/><annotation annotationID=\"" + del + "\" action=\"2\"/>"));
		// Ordered by text: the edited row with X1 5, then the new one with X1 1; del5 is gone.
		assertEquals(List.of("1 changed5 5", "1 new5 1"), q("SELECT PAGEID, TEXT, X1 FROM ANNOTATIONS WHERE DOCUMENTID = " + id + " ORDER BY TEXT"));
		assertEquals(List.of("note5"), q("SELECT NOTEDATA FROM JOURNALNOTES WHERE DOCUMENTID = " + id));
		assertEquals(List.of("2"), q("SELECT HASNOTE FROM DOCUMENTS WHERE DOCUMENTID = " + id));
		// Each change writes one level-2 audit row against the document, in the order note,
		// create, edit, delete, and the annotation type is logged as HIGHLIGHT.
		assertEquals(List.of("Created Journal Note", "Created Annotation Type:HIGHLIGHT", "Edited Annotation Type:HIGHLIGHT", "Deleted Annotation Type:HIGHLIGHT"),
				q("SELECT ACTION, DETAILS FROM AUDITLOG WHERE LOGLEVEL = 2 AND OBJECTTYPE = 'D' AND OBJECTID = " + id + " ORDER BY ID"));
		String xml = call(id, null);
		assertTrue(page(xml, 0).contains("note5") && page(xml, 1).contains("new5") && page(xml, 1).contains("changed5") && !xml.contains("del5"), xml);
		StringBuilder all = new StringBuilder();
		for (String annotationId : q("SELECT ANNOTATIONID FROM ANNOTATIONS WHERE DOCUMENTID = " + id)) {
			all.append("<annotation annotationID=\"" + annotationId + "\" action=\"2\"/>");
		}
		// Deletes every annotation of the document in one save; HASNOTE then drops back to 0.
		call(id, save("", all.toString()));
		assertEquals(List.of("0"), q("SELECT HASNOTE FROM DOCUMENTS WHERE DOCUMENTID = " + id));
	}

	@Test
	void savesNeedTheRightToWriteOnTheirDocumentAndAreSignedByTheSessionUser() throws Exception {
		// Three documents: mine made by clerk, readOnly made by admin in DOC5B, and other made by
		// admin in DOC5A.
		int mine = add(clerk, "DOC5A", "R5-a", "01/02/2026"), readOnly = add(admin, "DOC5B", "R5-b", ""), other = add(admin, "DOC5A", "R5-c", "01/02/2026");
		annotate(other, 1, 99000, "keep5");
		TagRunner.sql("INSERT INTO JOURNALNOTES (DOCUMENTID, NOTEDATA, USERNAME) VALUES (" + other + ", 'keep5', 'ADMIN')");
		String ann = q("SELECT ANNOTATIONID FROM ANNOTATIONS WHERE TEXT = 'keep5'").get(0), note = q("SELECT NOTEID FROM JOURNALNOTES WHERE NOTEDATA = 'keep5'").get(0);
		// A save by clerk on readOnly, and a save with no session at all, store nothing, as
		// checked at the first assertion below.
		call(clerk, readOnly, save("<annotation annotationID=\"-1\" text=\"ro5\" user=\"CLERK\"/>", "<annotation annotationID=\"-1\" x1=\"1\" text=\"ro5\"/>"));
		call(null, mine, save("<annotation annotationID=\"-1\" text=\"ro5\" user=\"CLERK\"/>", ""));
		// Through mine's save, clerk signs a note as ADMIN and sends deletes for other's note and
		// annotation ids.
		call(clerk, mine, save("<annotation annotationID=\"-1\" text=\"mine5\" user=\"ADMIN\"/><annotation annotationID=\"" + note + "\" action=\"2\"/>",
				"<annotation annotationID=\"" + ann + "\" action=\"2\"/>"));
		assertEquals(List.of(), q("SELECT TEXT FROM ANNOTATIONS WHERE TEXT = 'ro5' UNION SELECT NOTEDATA FROM JOURNALNOTES WHERE NOTEDATA = 'ro5'"));
		// The literal 'Y' for the annotation lets both kept rows read alike; the note's ACTIVE
		// staying Y shows the foreign delete was ignored.
		assertEquals(List.of("keep5 Y", "keep5 Y"), q("SELECT TEXT, 'Y' FROM ANNOTATIONS WHERE DOCUMENTID = " + other + " UNION ALL SELECT NOTEDATA, ACTIVE FROM JOURNALNOTES WHERE DOCUMENTID = " + other));
		assertEquals(List.of("CLERK mine5"), q("SELECT USERNAME, NOTEDATA FROM JOURNALNOTES WHERE DOCUMENTID = " + mine));
		assertEquals(List.of("CLERK"), q("SELECT DISTINCT USERNAME FROM AUDITLOG WHERE LOGLEVEL = 2 AND OBJECTID = " + mine));
	}

	@Test
	void eachSaveGoesToTheDocumentAndTheUserOfItsOwnRequest() throws Exception {
		int mine = add(clerk, "DOC5A", "U5-a", "01/02/2026"), other = add(clerk, "DOC5A", "U5-b", "01/02/2026");
		// A GET of mine as clerk, then a GET of other as admin, before clerk's POST to mine.
		call(clerk, mine, null);
		call(admin, other, null);
		call(clerk, mine, save("", "<annotation annotationID=\"-1\" x1=\"1\" text=\"own5\"/>"));
		// The new row and its only audit row belong to mine and CLERK; admin's later view of other
		// lacks own5.
		assertEquals(List.of(mine + " CLERK"), q("SELECT DOCUMENTID, USERNAME FROM ANNOTATIONS WHERE TEXT = 'own5'"));
		assertEquals(List.of(mine + " CLERK"), q("SELECT OBJECTID, USERNAME FROM AUDITLOG WHERE LOGLEVEL = 2 AND OBJECTID IN (" + mine + ", " + other + ")"));
		assertFalse(call(admin, other, null).contains("own5"));
	}

	@Test
	void aRequestAnsweredMeanwhileLeavesTheSaveOnItsOwnDocument() throws Exception {
		int mine = add(clerk, "DOC5A", "U5-c", "01/02/2026"), other = add(clerk, "DOC5A", "U5-d", "01/02/2026");
		// The POST's session lookup counts down saving, then waits up to one second on otherDone,
		// so admin's GET runs in the middle of the save.
		CountDownLatch saving = new CountDownLatch(1), otherDone = new CountDownLatch(1);
		MockHttpServletRequest r = TagRunner.request("/systemViewer.jsp", null);
		// Returns clerk for any attribute name, but only after the handshake with the main thread.
		r.setSession(new MockHttpSession() {
			@Override
			public Object getAttribute(String name) {
				saving.countDown();
				try {
					otherDone.await(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return clerk;
			}
		});
		r.addParameter("objId", "" + mine);
		r.addParameter("revId", "1.0");
		r.setMethod("POST");
		r.setContent(save("", "<annotation annotationID=\"-1\" x1=\"1\" text=\"meanwhile5\"/>").getBytes(StandardCharsets.UTF_8));
		Thread t = new Thread(() -> {
			try {
				servlet.doPost(r, new MockHttpServletResponse());
			} catch (Exception e) {
			}
		});
		t.start();
		// Waits until the POST thread is inside the session lookup, serves another user's GET of
		// another document, then lets the save go on.
		saving.await(5, TimeUnit.SECONDS);
		call(admin, other, null);
		otherDone.countDown();
		t.join();
		// The save still lands on mine under CLERK despite the request answered in between.
		assertEquals(List.of(mine + " CLERK"), q("SELECT DOCUMENTID, USERNAME FROM ANNOTATIONS WHERE TEXT = 'meanwhile5'"));
	}
}
