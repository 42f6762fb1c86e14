/*
 * Runs the control panel tags through TagRunner, mostly as admin, and checks both what they write
 * and what they store. It covers the header's login checks, redirects and links; groups and jobs
 * from insert through list, edit, update and delete; the global settings page and file; and
 * listing and cancelling checkouts. Modes follow BaseTag's numbering: 1 list, 3 insert, 4 edit, 5
 * update, 6 delete, 7 the checkout selection page, and 0 for the header. Names such as T4GA or
 * H4CX keep each test's rows apart in the shared test database. The settings tests put
 * EnvironmentBean values and the file back in finally blocks.
 */
package com.torretro.dms.tags.cpanel;

import static com.torretro.dms.tags.TagRunner.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.archiver.ImportObjectArchiver;
import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Job;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.GroupDAO;
import com.torretro.dms.dataaccess.JobDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.RevisionManager;
import com.torretro.dms.tags.common.PageHeaderTag;
import com.torretro.dms.util.EnvironmentBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.Tag;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

class ControlPanelTagsTest {

	private static KrystalSession admin;

	@BeforeAll
	static void logIn() throws Exception {
		// TagRunner.login sets up the test database before logging in.
		admin = login("admin", "admin");
	}

	@Test
	void loginChecksThePasswordAndTheHeaderShowsTheControlPanelOnlyToAdmins() throws Exception {
		assertNull(KrystalSession.login("admin", "wrong"));
		// Mode 0 is passed for the header. Admin's header names the user and links the groups
		// page; clerk's has no Control Panel, and a cpanel page asked for by clerk ends in the
		// REDIRECT suffix to accessDenied.jsp.
		String header = go(new PageHeaderTag(), 0, "/workspace.jsp", admin);
		assertTrue(header.contains("Administrator ( admin )") && header.contains("Manage bookmarks") && header.contains("/cpanel/groups.jsp\""), header);
		KrystalSession clerk = clerk();
		header = go(new PageHeaderTag(), 0, "/workspace.jsp", clerk);
		assertTrue(header.contains("Clerk ( clerk )") && header.contains("Manage bookmarks") && !header.contains("Control Panel"), header);
		assertTrue(go(new PageHeaderTag(), 0, "/cpanel/groups.jsp", clerk).endsWith("REDIRECT:./accessDenied.jsp"));
	}

	@Test
	void withoutALoginTheHeaderSendsToTheLoginPageAndTheGroupInsertIsSkipped() throws Exception {
		// Builds the page by hand, so the header's return value decides whether the next tag runs,
		// as a JSP would.
		MockHttpServletRequest request = request("/cpanel/insertGroup.jsp", null);
		request.setMethod("POST");
		request.addParameter("txtGroupName", "nosession");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);
		PageHeaderTag header = new PageHeaderTag();
		header.setPageContext(pageContext);
		header.doStartTag();
		int end = header.doEndTag();
		if (end != Tag.SKIP_PAGE) {
			run(new KrystalGroups(), 3, request); // the page's next tag
		}
		// With no session the header skips the page and redirects to /index.jsp, so the insert
		// never runs and NOSESSION is not created.
		assertFalse(GroupDAO.getInstance().validateGroup("NOSESSION"));
		assertEquals(Tag.SKIP_PAGE, end);
		assertEquals("/index.jsp", response.getRedirectedUrl());
	}

	@Test
	void theHeaderLinksKeepTheSchemeAndTheContextPathAndItsPageListsMatchUnderIt() throws Exception {
		MockHttpServletRequest request = request("/dmc/workspace.jsp", admin);
		// With context path /dmc and scheme https, header links are absolute and keep both;
		// showNotes.jsp under /dmc gets no My Workspace entry.
		request.setContextPath("/dmc");
		request.setScheme("https");
		String header = run(new PageHeaderTag(), 0, request);
		assertTrue(header.contains("href=\"https://localhost:8080/dmc/announcements.jsp\"") && header.contains("onload=\"bodyOnLoad();\""), header);
		request = request("/dmc/showNotes.jsp", admin);
		request.setContextPath("/dmc");
		assertFalse(run(new PageHeaderTag(), 0, request).contains("My Workspace"));
	}

	@Test
	void groupsArePagedAddedEditedAndDeletedButNotTwiceOrWhenInUse() throws Exception {
		// Makes sure the CLERKS group exists, with a member, for the in-use delete further down.
		clerk();
		KrystalSession ks = login("admin", "admin");
		for (String name : new String[] { "t4ga", "t4gb", "t4gc" }) {
			assertTrue(go(new KrystalGroups(), 3, "/cpanel/insertGroup.jsp", ks, "txtGroupName", name, "txtGroupDesc", name + " desc", "txtGroupEmail", "g@t4").contains("added successfully"));
		}
		// Names are kept upper case, so t4ga entered again as T4GA is refused as a duplicate.
		assertTrue(go(new KrystalGroups(), 3, "/cpanel/insertGroup.jsp", ks, "txtGroupName", "T4GA", "txtGroupDesc", "", "txtGroupEmail", "").contains("T4GA already exists"));
		// Two groups a page: pages count from 0, so the last is (groups - 1) / 2; for example 7
		// groups give pages 0 to 3, and the last page links page=0.
		ks.getKrystalUser().getUserPreferences().setHitlistSize("2");
		String first = go(new KrystalGroups(), 1, "/cpanel/groups.jsp", ks);
		assertTrue(first.contains("ADMINISTRATORS") && !first.contains("T4GC") && first.contains("groups.jsp?page=1"), first);
		String last = go(new KrystalGroups(), 1, "/cpanel/groups.jsp", ks, "page", "" + (GroupDAO.getInstance().readGroups("").size() - 1) / 2);
		assertTrue(last.contains("T4GC") && !last.contains("ADMINISTRATORS") && last.contains("groups.jsp?page=0"), last);
		short id = GroupDAO.getInstance().readGroups("GROUPNAME = 'T4GA'").get(0).getGroupId();
		assertTrue(go(new KrystalGroups(), 4, "/cpanel/editGroup.jsp", ks, "groupId", "" + id).contains("value=\"t4ga desc\""));
		// Update takes the id as groupid, while edit takes groupId.
		assertTrue(go(new KrystalGroups(), 5, "/cpanel/updateGroup.jsp", ks, "groupid", "" + id, "txtGroupDesc", "changed", "txtGroupEmail", "c@t4").contains("T4GA</B> updated successfully"));
		assertEquals("changed", GroupDAO.getInstance().readGroupById(id).getGroupDescription());
		short clerks = GroupDAO.getInstance().readGroups("GROUPNAME = 'CLERKS'").get(0).getGroupId();
		// Deletes three groups in one request, each answered on its own: group 1 is the
		// administrators group and is refused, CLERKS is refused because it has users, and T4GA is
		// deleted.
		String deleted = go(new KrystalGroups(), 6, "/cpanel/deleteGroups.jsp", ks, "groupid", "1", "groupid", "" + clerks, "groupid", "" + id);
		assertTrue(deleted.contains("Administrators group cannot be deleted.") && deleted.contains("CLERKS</B> has users") && deleted.contains("T4GA</B> deleted successfully"), deleted);
		assertFalse(GroupDAO.getInstance().validateGroup("T4GA"));
		assertTrue(GroupDAO.getInstance().validateGroup("CLERKS") && GroupDAO.getInstance().validateGroup("ADMINISTRATORS"));
	}

	@Test
	void aWeeklyJobIsAddedOnceShownWithItsDaysUpdatedAndDeleted() throws Exception {
		// Clears earlier OBJDES jobs so the second insert must fail and the count of one is exact.
		sql("DELETE FROM JOBS WHERE JOBTYPE = 'OBJDES'");
		// Pairs of name and value; cmbDaysOfWeek appears twice, once for Monday (2) and once for
		// Friday (6).
		String[] job = { "txtJobDesc", "T4 purge", "cmbJobType", "OBJDES", "cmbScheduleMode", "W", "txtParameters", "30", "cmbDaysOfWeek", "2",
				"cmbDaysOfWeek", "6", "txtStartTime", "01:00:00", "txtEndTime", "02:00:00", "txtFrequency", "0" };
		assertTrue(go(new KrystalJobs(), 3, "/cpanel/insertJob.jsp", admin, job).contains("T4 purge</b> added successfully"));
		assertTrue(go(new KrystalJobs(), 3, "/cpanel/insertJob.jsp", admin, job).contains("Addition failed."));
		assertEquals(1, JobDAO.getInstance().readJobs("JOBTYPE = 'OBJDES'").size());
		Job stored = JobDAO.getInstance().readJobs("JOBTYPE = 'OBJDES'").get(0);
		// Days are stored as seven characters from Sunday, X for a chosen day: 2 and 6 mark the
		// second and sixth places.
		assertEquals("0X000X0", stored.getDaysOfWeek());
		String list = go(new KrystalJobs(), 1, "/cpanel/jobs.jsp", admin);
		assertTrue(list.contains(">T4 purge</a>") && list.contains(">Weekly</a>"), list);
		String edit = go(new KrystalJobs(), 4, "/cpanel/editJob.jsp", admin, "jobid", "" + stored.getJobId());
		// The edit page preselects Monday and Friday and leaves Sunday unselected.
		assertTrue(edit.matches("(?s).*value=\"2\"\\s+selected\\s+>Monday.*value=\"6\"\\s+selected\\s+>Friday.*") && edit.matches("(?s).*value=\"1\"\\s+>Sunday.*"), edit);
		// job[1] is the description, and job[9] and job[11] are the two day values; both become 3,
		// so the stored days read 00X0000.
		job[1] = "T4 purge on Tuesday";
		job[9] = "3";
		job[11] = "3";
		// The update sends the same pairs with jobid put in front.
		String[] update = new String[job.length + 2];
		System.arraycopy(job, 0, update, 2, job.length);
		update[0] = "jobid";
		update[1] = "" + stored.getJobId();
		assertTrue(go(new KrystalJobs(), 5, "/cpanel/updateJob.jsp", admin, update).contains("T4 purge on Tuesday</b> updated successfully"));
		stored = JobDAO.getInstance().readJobById(stored.getJobId());
		assertEquals("00X0000 T4 purge on Tuesday OBJDES", stored.getDaysOfWeek() + " " + stored.getJobDescription() + " " + stored.getJobType());
		assertTrue(go(new KrystalJobs(), 6, "/cpanel/deleteJobs.jsp", admin, "jobid", "" + stored.getJobId()).contains("T4 purge on Tuesday</b> deleted successfully"));
		assertFalse(JobDAO.getInstance().validateJob("OBJDES"));
	}

	@Test
	void aWeeklyJobWithoutDaysIsReportedAsFailed() throws Exception {
		// A weekly job with no days makes the tag answer Addition failed and log an error to
		// ExceptionHandler's logger, which go turns into this AssertionError.
		AssertionError failed = assertThrows(AssertionError.class, () -> go(new KrystalJobs(), 3, "/cpanel/insertJob.jsp", admin, "txtJobDesc", "H6 no days",
				"cmbJobType", "IMPMON", "cmbScheduleMode", "W", "txtParameters", "30", "txtFrequency", "0"));
		assertTrue(failed.getMessage().contains("Error in inserting job") && failed.getMessage().contains("Addition failed."), failed.getMessage());
	}

	@Test
	void globalSettingsAreShownAndSavedAndTheLogoutMenuFollowsAutoLogin() throws Exception {
		EnvironmentBean eb = EnvironmentBean.getInstance();
		// The file lives under krystal.home, else the working directory; its bytes are kept so the
		// finally block can restore it exactly.
		File file = new File(System.getProperty("krystal.home", System.getProperty("user.dir")), EnvironmentBean.FILE_NAME);
		byte[] saved = Files.readAllBytes(file.toPath());
		String[] keys = { "HTTPPort", "LogFile", "EnableWorkflow", "AlwaysHitList", "NewWindow", "AutoLogin", "SMTPHost", "SMTPFrom" };
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Keeps the values held in memory, since saving changes EnvironmentBean as well as the
			// file.
			values[i] = eb.getString(keys[i]);
		}
		try {
			String edit = go(new KrystalGlobals(), 4, "/cpanel/globals.jsp", admin);
			assertTrue(edit.contains("<td>KRYSTAL_CE</td>") && edit.contains("name=\"SMTPFrom\" value=\"dms@example.com\"")
					&& edit.matches("(?s).*name=\"AutoLogin\" value=\"N\"\\s+checked.*"), edit);
			// AutoLogin starts as N, so the header has no changeUser.jsp link; after AutoLogin Y
			// is saved it does.
			assertFalse(go(new PageHeaderTag(), 0, "/workspace.jsp", admin).contains("changeUser.jsp"));
			// The port is sent with spaces around it and must be stored trimmed as 8081.
			assertTrue(go(new KrystalGlobals(), 5, "/cpanel/saveGlobals.jsp", admin, "HTTPPort", " 8081 ", "LogFile", "N", "EnableWorkflow", "N", "AlwaysHitList", "Y",
					"NewWindow", "N", "AutoLogin", "Y", "SMTPHost", "mail.t4", "SMTPFrom", "t4@example.com").contains("updated successfully"));
			String stored = new String(Files.readAllBytes(file.toPath()));
			assertTrue(stored.contains("HTTPPort=8081") && stored.contains("SMTPHost=mail.t4") && stored.contains("AutoLogin=Y"), stored);
			assertTrue(go(new PageHeaderTag(), 0, "/workspace.jsp", admin).contains("changeUser.jsp"));
		} finally {
			// Restores memory and file whether or not the assertions passed, so later tests see
			// the original settings.
			for (int i = 0; i < keys.length; i++) {
				eb.setString(keys[i], values[i]);
			}
			Files.write(file.toPath(), saved);
		}
	}

	@Test
	void aSettingHoldingMarkupIsShownEscaped() throws Exception {
		EnvironmentBean eb = EnvironmentBean.getInstance();
		String from = eb.getString("SMTPFrom");
		// A quote and angle brackets must come back as entities inside the value attribute.
		eb.setString("SMTPFrom", "\"<b>h4");
		try {
			String edit = go(new KrystalGlobals(), 4, "/cpanel/globals.jsp", admin);
			assertTrue(edit.contains("name=\"SMTPFrom\" value=\"&quot;&lt;b&gt;h4\""), edit);
		} finally {
			eb.setString("SMTPFrom", from);
		}
	}

	@Test
	void checkoutsAreListedByClassAndByUserAndCancelled() throws Exception {
		clerk();
		// Makes class 441 directly in SQL, with one index field NAME and its index table.
		sql("INSERT INTO DOCUMENTCLASSES VALUES (441, 'T4CO', 'T4 checkouts', 'T4COINDEX', 441, 'Y', 'Y')",
				"INSERT INTO INDEXDEFINITIONS VALUES (441, 1, 'NAME', 'Name', 'S', 50)",
				"CREATE TABLE T4COINDEX (DOCUMENTID INT, REVISIONID VARCHAR(10), INAME VARCHAR(50))");
		DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassById(441);
		String[] ids = new String[2];
		String[] users = { "admin", "clerk" };
		for (int i = 0; i < 2; i++) {
			File file = File.createTempFile("t4co", ".txt");
			Files.write(file.toPath(), "t4".getBytes());
			Hashtable<String, String> index = new Hashtable<String, String>();
			index.put("NAME", users[i]);
			// Stores one document for each user, then checks it out to that user with a path
			// ending in the user's name. A non-empty answer from checkOut is taken as success.
			int id = new ImportObjectArchiver().uploadDocument(documentClass, 0, "1.0", index, file, "", "txt", "admin");
			ids[i] = "" + id;
			CheckedOutObject checkedOut = new CheckedOutObject();
			checkedOut.setDocumentId(id);
			checkedOut.setRevisionId("1.0");
			checkedOut.setUserName(users[i]);
			checkedOut.setLockType("E");
			checkedOut.setPassword("");
			checkedOut.setCheckOutPath("c:/t4" + users[i]);
			assertFalse(new RevisionManager().checkOut(checkedOut).isEmpty());
		}
		String select = go(new KrystalCheckoutAdmin(), 7, "/cpanel/manageCheckout.jsp", admin);
		assertTrue(select.contains("<option value=\"T4CO\">T4 checkouts</option>") && select.contains("<option value=\"CLERK\">Clerk</option>"), select);
		// By class with All users, the list shows the class with its code and both checkouts,
		// clerk's path among them.
		String byClass = go(new KrystalCheckoutAdmin(), 1, "/cpanel/listCheckouts.jsp", admin, "docClass", "T4CO", "cmbUser", "All");
		assertTrue(byClass.contains("T4 checkouts (T4CO)") && byClass.contains("value=" + ids[0] + ">") && byClass.contains("c:/t4clerk"), byClass);
		// By user CLERK, the list shows only clerk's path, with the class code in parentheses.
		String byUser = go(new KrystalCheckoutAdmin(), 1, "/cpanel/listCheckouts.jsp", admin, "docClass", "All", "cmbUser", "CLERK");
		assertTrue(byUser.contains("c:/t4clerk ( T4CO )") && !byUser.contains("c:/t4admin"), byUser);
		// Cancelling both ids removes every checkout of T4CO and leaves each document of class 441
		// in status A.
		assertTrue(go(new KrystalCheckoutAdmin(), 6, "/cpanel/cancelCheckout.jsp", admin, "chkoutObj", ids[0], "chkoutObj", ids[1]).contains("Document checkout cancelled."));
		assertEquals("0", query("SELECT COUNT(*) FROM CHECKEDOUTOBJECTS WHERE CLASSNAME = 'T4CO'"));
		assertEquals("0", query("SELECT COUNT(*) FROM DOCUMENTS WHERE CLASSID = 441 AND STATUS <> 'A'"));
	}

	@Test
	void checkoutPathsAndClassDescriptionsHoldingMarkupAreShownEscaped() throws Exception {
		// Inserts the class and a checkout row directly, with markup in the description and the
		// path; DOCUMENTID -4461 stands for no stored document.
		sql("INSERT INTO DOCUMENTCLASSES VALUES (4461, 'H4CX', 'H4 <b>x</b>', 'H4CXINDEX', 4461, 'Y', 'N')",
				"INSERT INTO CHECKEDOUTOBJECTS (DOCUMENTID, REVISIONID, CLASSNAME, USERNAME, CHECKOUTPATH) VALUES (-4461, '1.0', 'H4CX', 'H4', 'c:/<b>h4</b>')");
		assertTrue(go(new KrystalCheckoutAdmin(), 7, "/cpanel/manageCheckout.jsp", admin).contains("<option value=\"H4CX\">H4 &lt;b&gt;x&lt;/b&gt;</option>"));
		String byClass = go(new KrystalCheckoutAdmin(), 1, "/cpanel/listCheckouts.jsp", admin, "docClass", "H4CX", "cmbUser", "All");
		assertTrue(byClass.contains("H4 &lt;b&gt;x&lt;/b&gt; (H4CX)") && byClass.contains("<td >c:/&lt;b&gt;h4&lt;/b&gt;</td>"), byClass);
		String byUser = go(new KrystalCheckoutAdmin(), 1, "/cpanel/listCheckouts.jsp", admin, "docClass", "All", "cmbUser", "H4");
		assertTrue(byUser.contains("<td >c:/&lt;b&gt;h4&lt;/b&gt; ( H4CX )</td>"), byUser);
		// Removes the checkout row so later checkout lists don't show it; the class row stays.
		sql("DELETE FROM CHECKEDOUTOBJECTS WHERE DOCUMENTID = -4461");
	}
}
