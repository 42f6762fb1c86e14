/*
 * Renders the control-panel pages for reviewing and cancelling document checkouts as HTML written
 * straight to the JSP output. doStartTag prepares the tag, then action dispatches on the inherited
 * mode. select draws a class picker and a user picker. list shows the matching checkouts with a
 * checkbox per document. delete cancels the ticked documents under the session user's name.
 * select's pickers use the field names docClass and cmbUser that list reads, and list's form posts
 * chkoutObj ids that delete reads, so the three modes form one flow. The add, insert, edit and
 * update methods have empty bodies.
 */
package com.torretro.dms.tags.cpanel;

import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.CheckedOutObjectDAO;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.RevisionManager;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;
import com.torretro.dms.util.StringHelper;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * This Class is responsible for managing all option checked out documents.
 * <p>
 * <p>
 * </p>
 * 
 */
public class KrystalCheckoutAdmin extends BaseTag implements KrystalObjectTag  {

	/**
	 * Filter state set by list: userName and docClassName hold the cmbUser and docClass
	 * parameters, and docClassDesc holds the chosen class's description or the literal "All".
	 */
	private String userName = null;
	private String docClassName;
	private String docClassDesc;
	/**
	 * Taken from the KRYSTAL_SESSION session attribute in doStartTag and again in select; the
	 * catch blocks use its exception handler to record errors.
	 */
	private KrystalSession krystalSession = null;

	/**
	 * Mode number that action maps to select; list and delete are matched by the literal values 1
	 * and 6 instead.
	 */
	public static final byte MODE_SELECT = 7;

	@Override
	public int doStartTag() throws JspException {

		// init is called with the page context before the session attribute is read, and action
		// then writes its HTML; SKIP_BODY means the tag body is never evaluated.
		init(pageContext);
		krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
		action();

		return TagSupport.SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		
		// EVAL_PAGE lets the JSP continue rendering after this tag.
		return EVAL_PAGE;
	}

	public void add() {

	}

	public void insert() {

	}

	public void edit() {

	}

	public void update() {

	}

	public void delete() {
		try {
			init(pageContext);
			// Each ticked checkbox in the form written by list posts its document id under the
			// name chkoutObj.
			String[] chkoutobj = request.getParameterValues("chkoutObj");
		    RevisionManager revisionManager = new RevisionManager();
			KrystalSession krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
			for (int i = 0; i < chkoutobj.length; i++) {
				// A non-numeric id throws NumberFormatException, which ends the loop after any
				// earlier ids were already cancelled and skips the success message.
				int documentId = Integer.parseInt(chkoutobj[i]);
				CheckedOutObject checkOutObject = new CheckedOutObject();
				checkOutObject.setDocumentId(documentId);
				// Each cancel request carries the logged-in user's name from the session alongside
				// the document id.
				checkOutObject.setUserName(krystalSession.getKrystalUser().getUserName());
				revisionManager.cancelCheckOut(checkOutObject); 				
			}
			out.println("<table class=\"datatable\"><tr><td>Document checkout cancelled. <a href=\"./manageCheckout.jsp\">Click here to continue.</a></td></tr></table>");
		} catch (Exception e) {
			this.krystalSession.getExceptionHandler().addException("Error in deleting checkedout documents", e);
			e.printStackTrace();
		}

	}

	private void select() {
		try {
			init(pageContext);
			krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
			// These locals shadow the fields of the same names, so select leaves the filter fields
			// that list uses unchanged.
			String docClassDesc = "";
			String docClassName = "";
			ArrayList<DocumentClass> documentClassList = DocumentClassDAO.getInstance().readDocumentClasses("");
			// The pickers are drawn only when the class list is non-empty; otherwise the page
			// offers a link to the new-class page instead.
			if (documentClassList.size() > 0) {
				out.println("<table class=\"datatable\"><th   colspan=\"2\" ><b>Please enter details below.</b></th>"
						+ "<tr valign=\"top\"><td > Select document class</td><td><select name=\"docClass\" >"
						+ "<option value=\"All\"> All ------- </option>");
				// The leading All option is the value list treats as "no class filter"; each class
				// option posts the class name but displays its description.
				for (DocumentClass documentClass : documentClassList) {
					docClassDesc = documentClass.getClassDescription();
					docClassName = documentClass.getClassName();
					out.println("<option value=\"" + escapeHtml(docClassName) + "\">" + escapeHtml(docClassDesc) + "</option>");
				}
				out.println("</select></td></tr>");

				out.println("<tr valign=\"top\"><td>Select user</td>");
				// The user picker also begins with All, and each option posts the user name while
				// displaying the real name.
				out.println("<td><select name=\"cmbUser\" >" + "<option value=\"All\"> All -------</option>");
				ArrayList<User> userList = UserDAO.getInstance().readUsers("");
				String realName = " ";
				String userName = " ";
				for (User user : userList) {
					userName = user.getUserName();
					realName = user.getRealName();
					out.println("<option value=\"" + userName + "\">" + realName + "</option>");
				}
				out.println("</select></td></tr><tr>");
				out.println("<th style=\"text-align:center;\" colspan=\"2\" >");
				out.println("<input type=\"submit\" value=\"Submit\" name=\"btnSubmit\" class=\"inputctl\"> ");
				out.println("<input type=\"reset\" value=\"Reset\" class=\"inputctl\">");
				out.println("</th></tr></table>");
			} else {
				out
						.println("<table class=\"datatable\"><tr><td>No document class found."
								+ "<a href=\"./newDocumentClass.jsp\" > Click here to add new.</a></td></tr></table>");
			}
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException("Error in selecting checkedout documents", e);
			e.printStackTrace();
		}

	}

	public void list() {

		try {
			// If either parameter is absent, the equals calls below throw and the catch records
			// the error before any table is written.
			userName = request.getParameter("cmbUser");
			docClassName = request.getParameter("docClass");
			docClassDesc = "All";
			// When a specific class is chosen, its description replaces "All" and the header then
			// shows it with the class name in parentheses.
			if (!docClassName.equals("All")) {
				DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(docClassName);
				docClassDesc = documentClass.getClassDescription();
			}
			out.println("<table class=\"datatable\">");
			out.println("<tr ><th>User</th>");
			out.println("<th><b>" + escapeHtml(userName) + "</b></th></tr>");
			out.println("<tr><th width=\"50%\">Document class</td>");
			out.println("<th>");
			// True when docClassDesc still refers to the "All" literal assigned above, meaning no
			// class lookup replaced it.
			if (docClassDesc == "All") {
				out.println("<b>" + docClassDesc + "</b>");
			} else {
				out.println("<b>" + escapeHtml(docClassDesc) + " (" + escapeHtml(docClassName) + ")" + "</b>");
			}
			out.println("</th></tr></table>");

			// The checkboxes written below post to cancelCheckout.jsp, which supplies the
			// chkoutObj values that delete reads; validateCheckoutAdmin runs on the client before
			// submission.
			out.println("<form action=\"./cancelCheckout.jsp\" "
					+ "method=\"post\" name=\"frmCheckoutAdmin\" onSubmit=\"return validateCheckoutAdmin();\">");

			// quotes are doubled so request values cannot break out of the SQL literal
			ArrayList<CheckedOutObject> checkedOutObjectList = null;
			// The four conditions are mutually exclusive and cover every combination, so exactly
			// one query sets checkedOutObjectList: no filter, user only, class only, or class AND
			// user.
			if (docClassName.equals("All") && userName.equals("All")) {
				checkedOutObjectList = CheckedOutObjectDAO.getInstance().readCheckedOutObjects("");
			}

			if (docClassName.equals("All") && !userName.equals("All")) {
				// For example, with userName a'b the clause becomes USERNAME ='a''b'.
				checkedOutObjectList = CheckedOutObjectDAO.getInstance().readCheckedOutObjects(
						" USERNAME ='" + userName.replace("'", "''") + "'");
			}

			if (!docClassName.equals("All") && userName.equals("All")) {
				checkedOutObjectList = CheckedOutObjectDAO.getInstance().readCheckedOutObjects(
						" CLASSNAME ='" + docClassName.replace("'", "''") + "'");
			}

			if (!docClassName.equals("All") && !userName.equals("All")) {
				checkedOutObjectList = CheckedOutObjectDAO.getInstance().readCheckedOutObjects(
						" CLASSNAME ='" + docClassName.replace("'", "''") + "' AND USERNAME ='"
								+ userName.replace("'", "''") + "'");
			}

			
			if (checkedOutObjectList.size() > 0) {

				out.println("<table class=\"datatable\">");
				out.println("<th>&nbsp;</th><th  style=\"text-align:center;\">Checkout Path</th> ");
				out.println("<th  style=\"text-align:center;\">Date time</th>  ");

				for (CheckedOutObject checkeOutObject : checkedOutObjectList) {
					int id = checkeOutObject.getDocumentId();
					// docClassName is overwritten with each row's class so the all-classes layout
					// can print it beside the checkout path.
					docClassName = checkeOutObject.getClassName();
					String path = checkeOutObject.getCheckOutPath();
					// The date is shown as two-digit month, day and year followed by 24-hour hours
					// and minutes.
					String checkOutDate = StringHelper.formatDate(checkeOutObject.getCheckOutDate(), "MM/dd/yy HH:mm");

					// When every class is shown, each row adds its class name and centres the
					// date; a single-class listing shows only the path and the date.
					if (docClassDesc == "All") {
						out
								.println("<tr><td  style=\"text-align:center;\"><input type=\"checkbox\" name=\"chkoutObj\" value=" + id
										+ ">" + "</td>" + "<td >" + escapeHtml(path) + " ( " + escapeHtml(docClassName) + " )" + "</td>"
										+ "<td style=\"text-align:center;\">" + checkOutDate + "</td>" + "</tr>");
					} else {
						out
								.println("<tr><td  style=\"text-align:center;\"><input type=\"checkbox\" name=\"chkoutObj\" value=" + id
										+ ">" + "</td>" + "<td >" + escapeHtml(path) + "</td>"
										+ "<td >" + checkOutDate + "</td>" + "</tr>");
					}
				}

				out.println("<tr><th style=\"text-align:center;\" colspan=\"3\" > ");
				out.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Cancel\" class=\"inputctl\"> ");
				out.println("<input type=\"reset\" value=\"Reset\" class=\"inputctl\">");
				out.println("</th></tr></table>");
			} else {
				out.println("<table class=\"datatable\">" + "<tr><td>No documents checked out." + "</td>" + "</tr>"
						+ "</table>");
			}

		} catch (Exception e) {  
			krystalSession.getExceptionHandler().addException("Error in reading checkedout documents", e);
			e.printStackTrace();
		}

	}

	/**
	 * Replaces & < > " and ' with entities so text stays literal inside element content and quoted
	 * attributes; for example, a<"b" becomes a&lt;&quot;b&quot;. String.valueOf turns null into
	 * the text "null". The method has package access, and KrystalGlobals also calls it.
	 */
	static String escapeHtml(String value) {
		String text = String.valueOf(value);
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

	public void action() {


		// mode is inherited: 1 lists, 6 deletes and 7 selects, while any other value writes
		// nothing.
		switch (mode) {

		case 1: // list
			list();
			break;

		case 6: // delete
			delete();
			break;

		case MODE_SELECT:
			select();
			break;

		default:
			break;

		}
	}

}
