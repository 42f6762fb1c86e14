package com.torretro.dms.tags;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.db.ExceptionHandler;
import com.torretro.dms.db.KrystalSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs a tag as a JSP page does: the page's request, response and session, the tag's mode
 * attribute, doStartTag and doEndTag; answers what the tag wrote.
 */
public class TagRunner {

	public static KrystalSession login(String userName, String password) throws Exception {
		TestDatabase.setUp();
		return KrystalSession.login(userName, password);
	}

	/** Runs test statements on the test database. */
	public static void sql(String... statements) throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/** The second user CLERK (password clerk) of the second group CLERKS, made on first use. */
	public static synchronized KrystalSession clerk() throws Exception {
		KrystalSession ks = login("clerk", "clerk");
		if (ks == null) {
			sql("INSERT INTO USERGROUPS (GROUPNAME, GROUPDESCRIPTION, GROUPEMAIL) VALUES ('CLERKS', 'Clerks', '')",
					"INSERT INTO USERS (USERNAME, PASSWORD, REALNAME, EMAIL) VALUES ('CLERK', 'clerk', 'Clerk', '')",
					"INSERT INTO GROUPMEMBERS SELECT G.GROUPID, U.USERID FROM USERGROUPS G, USERS U WHERE G.GROUPNAME = 'CLERKS' AND U.USERNAME = 'CLERK'");
			ks = login("clerk", "clerk");
		}
		return ks;
	}

	/** The first column of the first row the query answers, or null. */
	public static String query(String sql) throws Exception {
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Runs the tag on the page uri with the posted name/value pairs; fails when the page caught an exception. */
	public static String go(TagSupport tag, int mode, String uri, KrystalSession ks, String... params) throws Exception {
		MockHttpServletRequest request = request(uri, ks);
		request.setMethod("POST");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		ArrayList<String> caught = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				caught.add(record.getMessage() + ": " + record.getThrown());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(ExceptionHandler.class.getName());
		logger.addHandler(handler);
		try {
			String out = run(tag, mode, request);
			if (!caught.isEmpty()) {
				throw new AssertionError(caught + "\n" + out);
			}
			return out;
		} finally {
			logger.removeHandler(handler);
		}
	}

	/** A request to the page at uri, in a session logged in as ks (none when null). */
	public static MockHttpServletRequest request(String uri, KrystalSession ks) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setServerName("localhost");
		request.setServerPort(8080);
		MockHttpSession session = new MockHttpSession();
		if (ks != null) {
			session.setAttribute("KRYSTAL_SESSION", ks);
		}
		request.setSession(session);
		return request;
	}

	public static String run(TagSupport tag, int mode, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);
		tag.setPageContext(pageContext);
		if (tag instanceof BaseTag) {
			((BaseTag) tag).setMode(mode);
		}
		tag.doStartTag();
		tag.doEndTag();
		pageContext.getOut().flush();
		String redirect = response.getRedirectedUrl();
		return response.getContentAsString() + (redirect == null ? "" : "REDIRECT:" + redirect);
	}
}
