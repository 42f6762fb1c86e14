/*
 * Renders document actions as a JSP tag, and only delete does any work; list, add, insert, edit
 * and update are empty. Delete reads the document from objId and checks the delete right in the
 * access list of its document class. On success it sets the document's status to deleted, writes a
 * success message with a link back to the class's hits page, and then writes an audit record and
 * starts a notification. action() calls the handler for modes 1 to 6; any other mode writes
 * nothing.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.data.Document;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.NotificationEvent;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AccessControlManager;
import com.torretro.dms.manager.AuditLogManager;
import com.torretro.dms.manager.NotificationManager;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import javax.servlet.jsp.JspException;

public class KrystalDocument extends BaseTag implements KrystalObjectTag {
	public static final byte MODE_CHECKOUT = 7;
	/**
	 * Set on each doStartTag from the "KRYSTAL_SESSION" session attribute and used for the current
	 * user and the exception handler.
	 */
	private KrystalSession krystalSession = null;

	public KrystalDocument() {
		super();
	}

	/**
	 * Calls init with the page context before it reads session, then does all the output in
	 * action(); the tag body is skipped.
	 */
	public int doStartTag() throws JspException {
		init(pageContext);
		krystalSession = (KrystalSession) session
				.getAttribute("KRYSTAL_SESSION");
		action();
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public void list() {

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
		int documentId = Integer.parseInt(request.getParameter("objId"));
		try {		
			Document document = DocumentDAO.getInstance().readDocumentById(documentId);
			// Permission is looked up per document class with the "DC" type, not per document.
			if (!new AccessControlManager().getACL(document.getClassId(), "DC", krystalSession.getKrystalUser()).canDelete()) {
				out.println("<table class=\"datatable\"><tr><td><b>You are not authorized to delete this item.</b></td></tr></table>");
				return;
			}
			// The document is kept and only marked with the deleted status through an update.
			document.setStatus(Hit.STATUS_DELETED);			
			DocumentDAO.getInstance().updateDocument(document);
			DocumentClass documentClass = DocumentClassDAO.getInstance()
					.readDocumentClassById(document.getClassId());
			out.println("<table class=\"datatable\"><tr><td>Document deleted successfully.");
			out.println(" <a href=\"/showHits.jsp?className="
					+ documentClass.getClassName() + "\">Click here to continue.</a>");
			out.println("</td></tr></table>");
			// The audit and notification steps have their own try, so if they fail after the
			// success message, the failure is recorded without the failure text being added.
			try {
				KrystalSession krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
				String userName = krystalSession.getKrystalUser().getUserName();
				AuditLogManager.log(new AuditLogRecord(documentId,"D", "Deleted", userName, request
						.getRemoteAddr()));
				// The notification targets the document's class and names the user who deleted it.
				NotificationEvent event = NotificationEvent.getNotificationEvent(4);
				NotificationManager manager = new NotificationManager(event, documentClass.getClassId(), "DC", userName);
				manager.start();			
			} catch (Exception e) {
				krystalSession.getExceptionHandler().addException("Error in deleting Document", e);
			}
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException(
					"Error in deleting Document", e);
			try {
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Delete failed. </b>Document does not exist.<a href=\"./workspace.jsp\"> Click"
						+ " here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			} catch (Exception i) {
				i.printStackTrace();
			}
		}

	}

	/**
	 * Mode 6 is delete and mode 5 is update; other values fall through with no output.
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

		case 6:
			delete();
			break;

		case 5:
			update();
			break;
		}
	}
}
