/*
 * Renders the group screens of a control panel as a JSP tag. doStartTag reads the session object
 * from the HTTP session, then action picks one of six handlers by getMode(): list, add form,
 * insert, edit form, update or delete, each going through the GroupDAO singleton. Every handler
 * writes HTML straight to out and hands any exception to the session's exception handler, so a
 * failure produces partial or error markup instead of breaking the page. Group text is passed
 * through escapeHtml before output, and krystalSession must be set before action runs because
 * every handler's catch uses it.
 */
package com.torretro.dms.tags.cpanel;

import com.torretro.dms.data.Group;
import com.torretro.dms.dataaccess.GroupDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
 * 
 * Krystal Groups Actions
 * 
 *
 */
public class KrystalGroups extends BaseTag implements KrystalObjectTag {
	/**
	 * Set again on each doStartTag from the KRYSTAL_SESSION session attribute; it stays null until
	 * then.
	 */
	private KrystalSession krystalSession = null;

	@Override
	public int doStartTag() throws JspException {
		// init runs before session is read and before any handler writes to out.
		init(pageContext);
		krystalSession = (KrystalSession) session
				.getAttribute("KRYSTAL_SESSION");
		action();
		// The tag body is never evaluated; all output comes from action.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	/**
	 * Replaces the five HTML-special characters with entities, for example A<B & "C" becomes
	 * A&lt;B &amp; &quot;C&quot;. A null input returns null, which string concatenation then
	 * writes as the text null. Because & is escaped as well, text that is already an entity such
	 * as &amp; becomes &amp;amp;.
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
	
	@Override
	public void list() {
		try {
			out.println("<table class=\"datatable\">");			
			out.println("<th style=\"text-align:center;\">&nbsp;</th>");
			out.println("<th style=\"text-align:center;\">Group name</th>");
			out.println("<th style=\"text-align:center;\">Group description</th>");
			out.println("<th style=\"text-align:center;\">Group email</th>");
			int groupRecordsCount = 0;
			ArrayList<Group> groupList = GroupDAO.getInstance().readGroups("");
			groupRecordsCount = groupList.size();
			int counter = 0;
			int totalGroups = 0;
			// Page size taken from the user's hitlist preference. A value that is not numeric
			// throws NumberFormatException, which the catch below handles.
			int count = Integer
					.parseInt(krystalSession.getKrystalUser().getUserPreferences()
							.getHitlistSize());
			// Page index starts at zero, and a missing page parameter means the first page.
			int page = request.getParameter("page") == null ? 0 : Integer
					.parseInt(request.getParameter("page"));
			for (Group group : groupList) {
				// counter stops at count*(page+1), so every later group is skipped. With count 10
				// and page 2, counter reaches 30 and rows 21 to 30 are printed. totalGroups
				// therefore counts all rows up to the end of this page, not only the rows on it.
				if (counter < count + count * page) {
					totalGroups++;
					counter++;
				} else {
					continue;
				}
				// only rows belonging to the requested page are rendered
				if (counter > count * page) {
					out.println("<tr >");
					out.println("<td  style=\"text-align:center;\">");
					short groupId = group.getGroupId();
					// A group with id 1 or lower gets no checkbox, so it can never be submitted
					// for deletion.
					if (group.getGroupId() > 1) {
					out.println("<input type=\"checkbox\" name=\"groupid\" value=\""
							+ groupId + "\">");
					}else{
						out.println("&nbsp;");
					}
					out.print("</td>"); 
					out.println("<td> <a href=\"editGroup.jsp?groupId=" + groupId
							+ "\" >" + escapeHtml(group.getGroupName()) + "</a></td>");
					out.println("<td> <a href=\"editGroup.jsp?groupId=" + groupId
							+ "\" >" + escapeHtml(group.getGroupDescription()) + "</a></td>");
					out.println("<td> <a href=\"editGroup.jsp?groupId=" + groupId
							+ "\">" + escapeHtml(group.getGroupEmail()) + "</a></td>");
					out.println("</tr>");
				}
			}
			out.println("<th colspan=\"4\" style=\"text-align:center;\">");
			// The Delete button appears only when at least two rows were counted through the
			// current page.
			if (totalGroups >=2) {
				out.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Delete\" class=\"inputctl\">");
			}
			out.println("<input type=\"button\" value=\"New...\" onClick=\"javascript:window.location.href='newGroup.jsp'\" class=\"inputctl\">");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
			// Pagination uses the full record count rather than totalGroups.
			showPagination(groupRecordsCount, "groups.jsp?", page, count);
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException(
					"Error in reading Groups", e);
			e.printStackTrace();
		}
	}

	@Override
	public void add() {
		try {
			out.println("<table class=\"datatable\">");
			out.println("<th  colspan=\"2\"><b>Please enter details below.</b></th>");
			out.println("<tr> <td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out.println("<tr>"); out.println("<td>Group name <font color=\"red\">*</font></td>");
			out.println("<td>");
			out.println("<input type=\"text\" name=\"txtGroupName\" size=\"40\"  >");
			out.println("</td>");
			out.println("</tr>");
			out.println("<tr>");
				out.println("<td>Group description <font color=\"red\">*</font></td>");
				out.println("<td><input type=\"text\" name=\"txtGroupDesc\"  size=\"40\" maxlength=\"49\">\t</td>");
				out.println("</tr>");
			out.println("<tr>");
				out.println("<td>Group email <font color=\"red\">*</font></td>");
				out.println("<td><input type=\"text\" name=\"txtGroupEmail\" size=\"40\"  value=\"\" \t>\t</td>");
			out.println("</tr>");
			out.println("<th style=\"text-align:center;\" colspan=\"2\" >");
			out.println("<input type=\"submit\" name=\"btnSubmit\"  value=\"Save\" class=\"inputctl\">");
			out.println("<input type=\"reset\" value=\"Reset\" class=\"inputctl\">");
			out.println("</th>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException(
					"Error in adding Group", e);
			e.printStackTrace();
		}
	}

	@Override
	public void insert() {
		try {
			// The name is upper-cased before both the existence check and the save, so names
			// differing only in case count as duplicates. A missing parameter throws here and is
			// reported by the catch.
			String groupName = request.getParameter("txtGroupName").toUpperCase();
			String groupDescription = request.getParameter("txtGroupDesc");
			String groupEmail = request.getParameter("txtGroupEmail");
			boolean groupExist = GroupDAO.getInstance().validateGroup(groupName.toUpperCase());
			out.println("<table class=\"datatable\" width=\"100%\" cellspacing=\"1\" cellpadding=\"2\" border=\"0\">");
			out.println("");
			// The group is saved only when validateGroup reports that the name is not taken.
			// Otherwise the failure row is written and nothing is stored.
			if (!groupExist) {
				Group group = new Group();
				group.setGroupName(groupName);
				group.setGroupDescription(groupDescription);
				group.setGroupEmail(groupEmail);
				GroupDAO.getInstance().addGroup(group);
					out.println("<tr>");
					out.println("<td> Group <B> " + escapeHtml(groupName) + "</B> added successfully. ");
					out.println("<a href=\"newGroup.jsp\" >Click here to add more. </a>");
					out.println("</td></tr>");
			} else {
				out.println("<tr>");
				out.println("<td><b style=\"color:red\">Addition failed. </b>  Group " + escapeHtml(groupName) + " already exists.");
				out.println("<a href=\"./newGroup.jsp\"> Click here to try again. </a>");
				out.println("</td></th>");
			}
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException(
					"Error in inserting Group", e);
			e.printStackTrace();
		}

	}

	@Override
	public void edit() {
		try {
			Group group ;
			// A missing or non-numeric groupId throws here, which goes straight to the catch and
			// its "Group does not exist" table.
			short groupId = Short.parseShort(request.getParameter("groupId"));
			// This flag is switched on only around the read below. If the read fails, the catch
			// switches it off again.
			GroupDAO.getInstance().setReadCompleteObject(true);
			out.println("<table class=\"datatable\" width=\"100%\" cellspacing=\"1\" cellpadding=\"2\" border=\"0\">");
			out.println("<th   colspan=\"2\"><b>Please enter details below.</b></th>");
			out.println("<tr> <td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");

				// If this read fails, the table header is already written, so the error table from
				// the catch follows it.
				group = GroupDAO.getInstance().readGroupById(groupId);
				out.println("<tr> <td  > Group name</td>");
				out.println("<td ><b>" + escapeHtml(group.getGroupName()) + "</b> </td></tr>");
				out.println("<tr>\t<td  >Group description <font color=\"red\">*</font></td>");
				out.println("<td ><input type=\"text\" name=\"txtGroupDesc\"  size=\"40\" maxlength=\"49\" value=\"" + escapeHtml(group.getGroupDescription()) + "\"></td> </tr>");
				out.println("<tr> <td  >Group email <font color=\"red\">*</font></td> <td> <input type=\"text\" name=\"txtGroupEmail\" size=\"40\"  value=\"" + escapeHtml(group.getGroupEmail()) + "\" >\t</td></tr>");
				out.println("<input type=\"hidden\" name=\"groupid\" value=\"" + groupId + "\">");
				out.println("<th style=\"text-align:center;\" colspan=\"2\" >");
				out.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Update\" class=\"inputctl\">");
				out.println("<input type=\"reset\" value=\"Reset\" class=\"inputctl\"></th>");
			out.println("</table>");
			// Turned off on success as well as in the catch, so the flag never stays on after this
			// method.
			GroupDAO.getInstance().setReadCompleteObject(false);			
		} catch (Exception e) {
			GroupDAO.getInstance().setReadCompleteObject(false);
			krystalSession.getExceptionHandler().addException(
					"Error in retrieving Group", e);
			try {
				out.println("<table class=\"datatable\">");
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Update failed. </b>Group does not exist.<a href=\"./groups.jsp\"> Click here to edit.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	@Override
	public void update() {
		try {
			short groupId = Short.parseShort(request
					.getParameter("groupid"));
			String groupDescription = request.getParameter("txtGroupDesc");
			String groupEmail = request.getParameter("txtGroupEmail");
			// The flag is on only for this single read. The full record is loaded so that
			// updateGroup receives the unchanged name along with the new description and email.
			GroupDAO.getInstance().setReadCompleteObject(true);
			Group group = GroupDAO.getInstance().readGroupById(groupId);
			GroupDAO.getInstance().setReadCompleteObject(false);
			group.setGroupDescription(groupDescription);
			group.setGroupEmail(groupEmail);
			GroupDAO.getInstance().updateGroup(group);
			out.println("<table class=\"datatable\">");
			out.println("<tr>");
			out.println("<td> Group <B> " + escapeHtml(group.getGroupName())
					+ "</B> updated successfully.");
			out.println("<a href=\"./groups.jsp\" > Click here to edit more.</a>");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
		} catch (Exception e) {
			GroupDAO.getInstance().setReadCompleteObject(false);
			krystalSession.getExceptionHandler().addException(
					"Error in updating Group", e);
			e.printStackTrace();
		}
	}

	@Override
	public void delete() {
		try {
			Group group;
			// Holds the ids of the ticked checkboxes from the list screen, and at least one must
			// be present for the loop to run.
			String [] groupIds = request.getParameterValues("groupid");
			out.println("<table class=\"datatable\" width=\"100%\" cellspacing=\"1\" cellpadding=\"2\" border=\"0\">");
			for (int i = 0 ; i < groupIds.length; i++) {
				short groupId = Short.parseShort(groupIds[i]);
				// The group is read before the id check so that its name is available for the
				// result messages.
				group = GroupDAO.getInstance().readGroupById(groupId);
				// Id 1 is refused here as well as being given no checkbox in list, so the
				// Administrators group survives even a hand-built request.
				if (groupId==1){
					out.println("<tr><td style=\"text-align:center;color:red\">");
					out.println("Administrators group cannot be deleted.");
					out.println("</td></tr>");				
				}else{
				// A group that still has users assigned is left in place and reported, and the
				// loop goes on to the next id.
				if (GroupDAO.getInstance().isGroupAssignedUser(groupId)) {
					out.println("<tr> <td><b style=\"color:red\">Delete failed. </b> Group <B>"
							+ escapeHtml(group.getGroupName())
							+ "</B> has users who are part of this group.</td> \t</tr>");
				} else {
					GroupDAO.getInstance().deleteGroup(groupId);
					out.println("<tr><td>Group <B>" + escapeHtml(group.getGroupName())
							+ "</B> deleted successfully. </td> </tr> ");
				}}
			}
			out.println("<tr >");
				out.println("<td>");
					out.println("<a href=\"./groups.jsp\" style=\"text-align:center;\" >Click here to continue.</a>");
				out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException(
					"Error in deleting users", e);
			try {
				// These rows close the table opened above. Rows already written for earlier ids
				// stay in the output, so the page shows partial results followed by this message.
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Delete failed. </b>Group does not exist.<a href=\"./groups.jsp\"> Click here to delete more.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	@Override
	public void action() {
		// Mode 1 lists, 2 shows the add form, 3 inserts, 4 shows the edit form, 5 updates and 6
		// deletes. Any other mode writes nothing.
		switch (getMode()) {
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
