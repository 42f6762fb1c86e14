/*
 * Renders the discussion pages as HTML: the list, the add and edit forms, the insert, update and
 * delete results, and a single discussion with its postings. doStartTag takes the KrystalSession
 * from the HTTP session, then action() calls one handler chosen by mode, and that handler writes
 * markup straight to out. The handlers read request parameters and read or write through the DAO
 * singletons. Insert, edit, update and delete use the current user from the KrystalSession, and
 * edit, update and delete allow changes only to the owner or an admin. Failures go to the
 * session's exception handler, and user text passes through escapeHtml before output.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.Discussion;
import com.torretro.dms.data.Posting;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.DiscussionDAO;
import com.torretro.dms.dataaccess.PostingDAO;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;
import com.torretro.dms.util.StringHelper;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
 * Keeps the session between doStartTag and the handler it calls; mode, request, out, session and
 * pageContext are inherited.
 */
public class KrystalDiscussions extends BaseTag implements KrystalObjectTag {
	/**
	 * Set again on each doStartTag from the "KRYSTAL_SESSION" session attribute; the handlers read
	 * the current user and the exception handler from it.
	 */
	private KrystalSession krystalSession = null;
	
	public KrystalDiscussions() {
		super();
	}

	/**
	 * EVAL_PAGE lets the rest of the JSP page go on after this tag.
	 */
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	/**
	 * Calls init with the page context before it uses session, then renders everything through
	 * action(); SKIP_BODY means any body of the tag is never evaluated.
	 */
	public int doStartTag() throws JspException {
		init(pageContext);
		krystalSession= (KrystalSession)session.getAttribute("KRYSTAL_SESSION");
		action();
		return SKIP_BODY;
	}

	/**
	 * Modes 1 to 6 map to list, add, insert, edit, update and delete; every other value, such as 0
	 * or 9, shows a single discussion.
	 */
	public void action() {
		switch (mode) {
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
			break;
		}

	}

	/**
	 * Writes only the input fields and buttons, with no form element; txtTitle and txtDetails are
	 * the names that insert() reads.
	 */
	public void add() {
		try {
			out.println("<table class=\"datatable\">");
			out.println("<th colspan=\"2\">Please enter details below.</th>");
			out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out.println("<tr><td>Discussion title <font color=\"red\">*</font></td>"
					+ "<td><input type=\"text\" size=\"100\" maxlength=\"250\" name=\"txtTitle\"></td></tr>");
			out.println("<tr><td>Discussion details <font color=\"red\">*</font></td>"
					+ "<td><textarea name=\"txtDetails\" style=\"width:520px;\"></textarea></td></tr>");
			
			out.println("<th colspan=\"2\" style=\"text-align:center\"><input type=\"submit\" name=\"btnSubmit\""
					+ "  class=\"inputctl\" value=\"Save\">&nbsp;");
			out.println("<input type=\"reset\" class=\"inputctl\" value=\"Reset\"></th>");				
	

			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in add Discussion ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one discussion by the discussionId parameter, which the POST form written by list()
	 * supplies.
	 */
	public void delete() {
		try {
			out.println("<table class=\"datatable\">");
			String discussionId = request.getParameter("discussionId");
			// A missing id becomes 0; a non-numeric id throws NumberFormatException, which the
			// catch below turns into the "does not exist" message.
			int id = (discussionId != null) ? Integer.parseInt(discussionId) : 0;
			Discussion discussion = DiscussionDAO.getInstance().readDiscussionById(id);
			// && binds tighter than ||, so the request is refused when it is not a POST, or when
			// the user is neither owner nor admin; for example an admin's GET is refused and an
			// admin's POST on another user's item is allowed.
			if (!"POST".equals(request.getMethod()) || !discussion.getOwner().equals(krystalSession.getKrystalUser().getUserName()) && !krystalSession.getKrystalUser().isAdmin()) {
				out.println("<tr><td><b>You are not authorized to delete this item.</b>");
			} else {
				DiscussionDAO.getInstance().deleteDiscussion(id);
				// The title comes from the object read before the delete, so it can still be
				// shown.
				out.println("<tr><td> Discussion <b>" + escapeHtml(discussion.getTitle()) + "</b> deleted successfully. ");
			}
			out.println(" <a href=\"/discussions.jsp\">Click here to continue.</a></td></tr>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in deleting discussion", e);
			try {
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Delete failed. </b>Discussion does not exist.<a href=\"./discussions.jsp\"> Click here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	/**
	 * Writes the edit form pre-filled with the stored values; the hidden discussionId carries the
	 * id to update().
	 */
	public void edit() {
		try {
			int discussionId = (request.getParameter("discussionId") != null) ? Integer.parseInt(request
					.getParameter("discussionId")) : 0;
			Discussion discussion = DiscussionDAO.getInstance().readDiscussionById(discussionId);
			out.println("<table class=\"datatable\">");
			if (!discussion.getOwner().equals(krystalSession.getKrystalUser().getUserName()) && !krystalSession.getKrystalUser().isAdmin()) {
				out.println("<tr><td><b>You are not authorized to edit this item.</b></td></tr>");
			} else {
				out.println("<th colspan=\"2\">Please enter details below.</th>");
				out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
				// Escaping matters here because the title sits inside a double-quoted attribute:
				// a"b is written as a&quot;b.
				out.println("<tr><td>Discussion title <font color=\"red\">*</font></td><td><input type=\"text\" size=\"100\" maxlength=\"250\" name=\"txtTitle\" value=\""+escapeHtml(discussion.getTitle())+"\"></td></tr>");
				out.println("<tr><td>Discussion details <font color=\"red\">*</font></td><td><textarea name=\"txtDetails\" style=\"width:520px;\">"+escapeHtml(discussion.getDetails())+"</textarea></td></tr>");
				out.println("<input type=\"hidden\" name=\"discussionId\" value=\""+discussion.getId()+"\">");
				out.println("<th colspan=\"2\" style=\"text-align:center\"><input type=\"submit\" name=\"btnSubmit\"  class=\"inputctl\" value=\"Update\">&nbsp;<input type=\"reset\" class=\"inputctl\"></th>");
			}
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in editing Discussion", e);
			try {
				out.println("<table class=\"datatable\">");
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Update failed. </b>Discussion does not exist.<a href=\"./discussions.jsp\"> Click"
						+ " here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	/**
	 * Missing fields become empty strings, and the owner is always the current user's name; no id
	 * or creation date is set here.
	 */
	public void insert() {
		try {
			String title = (request.getParameter("txtTitle") != null) ? request.getParameter("txtTitle") : "";
			String details = (request.getParameter("txtDetails") != null) ? request.getParameter("txtDetails") : "";
			Discussion discussion = new Discussion();
			discussion.setTitle(title);
			discussion.setDetails(details);
			discussion.setOwner(krystalSession.getKrystalUser().getUserName());
			DiscussionDAO.getInstance().addDiscussion(discussion);
			// Echoes the raw request title, so it is escaped like stored text.
			out.println("<table class=\"datatable\"><tr><td>Discussion <b>" + escapeHtml(title) + "</b> added successfully. ");
			out.println("<a href=\"/discussions.jsp\">Click here to continue.</a></td></tr></table>");
		} catch (Exception ex) {
			krystalSession.getExceptionHandler()
					.addException("Error in inserting Discussion", ex);
			ex.printStackTrace();
		}
	}

	public void list() {
		try {
			// The read-complete flag is switched on only around this read and off again right
			// after it; the loop below calls getPostings on each discussion.
			DiscussionDAO.getInstance().setReadCompleteObject(true);
			ArrayList<Discussion> discussionList = DiscussionDAO.getInstance().readDiscussions("");
			DiscussionDAO.getInstance().setReadCompleteObject(false);
			out.println("<table class=\"datatable\">");
					// An empty list shows one "add" link instead of the table rows.
					if (discussionList.size() > 0) {

						out.println("<tr><th style='text-align:right'><a href=\"/newDiscussion.jsp\">Add a discussion</a></th></tr>");
						for (Discussion discussion : discussionList) {
							out.println("<tr><td>");
							// The link uses the id parameter that view() reads, and the count is
							// the size of the discussion's postings list.
							out.println("<a href=\"/viewDiscussion.jsp?id="+discussion.getId()+"\"><b>"+escapeHtml(discussion.getTitle())+"</b></a> [" + discussion.getPostings().size() + " Postings]<br>");
							out.println(escapeHtml(discussion.getDetails())+"<p>");							
							// One user lookup per discussion supplies the owner's real name.
							User user=UserDAO.getInstance().readUserByName(discussion.getOwner());
							out.println("[<b>"+escapeHtml(user.getRealName())+" - ");
							out.println(StringHelper.formatDate(discussion.getCreated(),"MM/dd/yy HH:mm")+"]</b>");
							// Edit and delete controls appear only for the owner or an admin;
							// delete goes out as a POST form because delete() refuses any other
							// method, and confirmDelete() runs before submit.
							if (discussion.getOwner().equals(krystalSession.getKrystalUser().getUserName()) || krystalSession.getKrystalUser().isAdmin()) {
								out.println("<br><div align=\"right\">");
								out.println("<a href=\"/editDiscussion.jsp?discussionId="+discussion.getId()+"\">Edit discussion</a> |");
								out.println("<form method=\"post\" action=\"/deleteDiscussion.jsp\" style=\"display:inline\" onSubmit=\"return confirmDelete();\"><input type=\"hidden\" name=\"discussionId\" value=\""+discussion.getId()+"\"><input type=\"submit\" value=\"Delete discussion\"></form>");
								out.println("</div>");
							}
							out.println("</td></tr>");
						}
						// The add link is repeated below the rows as well as above them.
						out.println("<tr><th style='text-align:right'><a href=\"/newDiscussion.jsp\">Add a discussion</a></th></tr>");
					} else {
						out.println("<tr><td>No discussion found.<a href=\"/newDiscussion.jsp\">Click here to add new.</a> </td></tr>");						
					}
					out.println("</table>");				
		} catch (Exception ex) {
			krystalSession.getExceptionHandler().addException("Error in lisitng Discussion", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Rereads the stored discussion and overwrites only the title and details, so owner and
	 * creation date stay as stored.
	 */
	public void update()  {
		try {
			int discussionId = (request.getParameter("discussionId") != null) ? Integer.parseInt(request
					.getParameter("discussionId")) : 0;
			Discussion discussion = DiscussionDAO.getInstance().readDiscussionById(discussionId);
			String title = (request.getParameter("txtTitle") != null) ? request.getParameter("txtTitle") : "";
			String details = (request.getParameter("txtDetails") != null) ? request.getParameter("txtDetails") : "";
			out.println("<table class=\"datatable\">");
			// The same owner-or-admin rule as edit() is checked again here, since the submitted id
			// may not be the one the form showed.
			if (!discussion.getOwner().equals(krystalSession.getKrystalUser().getUserName()) && !krystalSession.getKrystalUser().isAdmin()) {
				out.println("<tr><td><b>You are not authorized to edit this item.</b></td></tr>");
			} else {
			discussion.setTitle(title);
			discussion.setDetails(details);
			DiscussionDAO.getInstance().updateDiscussion(discussion);
			out.println("<tr><td>Discussion <b> " + escapeHtml(discussion.getTitle()) + "</b> updated successfully. ");
			out.println("<a href=\"/discussions.jsp\">Click here to continue.</a></td></tr>");
			}
			out.println("</table>");
		} catch (Exception ex) {
			krystalSession.getExceptionHandler().addException("Error in updating  Discussion", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Shows one discussion by the id parameter, with its postings and a form to add another.
	 */
	public void view() {
		try {
			int discussionId = (request.getParameter("id") != null) ? Integer.parseInt(request.getParameter("id")) : 0;
			// "submit" is the name of the posting form's button, so a submitted posting is saved
			// before the read below and already appears in the list and the count.
			if (request.getParameter("submit") != null) {
				addPosting(discussionId);
			}
			Discussion discussion = DiscussionDAO.getInstance().readDiscussionById(discussionId);
			out.println("<table class=\"datatable\">");			
			out.println("<th>"+escapeHtml(discussion.getTitle())+" [" + discussion.getPostings().size() + " Postings]</th>");
			out.println("<tr><td>"+escapeHtml(discussion.getDetails())+"<p>");							
			User user=UserDAO.getInstance().readUserByName(discussion.getOwner());
			out.println("[<b>"+escapeHtml(user.getRealName())+" - ");
			out.println(StringHelper.formatDate(discussion.getCreated(),"MM/dd/yy HH:mm")+"]</b><br>");
			out.println("</td></tr>");
			out.println("</table>");
		
			//postings
			out.println("<table class=\"datatable\">");			
			// Postings come from the discussion object itself, and each author's real name is
			// looked up separately.
			ArrayList<Posting> postings = discussion.getPostings();
			if (postings.size() > 0) {
				for (Posting posting : postings) {
					user=UserDAO.getInstance().readUserByName(posting.getAuthor());
					out.println("<tr><td>");
					out.println(escapeHtml(posting.getPosting())+"<p><b>["+escapeHtml(user.getRealName())+" - ");
					out.println(StringHelper.formatDate(posting.getPostingDate(),"MM/dd/yy HH:mm")+"]</b>");
					out.println("</td></tr>");
				}

			} else {
				// An empty postings list still gets a row, so the table is never empty.
				out.println("<tr><td>No posting found.</td></tr>");						
			}
			out.println("</table>");
			
			
			out.println("<table class=\"datatable\">");			
			out.println("<th>Add a posting</th>");
			out.println("<tr><td><textarea name=\"txtPosting\" style=\"width:550px;\"></textarea></td></tr>");
			// The hidden id makes the next submit target the same discussion; if the id was
			// missing, 0 is written back.
			out.println("<input type=\"hidden\" name=\"id\" value=\""+discussionId+"\">");
			out.println("<th ><input type=\"submit\" name=\"submit\" class=\"inputctl\" value=\"Submit\">&nbsp;<input type=\"reset\" class=\"inputctl\"></th>");
			out.println("</table>");
			
			user=null;

		} catch (Exception ex) {
			krystalSession.getExceptionHandler().addException("Error in editing Discussion", ex);
			try {
				out.println("<table class=\"datatable\">");
				out.println("<tr><td>");
				out.println("Discussion does not exist.<a href=\"./discussions.jsp\"> Click"
						+ " here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}
	}

	/**
	 * Builds a posting from txtPosting (empty when absent) with the current user as author and 0
	 * as parent id; exceptions pass to view().
	 */
	private void addPosting(int discussionId) throws Exception{
		String posting = (request.getParameter("txtPosting") != null) ? request.getParameter("txtPosting") : "";
		Posting post=new Posting();
		post.setAuthor(krystalSession.getKrystalUser().getUserName());
		post.setDiscussionId(discussionId);
		post.setPosting(posting);
		post.setParentId(0);
		PostingDAO.getInstance().addPosting(post);
		out.println("<table class=\"datatable\"><tr><td>Posting added successfully.</td></tr></table>");		
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all other characters as
	 * they are; null returns null. For example, a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
