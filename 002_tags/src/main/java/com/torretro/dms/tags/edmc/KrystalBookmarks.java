/*
 * Renders the current user's bookmark pages from a JSP tag, dispatching on the inherited mode to
 * list, add form, insert, rename form, rename or delete. The list writes checkboxes named
 * bookmarkId, the multi-valued parameter that delete reads. The add form carries objId, revId and
 * target forward as hidden fields for insert, and the rename form carries bookmarkId for update.
 * Bookmarks are read by the user name in the KrystalSession stored in the HTTP session. Update and
 * delete act only on bookmarks whose stored user name matches that name, and no admin override
 * exists.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.Bookmark;
import com.torretro.dms.dataaccess.BookmarkDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public class KrystalBookmarks extends BaseTag implements KrystalObjectTag {
	/**
	 * Must be set before action runs, because both the work and the error handling in each method
	 * dereference it.
	 */
	private KrystalSession krystalSession = null;

	/**
	 * Uses the same entity mapping as the announcements tag, so names and forwarded parameters can
	 * sit in text or quoted attributes. Null returns null.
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

	/**
	 * Follows the same sequence as the announcements tag: init, fetch the session object, run the
	 * action, then skip the body.
	 */
	public int doStartTag() throws JspException {
		init(pageContext);
		krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
		action();
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public void list() {
		try {
			out.println("<table class=\"datatable\">");
			// Bookmarks are read by the session user name.
			ArrayList<Bookmark> bookmarks = BookmarkDAO.getInstance().readBookmarkByUser(krystalSession.getKrystalUser().getUserName());
			if (bookmarks.size() > 0) {
				out.println("<th style=\"text-align=center;\" width=\"2%\">&nbsp;</th>");
				out.println("<th style=\"text-align=center;\" width=\"2%\">&nbsp;</th>");
				out.println("<th class=\"columntitle\" >Bookmark name</th>");
				out.println("<th class=\"columntitle\" align=\"center\">Action</th>");
				for (Bookmark bookmark : bookmarks) {
					int bookmarkId = bookmark.getBookmarkId();
					String bookmarkName = bookmark.getBookmarkName();
					out.println("<tr >\n");
					// The checkboxes share the name bookmarkId, so delete receives every checked
					// id through getParameterValues.
					out.println("<td style=\"text-align=center;\"><input type=\"checkbox\" name=\"bookmarkId\" value=\""
							+ bookmarkId + "\"></td>\n");
					out.println(
							"<td style=\"text-align=center;\"><img src=\"./images/bookmarks.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></td>\n");
					out.println("<td>" + escapeHtml(bookmarkName) + "</td>\n");
					// The rename link passes the int id to the page's renameBookmark script, so
					// nothing inside the quoted argument needs escaping.
					out.println("<td><a href=\"#\" "
							+ "onClick='renameBookmark(\"" + bookmarkId + "\")' "
							+ "onmouseover=\"self.status='Rename bookmark';return true;\" "
							+ "onmouseout=\"self.status=''; return true;\" >Rename</a></td>\n");
					out.println("</tr>\n");
				}
				out.println(
						"<th  style=\"text-align=center;\" colspan=\"4\">\n");
				out.println(
						"<input class=\"inputctl\" name=\"btnSubmit\" type=\"submit\"  value=\"Delete\" >&nbsp;\n");
				out.println(
						"<input class=\"inputctl\"  type=\"reset\"  value=\"Reset\" ></th>\n");
			} else {
				out.println("<tr><td>No bookmark found.</td></tr>");
			}
			out.println("</table>\n");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in reading Book Marks", e);
			e.printStackTrace();
		}
	}

	public void add() {
		try {
			out.println("<table class=\"datatable\" style=\"width:360px\">");
			out.println("<th class=\"columntitle\" colspan=\"2\" >Bookmark Details</th>\n");
			out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out.println("<tr>");
			out.println("<td>Bookmark name <font color=\"red\">*</font></td>");
			out.println("<td><input type=\"text\" size=\"20\" name=\"bookmarkName\"></td>");
			out.println("</tr>");
			// objId, revId and target are copied from the incoming request into hidden fields for
			// insert. A missing parameter is written as the text null, because escapeHtml returns
			// null and concatenation prints it.
			out.println("<input type=\"hidden\" name=\"objId\" value=\"" + escapeHtml(request.getParameter("objId")) + "\">");
			out.println("<input type=\"hidden\" name=\"revId\" value=\"" + escapeHtml(request.getParameter("revId")) + "\">");
			out.println("<input type=\"hidden\" name=\"target\" value=\"" + escapeHtml(request.getParameter("target")) + "\">");
			out.println("<th colspan=\"2\" style=\"text-align:center;\">");
			out.println(
					"<input class=\"inputctl\" name=\"btnSubmit\" type=\"submit\"  value=\"Save\" >&nbsp;");

			out.println("</th>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in add Book Mark", e);
			e.printStackTrace();
		}
	}

	public void insert() {
		try {
			String objId = request.getParameter("objId");
			String revId = request.getParameter("revId");
			String bookmarkName = request.getParameter("bookmarkName");
			Bookmark bookmark = new Bookmark();
			// objId must be numeric: a missing or non-numeric value throws NumberFormatException
			// before anything is stored. revId is kept as a string.
			bookmark.setDocumentId(Integer.parseInt(objId));
			bookmark.setRevisionId(revId);
			bookmark.setBookmarkName(bookmarkName);
			bookmark.setUserName(krystalSession.getKrystalUser().getUserName());
			BookmarkDAO.getInstance().addBookmark(bookmark);
			out.println("<table class=\"datatable\" style=\"width:360px\">");
			out.println("<tr>");
			out.println("<td style=\"text-align:center;\">");
			// On success only a Close link is shown, which calls the page's winclose script.
			out.println("<a href=\"javascript:winclose()\"><b>Close</b></a>");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in inserting bookmark", e);
			e.printStackTrace();
		}
	}

	public void edit() {
		try {
			// A missing or non-numeric bookmarkId throws NumberFormatException, and the catch
			// records it without writing any page output.
			int bookmarkId = Integer.parseInt(request.getParameter("bookmarkId"));
			Bookmark bookmark = BookmarkDAO.getInstance().readBookmarkById(bookmarkId);
			out.println("<table class=\"datatable\" style=\"width:360px\">");
			out.println("<th class=\"columntitle\" colspan=\"2\" >Bookmark Details</th>\n");
			out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out.println("<tr>");
			out.println("<td>Bookmark name</td>");
			out.println("<td><b> " + escapeHtml(bookmark.getBookmarkName()) + "</b></td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>New name for bookmark <font color=\"red\">*</font></td>");
			out.println("<td>");
			out.println("<input  type=\"text\" size=\"25\" name=\"bookmarkName\"></td>");
			out.println("</tr>");
			// Carries the id to update, which reads the bookmark again by that id.
			out.println("<input type=\"hidden\" name=\"bookmarkId\" value=\"" + bookmarkId + "\">");

			out.println("<th style=\"text-align=center;\" colspan=\"2\" >");
			out.println(
					"<input class=\"inputctl\" name=\"btnSubmit\" type=\"submit\"  value=\"Submit\" > &nbsp;");
			out.println("</th>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in editing bookmarks", e);
			e.printStackTrace();
		}
	}

	public void update() {
		try {
			Bookmark bookmark = null;
			int bookmarkId = Integer.parseInt(request.getParameter("bookmarkId"));
			bookmark = BookmarkDAO.getInstance().readBookmarkById(bookmarkId);
			// Only the owner may rename. A mismatch between the stored and session user names
			// writes a refusal and returns without updating.
			if (!bookmark.getUserName().equals(krystalSession.getKrystalUser().getUserName())) {
				out.println("<table class=\"datatable\" style=\"width:360px\"><tr><td><b>You are not authorized to edit this item.</b></td></tr></table>");
				return;
			}
			// The new name is stored as submitted, and a missing bookmarkName parameter sets the
			// name to null.
			bookmark.setBookmarkName(request.getParameter("bookmarkName"));
			BookmarkDAO.getInstance().updateBookmark(bookmark);
			out.println("<table class=\"datatable\" style=\"width:360px\">");
			out.println("<tr>");
			out.println("<td style=\"text-align=center;\">");
			out.println("<a href=\"javascript:winclose()\"><b>Close</b></a>");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in updating bookmark", e);
			e.printStackTrace();
		}
	}

	public void delete() {
		try {
			// With no boxes checked the array is empty, so only an empty table is written.
			String[] bookmarkIds = (request.getParameterValues("bookmarkId") != null) ? request.getParameterValues("bookmarkId") : new String[0];
			out.println("<table class=\"datatable\">");
			// Ids are handled one at a time in submitted order. A bookmark owned by someone else
			// only adds a refusal row. A bad id or failed lookup throws out of the loop, which
			// keeps earlier deletions and skips the remaining ids.
			for (int i = 0; i < bookmarkIds.length; i++) {
				int bookmarkId = Integer.parseInt(bookmarkIds[i]);
				Bookmark bookmark = BookmarkDAO.getInstance().readBookmarkById(bookmarkId);
				if (!bookmark.getUserName().equals(krystalSession.getKrystalUser().getUserName())) {
					out.println("\t<tr><td><b>You are not authorized to delete this item.</b></td></tr>");
					continue;
				}
				// The name is read before the delete so the confirmation row can still show it.
				String bookmarkName = bookmark.getBookmarkName();
				BookmarkDAO.getInstance().deleteBookmark(bookmarkId);
				out.println("\t<tr>");
				out.println(
						"\t<td>Bookmark <b>" + escapeHtml(bookmarkName) + "</b> deleted successfully.<a href=\"workspace.jsp\"> Click here to continue</a></td>");
				out.println("\t</tr>");
			}
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in deleting bookmarks", e);
			try {
				// The table opened before the loop is still open, so the catch appends an error
				// row and closes it.
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Delete failed. </b>Bookmark does not exist.<a href=\"./workspace.jsp\"> Click here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	public void action() {
		// Values 1 to 6 pick list, add, insert, edit, update and delete. There is no default
		// branch, so any other mode writes nothing.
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
		}
	}
}
