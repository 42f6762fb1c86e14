/*
 * Tests the announcement, discussion, bookmark, user-preference and search-note tags end to end.
 * Each test seeds rows with sql, runs a tag through go with a mode number, a page path, a session
 * and name/value parameters, then checks the returned markup and the rows left in the database.
 * One admin session is logged in before all tests and shared. Clerk sessions come from clerk()
 * inside each test. Rows created through pages are found again by title with MAX(ID), so the
 * newest row of that title is the one checked. Rights are tested by trying each change as the
 * clerk first, asserting the refusal text and the unchanged row, and only then doing it as admin.
 */
package com.torretro.dms.tags.edmc;

import static com.torretro.dms.tags.TagRunner.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.db.KrystalSession;



import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CollaborationTagsTest {

	/**
	 * Shared by every test in the class and assigned once in logIn, so a change one test makes to
	 * this session is visible to the tests that run after it.
	 */
	private static KrystalSession admin;

	@BeforeAll
	static void logIn() throws Exception {
		admin = login("admin", "admin");
	}

	@Test
	void announcementsListTheUnexpiredAndOnlyTheirAuthorOrAnAdminChangesThem() throws Exception {
		KrystalSession clerk = clerk();
		// Seeds an announcement that expired long ago straight into the table, so the list below
		// can be shown to leave it out; this row is never removed by the test.
		sql("INSERT INTO ANNOUNCEMENTS (TITLE, DETAILS, EXPIRES, CREATEDBY) VALUES ('T4 old news', 'gone', '2000-01-01', 'ADMIN')");
		// The expiry is entered in month/day/year form and lies far ahead; the page output is only
		// checked for its confirmation, so the id is read back by title on the next line.
		assertTrue(go(new KrystalAnnouncements(), 3, "/insertAnnouncement.jsp", admin, "txtTitle", "T4 news", "txtDetails", "T4 details", "txtExpiryDate", "12/31/2099").contains("T4 news</B> added"));
		String id = query("SELECT MAX(ID) FROM ANNOUNCEMENTS WHERE TITLE = 'T4 news'");
		String list = go(new KrystalAnnouncements(), 1, "/announcements.jsp", clerk);
		// The clerk sees the new title but not the expired one, and gets no link with this id; the
		// closing quote in the match keeps an id such as 12 from matching inside 123.
		assertTrue(list.contains("<b>T4 news</b>") && !list.contains("T4 old news") && !list.contains("announcementId=" + id + "\""), list);
		assertTrue(go(new KrystalAnnouncements(), 1, "/announcements.jsp", admin).contains("editAnnouncement.jsp?announcementId=" + id + "\""));
		// Viewing needs only the id, and the header names the author by display name, here the
		// admin's.
		assertTrue(go(new KrystalAnnouncements(), 0, "/viewAnnouncement.jsp", clerk, "id", id).contains("[<b>Administrator - "));
		// The edit form echoes the stored expiry back in the month/day/year form it was entered
		// in.
		assertTrue(go(new KrystalAnnouncements(), 4, "/editAnnouncement.jsp", admin, "announcementId", id).contains("value=\"12/31/2099\""));
		assertTrue(go(new KrystalAnnouncements(), 4, "/editAnnouncement.jsp", clerk, "announcementId", id).contains("not authorized to edit"));
		// One parameter set serves both the refused clerk update and the later admin update, so
		// both attempt the identical change.
		String[] update = { "announcementId", id, "txtTitle", "T4 news 2", "txtDetails", "more", "txtExpiryDate", "11/30/2098" };
		assertTrue(go(new KrystalAnnouncements(), 5, "/updateAnnouncement.jsp", clerk, update).contains("not authorized to edit"));
		assertTrue(go(new KrystalAnnouncements(), 6, "/deleteAnnouncement.jsp", clerk, "announcementId", id).contains("not authorized to delete"));
		// An unchanged title shows that neither the refused update nor the refused delete wrote
		// anything.
		assertEquals("T4 news", query("SELECT TITLE FROM ANNOUNCEMENTS WHERE ID = " + id));
		assertTrue(go(new KrystalAnnouncements(), 5, "/updateAnnouncement.jsp", admin, update).contains("T4 news 2</b> updated successfully"));
		// The expected text shows the month/day/year input stored as year-month-day; concatenating
		// expiry and details checks both with one query.
		assertEquals("2098-11-30 more", query("SELECT CHAR(EXPIRES) || ' ' || DETAILS FROM ANNOUNCEMENTS WHERE ID = " + id));
		assertTrue(go(new KrystalAnnouncements(), 6, "/deleteAnnouncement.jsp", admin, "announcementId", id).contains("T4 news 2</B> deleted successfully"));
		// query answers null when no row matches, which this assertion relies on.
		assertNull(query("SELECT ID FROM ANNOUNCEMENTS WHERE ID = " + id));
	}

	@Test
	void discussionsCountTheirPostingsAndOnlyTheirOwnerOrAnAdminChangesThem() throws Exception {
		KrystalSession clerk = clerk();
		assertTrue(go(new KrystalDiscussions(), 3, "/insertDiscussion.jsp", admin, "txtTitle", "T4 topic", "txtDetails", "T4 talk").contains("T4 topic</b> added successfully"));
		String id = query("SELECT MAX(ID) FROM DISCUSSIONS WHERE TITLE = 'T4 topic'");
		// The rendered list entry up to the posting count, so the same prefix checks the count
		// before and after the reply.
		String topic = "<a href=\"/viewDiscussion.jsp?id=" + id + "\"><b>T4 topic</b></a> [";
		assertTrue(go(new KrystalDiscussions(), 1, "/discussions.jsp", clerk).contains(topic + "0 Postings]"));
		// One request both views the discussion and adds a posting, because submit and txtPosting
		// travel with the id.
		String view = go(new KrystalDiscussions(), 0, "/viewDiscussion.jsp", clerk, "id", id, "submit", "Submit", "txtPosting", "T4 reply");
		// The reply is shown with the poster's display name.
		assertTrue(view.contains("Posting added successfully.") && view.contains("T4 talk<p>") && view.contains("T4 reply<p><b>[Clerk - "), view);
		// The count, seen from the admin's list, goes from 0 to 1 after the clerk's reply.
		assertTrue(go(new KrystalDiscussions(), 1, "/discussions.jsp", admin).contains(topic + "1 Postings]"));
		assertTrue(go(new KrystalDiscussions(), 4, "/editDiscussion.jsp", admin, "discussionId", id).contains("value=\"T4 topic\""));
		assertTrue(go(new KrystalDiscussions(), 4, "/editDiscussion.jsp", clerk, "discussionId", id).contains("not authorized to edit"));
		String[] update = { "discussionId", id, "txtTitle", "T4 topic 2", "txtDetails", "T4 talk 2" };
		assertTrue(go(new KrystalDiscussions(), 5, "/updateDiscussion.jsp", clerk, update).contains("not authorized to edit"));
		assertTrue(go(new KrystalDiscussions(), 6, "/deleteDiscussion.jsp", clerk, "discussionId", id).contains("not authorized to delete"));
		assertTrue(go(new KrystalDiscussions(), 5, "/updateDiscussion.jsp", admin, update).contains("T4 topic 2</b> updated successfully"));
		assertEquals("T4 talk 2", query("SELECT DETAILS FROM DISCUSSIONS WHERE ID = " + id));
		assertTrue(go(new KrystalDiscussions(), 6, "/deleteDiscussion.jsp", admin, "discussionId", id).contains("T4 topic 2</b> deleted successfully"));
		// The sum of matching discussion rows and posting rows must be zero, so deleting the
		// discussion also removed the clerk's posting; SYSIBM.SYSDUMMY1 is the one-row table that
		// lets a scalar sum be selected.
		assertEquals("0", query("SELECT (SELECT COUNT(*) FROM DISCUSSIONS WHERE ID = " + id + ") + (SELECT COUNT(*) FROM POSTINGS WHERE DISCUSSIONID = " + id + ") FROM SYSIBM.SYSDUMMY1"));
	}

	@Test
	void discussionsAreDeletedOnlyByThePostedForm() throws Exception {
		go(new KrystalDiscussions(), 3, "/insertDiscussion.jsp", admin, "txtTitle", "T5 topic", "txtDetails", "T5 talk");
		String id = query("SELECT MAX(ID) FROM DISCUSSIONS WHERE TITLE = 'T5 topic'");
		// The admin's list renders the delete action as a form with method post.
		assertTrue(go(new KrystalDiscussions(), 1, "/discussions.jsp", admin).contains("<form method=\"post\" action=\"/deleteDiscussion.jsp\""));
		// Built with request and run directly instead of through go; even the admin is refused and
		// the title survives.
		var get = request("/deleteDiscussion.jsp", admin);
		get.addParameter("discussionId", id);
		assertTrue(run(new KrystalDiscussions(), 6, get).contains("not authorized to delete"));
		assertEquals("T5 topic", query("SELECT TITLE FROM DISCUSSIONS WHERE ID = " + id));
	}

	@Test
	void bookmarksAreAddedListedForTheirUserRenamedAndDeleted() throws Exception {
		// The bookmark points at document 4242, which this test never creates; only the bookmark
		// row itself is checked.
		go(new KrystalBookmarks(), 3, "/addBookmarkDb.jsp", admin, "objId", "4242", "revId", "1.0", "target", "", "bookmarkName", "T4 mark");
		// Filtering by user and document as well keeps a same-named bookmark of another user from
		// supplying the id.
		String id = query("SELECT MAX(BOOKMARKID) FROM BOOKMARKS WHERE BOOKMARKNAME = 'T4 mark' AND USERNAME = 'ADMIN' AND DOCUMENTID = 4242");
		assertTrue(go(new KrystalBookmarks(), 1, "/manageBookmarks.jsp", admin).contains("<td>T4 mark</td>"));
		assertFalse(go(new KrystalBookmarks(), 1, "/manageBookmarks.jsp", clerk()).contains("T4 mark"));
		// The rename output is not checked; the list on the next line proves the new name.
		go(new KrystalBookmarks(), 5, "/renameBookmarkDb.jsp", admin, "bookmarkId", id, "bookmarkName", "T4 renamed");
		assertTrue(go(new KrystalBookmarks(), 1, "/manageBookmarks.jsp", admin).contains("<td>T4 renamed</td>"));
		assertTrue(go(new KrystalBookmarks(), 6, "/deleteBookmarks.jsp", admin, "bookmarkId", id).contains("T4 renamed</b> deleted successfully"));
		assertNull(query("SELECT BOOKMARKID FROM BOOKMARKS WHERE BOOKMARKID = " + id));
	}

	@Test
	void bookmarksOfAnotherUserAreNeitherRenamedNorDeleted() throws Exception {
		go(new KrystalBookmarks(), 3, "/addBookmarkDb.jsp", admin, "objId", "4243", "revId", "1.0", "target", "", "bookmarkName", "T5 mark");
		String id = query("SELECT MAX(BOOKMARKID) FROM BOOKMARKS WHERE BOOKMARKNAME = 'T5 mark'");
		assertTrue(go(new KrystalBookmarks(), 5, "/renameBookmarkDb.jsp", clerk(), "bookmarkId", id, "bookmarkName", "T5 taken").contains("not authorized to edit"));
		String out = go(new KrystalBookmarks(), 6, "/deleteBookmarks.jsp", clerk(), "bookmarkId", id);
		// The refusal must not echo the bookmark's name either.
		assertTrue(out.contains("not authorized to delete") && !out.contains("T5 mark"), out);
		assertEquals("T5 mark", query("SELECT BOOKMARKNAME FROM BOOKMARKS WHERE BOOKMARKID = " + id));
	}

	@Test
	void preferencesShowTheStoredOnesAndSaveThemForTheSessionToo() throws Exception {
		// A positional insert into USERPREFERENCES, so the values follow the table's column order:
		// a page size, a checkout directory, window placement and four Y/N flags.
		sql("INSERT INTO USERS (USERNAME, PASSWORD, REALNAME, EMAIL) VALUES ('T4PREFS', 'p', 'Prefs', '')",
				"INSERT INTO USERPREFERENCES VALUES ('T4PREFS', '25', 'c:/t4', 'LEFT', '700', '500', 'Y', 'N', 'Y', 'Y')");
		KrystalSession ks = login("t4prefs", "p");
		String edit = go(new KrystalUserPreferences(), 4, "/preferences.jsp", ks);
		// (?s) lets .* cross lines. The stored size 25 is the checked radio and 5, 10 and 100 are
		// not, CREATED is checked, CREATEDBY closes its tag without checked, and the directory is
		// prefilled.
		assertTrue(edit.matches("(?s).*value=\"25\"\\s+checked.*name=\"CREATED\" value=\"CREATED\"\\s+checked.*") && !edit.matches("(?s).*value=\"(5|10|100)\"\\s+checked.*")
				&& edit.matches("(?s).*name=\"CREATEDBY\" value=\"CREATEDBY\"\\s+>.*") && edit.contains("value=\"c:/t4\""), edit);
		// CREATED is left out while CREATEDBY and LENGTH are sent, so a checkbox counts as on only
		// when its parameter is present.
		go(new KrystalUserPreferences(), 5, "/savePreferences.jsp", ks, "pageSize", "5", "txtCheckOutDir", "c:/t4", "documentWindowAlign", "LEFT",
				"documentWindowWidth", "700", "documentWindowHeight", "500", "CREATEDBY", "CREATEDBY", "LENGTH", "LENGTH");
		// The logged-in session's own preferences change, not just the table: page size 5, CREATED
		// off, CREATEDBY on.
		assertEquals("5 false true", ks.getKrystalUser().getUserPreferences().getHitlistSize() + " " + ks.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedVisible()
				+ " " + ks.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedByVisible());
		// The same values in the table as Y/N flags: 5, N and Y concatenate to 5NY.
		assertEquals("5NY", query("SELECT HITLISTSIZE || CREATEDVISIBLE || CREATEDBYVISIBLE FROM USERPREFERENCES WHERE USERNAME = 'T4PREFS'"));
	}

	@Test
	void preferencesWithNoStoredPageSizeOfferTheDefault() throws Exception {
		// Only USERNAME is named, so every preference column takes its default.
		sql("INSERT INTO USERS (USERNAME, PASSWORD, REALNAME, EMAIL) VALUES ('T5PREFS', 'p', 'Prefs', '')", "INSERT INTO USERPREFERENCES (USERNAME) VALUES ('T5PREFS')");
		String edit = go(new KrystalUserPreferences(), 4, "/preferences.jsp", login("t5prefs", "p"));
		// With no stored size the 10 option is checked, and the pattern also requires the output
		// to end with the closing table tag and optional whitespace.
		assertTrue(edit.matches("(?s).*value=\"10\"\\s+checked.*</table>\\s*"), edit);
	}

	@Test
	void searchNotesListTheClassesTheUserMayReadAndTheUsers() throws Exception {
		KrystalSession clerk = clerk();
		// Two classes that differ only in access: only the first gets an access row for CLERKS.
		sql("INSERT INTO DOCUMENTCLASSES VALUES (442, 'T4OPEN', 'T4 open', 'T4OPENINDEX', 442, 'Y', 'Y')",
				"INSERT INTO DOCUMENTCLASSES VALUES (443, 'T4SHUT', 'T4 shut', 'T4SHUTINDEX', 443, 'Y', 'Y')",
				"INSERT INTO ACCESSCONTROL SELECT 442, 'DC', GROUPID, 1 FROM USERGROUPS WHERE GROUPNAME = 'CLERKS'");
		String form = go(new SearchNoteTag(), 0, "/searchNotes.jsp", clerk);
		// The clerk is offered only the class with an access row, plus the users with usernames as
		// values and display names as labels.
		assertTrue(form.contains("<option value=\"442\">T4 open</option>") && !form.contains("T4 shut") && form.contains("<option value=\"ADMIN\">Administrator</option>")
				&& form.contains("<option value=\"CLERK\">Clerk</option>"), form);
		// The admin is offered the class the clerks may not read.
		assertTrue(go(new SearchNoteTag(), 0, "/searchNotes.jsp", admin).contains("<option value=\"443\">T4 shut</option>"));
	}

	@Test
	void searchNotesShowAClassDescriptionHoldingMarkupEscaped() throws Exception {
		sql("INSERT INTO DOCUMENTCLASSES VALUES (4462, 'H4NOTE', 'H4 <b>note</b>', 'H4NOTEINDEX', 4462, 'Y', 'Y')");
		String form = go(new SearchNoteTag(), 0, "/searchNotes.jsp", admin);
		// The description's markup must come out entity-escaped in the option label.
		assertTrue(form.contains("<option value=\"4462\">H4 &lt;b&gt;note&lt;/b&gt;</option>"), form);
	}
}
