/*
 * Shows and saves server-wide settings held in the EnvironmentBean instance through a
 * control-panel tag. doStartTag prepares the tag, then action dispatches on the inherited mode: 4
 * renders the settings form and 5 stores the posted values. The form's input names are HTTPPort,
 * SMTPHost, SMTPFrom and five Y/N radio groups. update reads those same names from the request and
 * writes them back to the bean under the same keys, so both methods must change together. Database
 * values are only displayed, never posted. list, add, insert and delete have empty bodies.
 */
package com.torretro.dms.tags.cpanel;

import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;
import com.torretro.dms.util.EnvironmentBean;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * This Class is resposible for managing Global settings
 * <p>
 * <p>
 * </p>
 * 
 */
public class KrystalGlobals extends BaseTag implements KrystalObjectTag {

	/**
	 * Taken from the KRYSTAL_SESSION session attribute in doStartTag; edit and update use its
	 * exception handler to record failures.
	 */
	private KrystalSession krystalSession = null;

	@Override
	public int doStartTag() throws JspException {
		// init is called with the page context before the session attribute is read; after action
		// writes its output, the tag body is skipped.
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

	public void list() {

	}

	public void add() {

	}

	public void insert() {

	}

	public void edit() {
		try {
			// Every displayed value comes from the EnvironmentBean instance that update later
			// writes to and saves.
			EnvironmentBean eb = EnvironmentBean.getInstance();
			out.println("<table class=\"datatable\">");
			out.println("<th colspan=\"2\" ><b>Global Settings details.</b></th>");
			out
					.println("<tr> <td colspan=\"2\">Fields marked with <font color=\"red\">*</font>" + " are mandatory.</td></tr>");
			out.println("<th colspan=\"2\" ><b>Database Settings</b></th>");
			out.println("<tr>");
			out.println("<td>Database Server</td>");
			// Database rows print the stored values as plain text; only the server port and SMTP
			// fields below are editable.
			out.println("<td>" + eb.getString("DatabaseSystem") + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>Database Platform</td>");
			// The platform label is fixed text and is not read from the bean.
			out.println("<td>Built in (IBM Cloudscape)</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>Database Name</td>");
			out.println("<td>" + eb.getString("DatabaseName") + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>Database UserName</td>");
			out.println("<td>" + eb.getString("DatabaseOwner") + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>Database Port</td>");
			out.println("<td>" + eb.getString("DatabasePort") + "</td>");
			out.println("</tr>");
			out.println("<th colspan=\"2\" ><b>Server Settings<b></th>");
			out.println("<tr>");
			out.println("<td>Enter Server Port <font color=\"red\">*</font></td>");
			out.println("<td>");
			// Editable values are escaped so that a stored quote or angle bracket cannot close the
			// value attribute early; for example, a stored 8"0 renders as 8&quot;0.
			out.println("<input type=\"text\"   name=\"HTTPPort\" value=\"" + KrystalCheckoutAdmin.escapeHtml(eb.getString("HTTPPort")) + "\" size=\"4\" >");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>SMTP Relay Host <font color=\"red\">*</font></td>");
			out
					.println("<td><input type=\"text\" name=\"SMTPHost\" value=\"" + KrystalCheckoutAdmin.escapeHtml(eb.getString("SMTPHost")) + "\" size=\"50\">");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>SMTP From Address <font color=\"red\">*</font></td>");
			out.println("<td><input type=\"text\"  name=\"SMTPFrom\" value=\"" + KrystalCheckoutAdmin.escapeHtml(eb.getString("SMTPFrom")) + "\" size=\"50\">");
			out.println("</td>");
			out.println("</tr>");

			out.println("<th colspan=\"2\" ><b>Other Settings</b></th>");

			out.println("<tr>");
			out.println("<td>Allow Auto Login</td>");
			out.println("<td>");
			// Each Y/N pair marks as checked the radio that matches the stored value, and a value
			// other than Y or N leaves both unchecked. print keeps " checked" inside the
			// still-open input tag, before the > written next.
			out.println("<input type=\"radio\" name=\"AutoLogin\" value=\"Y\"");
			if (eb.getString("AutoLogin").equals("Y")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("Yes&nbsp;");
			out.println("<input type=\"radio\" name=\"AutoLogin\" value=\"N\"");
			if (eb.getString("AutoLogin").equals("N")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("No</td>");
			out.println("</tr>");

			out.println("");
			out.println("<tr>");
			out.println("<td>Enable File Logging</td>");
			out.println("<td>");
			out.println("<input type=\"radio\" name=\"LogFile\" value=\"Y\" ");
			if (eb.getString("LogFile").equals("Y")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("Yes&nbsp;");
			out.println("<input type=\"radio\" name=\"LogFile\" value=\"N\"");
			if (eb.getString("LogFile").equals("N")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("No</td>");
			out.println("</tr>");

			out.println("");
			out.println("<tr>");
			out.println("<td>Enable Work Flow</td>");
			out.println("<td>");
			out.println("<input type=\"radio\" name=\"EnableWorkflow\" value=\"Y\"");
			if (eb.getString("EnableWorkflow").equals("Y")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("Yes&nbsp;");
			out.println("<input type=\"radio\" name=\"EnableWorkflow\" value=\"N\"");
			if (eb.getString("EnableWorkflow").equals("N")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("No</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>Always Show Hitlist</td>");
			out.println("<td>");
			out.println("<input type=\"radio\" name=\"AlwaysHitList\" value=\"Y\"");
			if (eb.getString("AlwaysHitList").equals("Y")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("Yes&nbsp;");
			out.println("<input type=\"radio\" name=\"AlwaysHitList\" value=\"N\"");
			if (eb.getString("AlwaysHitList").equals("N")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("No</td>");
			out.println("</tr>");
			out.println("");

			out.println("<tr >");
			out.println("<td >Open Documents In New Window</td>");
			out.println("<td >");
			out.println("<input type=\"radio\" name=\"NewWindow\" value=\"Y\"");
			if (eb.getString("NewWindow").equals("Y")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("Yes&nbsp;");
			out.println("<input type=\"radio\" name=\"NewWindow\" value=\"N\"");
			if (eb.getString("NewWindow").equals("N")) {
				out.print(" checked");
			}
			out.println(">");
			out.println("No</td>");
			out.println("</tr>");

			out.println("<th style=\"text-align:center;\" colspan=\"2\" >");
			out.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Save\" class=\"inputctl\">");
			out.println("<input type=\"reset\" value=\"Reset\" class=\"inputctl\">");
			out.println("</th>");
			out.println("</table>");
		} catch (Exception exception) {
			// The error is recorded in the session's exception handler, and any HTML already
			// written stays in the page.
			krystalSession.getExceptionHandler().addException("Error in retrieving Global setting", exception);
			exception.printStackTrace();
		}

	}

	/**
	 * Reads the same eight field names that edit renders, stores each under the same key in
	 * EnvironmentBean, and then saves.
	 */
	public void update() {
		try {
			// getParameter returns null for an absent field. A radio group left unset is stored as
			// null. A missing HTTPPort, SMTPHost or SMTPFrom makes the trim call below throw.
			String HttpPort = request.getParameter("HTTPPort");
			String logFile = request.getParameter("LogFile");
			String enableWorkflow = request.getParameter("EnableWorkflow");
			String alwaysHitList = request.getParameter("AlwaysHitList");
			String newWindow = request.getParameter("NewWindow");
			String autoLogin = request.getParameter("AutoLogin");
			String smtpHost = request.getParameter("SMTPHost");
			String smtpFrom = request.getParameter("SMTPFrom");

			EnvironmentBean eb = EnvironmentBean.getInstance();

			// Only the three text fields are trimmed; the radio values are stored exactly as
			// posted.
			eb.setString("HTTPPort", HttpPort.trim());
			eb.setString("LogFile", logFile);
			eb.setString("EnableWorkflow", enableWorkflow);
			eb.setString("AlwaysHitList", alwaysHitList);
			eb.setString("NewWindow", newWindow);
			eb.setString("AutoLogin", autoLogin);
			eb.setString("SMTPHost", smtpHost.trim());
			eb.setString("SMTPFrom", smtpFrom.trim());
			// save is reached only after every setString call has completed without an exception.
			eb.save();

			out.println("<table class=\"datatable\">");
			out.println("<tr>");
			// The message tells the user that the new values take effect only after a server
			// restart.
			out
					.println("<td >Global settings for this server is updated successfully." + " Plese restart the server in order to apply these settings.</td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("");

		} catch (Exception exception) {
			krystalSession.getExceptionHandler().addException("Error in updating Global setting", exception);
			exception.printStackTrace();
		}
	}

	public void delete() {

	}

	public void action() {
		// mode is inherited: 4 shows the settings form, 5 saves it, and any other value writes
		// nothing.
		switch (mode) {
		case 4: // edit
			edit();
			break;

		case 5: // update
			update();
			break;

		default:
			break;

		}

	}

}
