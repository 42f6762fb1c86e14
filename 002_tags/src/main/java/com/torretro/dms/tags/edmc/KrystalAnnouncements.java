/*
 * Renders announcement pages as HTML from a JSP tag, choosing an action by the inherited mode:
 * list unexpired announcements, show a blank form, insert, show an edit form, update, delete, or
 * view one item. doStartTag takes the KrystalSession from the HTTP session before dispatching, and
 * every action uses it for the current user and to record caught exceptions. Edit, update and
 * delete, and the edit and delete links in the list, are open only to the announcement's creator
 * or an admin user. The forms post txtTitle, txtDetails and txtExpiryDate, the parameters that
 * insert and update read.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.Announcement;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.AnnouncementDAO;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;
import com.torretro.dms.util.StringHelper;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public class KrystalAnnouncements extends BaseTag implements KrystalObjectTag {
	/**
	 * Assigned in doStartTag before action runs. Both the normal path and the catch block of each
	 * action dereference it, so no action can run before that assignment.
	 */
	private KrystalSession krystalSession = null;

	/**
	 * Replaces the five HTML-significant characters with entities, so text can sit in element
	 * content or in single- or double-quoted attributes. For example, a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;. Null comes back as null, and string concatenation then prints it as the
	 * text null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the JSP continue after the tag.
		return EVAL_PAGE;
	}

	public int doStartTag() throws JspException {
		// Called before session is read on the next line and before any action writes to out.
		init(pageContext);
		krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
		action();
		// SKIP_BODY because all output comes from the action, so the tag body is never evaluated.
		return SKIP_BODY;
	}

	public void action() {
		// Values 1 to 6 pick list, add, insert, edit, update and delete. Any other value,
		// including 0, falls through to view.
		switch (this.mode) {
		case 1:
			list();
			break;
		case 2:
			add();
			break;
		case 3:
			insert();
			break;
		case 4:
			edit();
			break;
		case 5:
			update();
			break;
		case 6:
			delete();
			break;
		default:
			view();
		}
	}

	/**
	 * Writes an empty form without reading the request or the store, so only a failed write to out
	 * can reach the catch.
	 */
	public void add() {
		try {
			out.println("<table class=\"datatable\">");
			out.println("<th colspan=\"2\">Please enter details below.</th>");
			out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out.println(
					"<tr><td>Announcement title <font color=\"red\">*</font></td><td><input type=\"text\" size=\"100\" maxlength=\"250\" name=\"txtTitle\"></td></tr>");
			out.println(
					"<tr><td>Announcement details <font color=\"red\">*</font></td><td><textarea name=\"txtDetails\" style=\"width:520px;\"></textarea></td></tr>");
			// The keypress and paste handlers return false, so the expiry field can be filled only
			// through displayDatePicker in the browser.
			out.println(
					"<tr><td>Announcement Expiry date <font color=\"red\">*</font></td><td><input type=\"text\" size=\"10\" maxlength=\"10\" name=\"txtExpiryDate\" onkeypress=\"return false;\" onpaste=\"return false;\">");
			out.println(
					" <a href=\"#\"onClick=\"displayDatePicker('txtExpiryDate', false,true);\" title=\"Calendar\" onmouseover=\"self.status='Calendar';return true;\" onmouseout=\"self.status=''; return true;\"><img src=\"/images/cal.gif\" hspace=\"2\" vspace=\"2\" border=\"0\" align=\"absmiddle\" alt=\"View Calendar\" height=\"16\" width=\"16\" /></a></td></tr>");
			out.println(
					"<th colspan=\"2\" style=\"text-align:center\"><input type=\"submit\" name=\"btnSubmit\" class=\"inputctl\" value=\"Save\">&nbsp;");
			out.println("<input type=\"reset\" class=\"inputctl\" value=\"Reset\"></th>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in add Announcement ", e);
			e.printStackTrace();
		}
	}

	public void delete() {
		try {
			// The table is opened before anything that can throw, so the catch block only appends
			// its error row and closes it.
			out.println("<table class=\"datatable\">");
			String announcementId = request.getParameter("announcementId");
			// A missing announcementId becomes 0 and is passed to the lookup unchanged. A
			// non-numeric value throws NumberFormatException, which the catch reports as a missing
			// announcement.
			int id = announcementId != null ? Integer.parseInt(announcementId) : 0;
			Announcement announcement = AnnouncementDAO.getInstance().readAnnouncementById(id);
			// This ownership rule is shared with edit, update and list: the stored createdBy must
			// equal the session user name, or the user must be an admin. If the lookup returns
			// null, this call throws and the catch prints the does-not-exist message.
			if(announcement.getCreatedBy().equals(krystalSession.getKrystalUser().getUserName())
					|| krystalSession.getKrystalUser().isAdmin()) {
				AnnouncementDAO.getInstance().deleteAnnouncement(id);
				// The title comes from the record read before the delete, so the confirmation can
				// still name it.
				out.println("<tr><td>Announcement <B> " + escapeHtml(announcement.getTitle()) + "</B> deleted successfully. ");
			} else {
				out.println(
						"<tr><td><b>You are not authorized to delete this item.</b> ");
			}
			
			out.println("<a href=\"/announcements.jsp\">Click here to continue.</a></td></tr>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in deleting announcements", e);
			try {
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Delete failed. </b>Announcement does not exist.<a href=\"./announcements.jsp\"> Click here to delete more.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	public void edit() {
		try {
			int announcementId = request.getParameter("announcementId") != null
					? Integer.parseInt(request.getParameter("announcementId"))
					: 0;
			Announcement announcement = AnnouncementDAO.getInstance().readAnnouncementById(announcementId);
			String dateED = announcement.getExpiryDate();
			// Expects the stored expiry date to hold a four-digit year at positions 0-3, the month
			// at 5-6 and the day at 8-9, and reorders them as MM/DD/YYYY for the input. A value
			// shorter than ten characters throws StringIndexOutOfBoundsException, which the catch
			// reports as a failed update.
			String dateY = dateED.substring(0, 4);
			String dateM = dateED.substring(5, 7);
			String dateD = dateED.substring(8, 10);
			String formattedDate = dateM + "/" + dateD + "/" + dateY;
			// The table is opened only after the date has been parsed, because the catch block
			// opens its own table.
			out.println("<table class=\"datatable\">");
			if(announcement.getCreatedBy().equals(krystalSession.getKrystalUser().getUserName())
					|| krystalSession.getKrystalUser().isAdmin()) {
				out.println("<th colspan=\"2\">Please enter details below.</th>");
				out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
				out.println(
						"<tr><td>Announcement title <font color=\"red\">*</font></td><td><input type=\"text\" size=\"100\" maxlength=\"250\" name=\"txtTitle\" value=\""
								+ escapeHtml(announcement.getTitle()) + "\"></td></tr>");
				out.println("<tr><td>Announcement details <font color=\"red\">*</font></td>"
						+ "<td><textarea name=\"txtDetails\" style=\"width:520px;\">" + escapeHtml(announcement.getDetails())
						+ "</textarea></td></tr>");
				out.println(
						"<tr><td>Announcement Expiry date <font color=\"red\">*</font></td><td><input type=\"text\" size=\"10\" maxlength=\"10\" name=\"txtExpiryDate\" value=\""
								+ formattedDate + "\" onkeypress=\"return false;\" onpaste=\"return false;\">");
				out.println(
						" <a href=\"#\"onClick=\"displayDatePicker('txtExpiryDate', false ,true);\" title=\"Calendar\" onmouseover=\"self.status='Calendar';return true;\" onmouseout=\"self.status=''; return true;\"><img src=\"/images/cal.gif\" hspace=\"2\" vspace=\"2\" border=\"0\" align=\"absmiddle\" alt=\"View Calendar\" height=\"16\" width=\"16\" /></a></td></tr>");
				// The hidden announcementId carries the record id to update, which reads the same
				// parameter name.
				out.println("<input type=\"hidden\" name=\"announcementId\" value=\"" + announcement.getId() + "\">");
				out.println(
						"<th colspan=\"2\" style=\"text-align:center\"><input type=\"submit\" name=\"btnSubmit\" class=\"inputctl\" value=\"Update\">&nbsp;<input type=\"reset\" class=\"inputctl\"></th>");
			} else {
				out.println(
						"<tr><td><b>You are not authorized to edit this item.</b> <a href=\"/announcements.jsp\">Click here to continue.</a></td></tr>");
			}
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in editing Announcement", e);
			try {
				out.println("<table class=\"datatable\">");
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Update failed. </b>Announcement does not exist.<a href=\"./announcements.jsp\"> Click here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	public void insert() {
		try {
			// Missing parameters become empty strings, and the values are stored as received.
			String title = request.getParameter("txtTitle") != null ? request.getParameter("txtTitle") : "";
			String details = request.getParameter("txtDetails") != null ? request.getParameter("txtDetails") : "";
			String expiryDate = request.getParameter("txtExpiryDate") != null ? request.getParameter("txtExpiryDate")
					: "";
			Announcement announcement = new Announcement();
			announcement.setTitle(title);
			announcement.setDetails(details);
			announcement.setExpiryDate(expiryDate);
			// createdBy is the session user name, the value that list, edit, update and delete
			// later compare for ownership.
			announcement.setCreatedBy(krystalSession.getKrystalUser().getUserName());
			AnnouncementDAO.getInstance().addAnnouncement(announcement);
			out.println("<table class=\"datatable\"><tr><td>Announcement <B>" + escapeHtml(title) + "</B> added successfullly. ");
			out.println("<a href=\"/announcements.jsp\">Click here to continue.</a></td></tr></table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in inserting Announcement", e);
			e.printStackTrace();
		}
	}

	public void list() {
		try {
			// The filter keeps announcements whose EXPIRES value compares greater than the current
			// date string, newest id first. It is passed to readAnnouncements as a condition and
			// ordering clause.
			String expiryDate = StringHelper.getCurrentDateString();
			ArrayList<Announcement> announcementList = AnnouncementDAO.getInstance()
					.readAnnouncements(" EXPIRES > '" + expiryDate + "' ORDER BY ID DESC");
			out.println("<table class=\"datatable\">");
			// A non-empty list gets the add link both above and below it. An empty list gets a
			// single inline add link instead.
			if (announcementList.size() > 0) {
				out.println(
						"<tr><th style='text-align:right'><a href=\"/newAnnouncement.jsp\">Add an announcement</a></th></tr>");
				for (Announcement announcement : announcementList) {
					out.println("<tr><td>");
					out.println(
							"<a href=\"/viewAnnouncement.jsp?id=" + announcement.getId() + "\"><b>" + escapeHtml(announcement.getTitle()) + "</b></a><br>");
					out.println(escapeHtml(announcement.getDetails()));
					// Edit and delete links appear only on rows the current user may change, by
					// the same rule that edit, update and delete enforce.
					if(announcement.getCreatedBy().equals(krystalSession.getKrystalUser().getUserName())
							|| krystalSession.getKrystalUser().isAdmin()) {
						out.println("<br><br><div align=\"right\">");
						out.println("<a href=\"/editAnnouncement.jsp?announcementId=" + announcement.getId()
								+ "\">Edit announcement</a> |");
						// confirmDelete runs in the browser, and a false return cancels the link
						// navigation.
						out.println("<a onClick=\"return confirmDelete();\" href=\"/deleteAnnouncement.jsp?announcementId="
								+ announcement.getId() + "\">Delete announcement</a>");
						out.println("</div>");
					}
					out.println("</td></tr>");
				}
				out.println(
						"<tr><th style='text-align:right'><a href=\"/newAnnouncement.jsp\">Add an announcement</a></th></tr>");
			} else {
				out.println(
						"<tr><td>No announcement found.<a href=\"/newAnnouncement.jsp\">Click here to add new.</a> </td></tr>");
			}
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in lisitng Announcement", e);
			e.printStackTrace();
		}
	}

	public void update() {
		try {
			int announcementId = request.getParameter("announcementId") != null
					? Integer.parseInt(request.getParameter("announcementId"))
					: 0;
			// The stored record is read first, so the ownership check uses its createdBy rather
			// than anything submitted. The id handed to updateAnnouncement also comes from that
			// record.
			Announcement announcement = AnnouncementDAO.getInstance().readAnnouncementById(announcementId);
			String title = request.getParameter("txtTitle") != null ? request.getParameter("txtTitle") : "";
			String details = request.getParameter("txtDetails") != null ? request.getParameter("txtDetails") : "";
			String expiryDate = request.getParameter("txtExpiryDate") != null ? request.getParameter("txtExpiryDate")
					: "";
			out.println("<table class=\"datatable\">");
			if(announcement.getCreatedBy().equals(krystalSession.getKrystalUser().getUserName())
					|| krystalSession.getKrystalUser().isAdmin()) {
				announcement.setTitle(title);
				announcement.setDetails(details);
				announcement.setExpiryDate(expiryDate);
				AnnouncementDAO.getInstance().updateAnnouncement(announcement);
				out.println("<tr><td>Announcement <b> " + escapeHtml(announcement.getTitle())
						+ "</b> updated successfully. ");
				out.println("<a href=\"/announcements.jsp\">Click here to continue.</a></td></tr>");
			} else {
				out.println(
						"<tr><td><b>You are not authorized to edit this item.</b></td></tr>");
			}
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in updating Announcement", e);
			e.printStackTrace();
		}
	}

	public void view() {
		try {
			// view reads the id parameter rather than announcementId, matching the view links that
			// list writes.
			int announcementId = request.getParameter("id") != null
					? Integer.parseInt(request.getParameter("id"))
					: 0;
			Announcement announcement = AnnouncementDAO.getInstance().readAnnouncementById(announcementId);
			out.println("<table class=\"datatable\">");
		
			out.println("<th>" + escapeHtml(announcement.getTitle()) + "</th>");
			out.println("<tr><td>" + escapeHtml(announcement.getDetails()) + "<p>");
			// The creator's user record is looked up only to show the real name beside the
			// creation time, formatted as MM/dd/yy HH:mm.
			User user = UserDAO.getInstance().readUserByName(announcement.getCreatedBy()); 
			out.println("[<b>" + escapeHtml(user.getRealName()) + " - ");
			out.println(StringHelper.formatDate(announcement.getCreated(), "MM/dd/yy HH:mm") + "]</b>");
			out.println("</td></tr>");
			out.println("</table>");
			user = null;
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in editing Announcement", e);
			// Any failure here, such as a missing announcement or creator record, appends a
			// does-not-exist message in a new table after whatever was already written.
			try {
				out.println("<table class=\"datatable\">");
				out.println("<tr><td>");
				out.println(
						"Announcement does not exist.<a href=\"./announcements.jsp\"> Click here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}
}
