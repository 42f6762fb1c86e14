/*
 * Renders, as a JSP custom tag, an edit form for one document revision's index values and saves
 * the posted values back. doStartTag loads the KrystalSession and calls action, which runs edit or
 * update depending on the inherited mode. edit reads the current values through IndexRecordManager
 * and emits one text input per index definition, named by column name, plus hidden objId, revId
 * and docClassId. update reads exactly those parameter names, writes them through
 * IndexRecordManager, then records an audit entry and starts a notification for the class.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.data.NotificationEvent;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AuditLogManager;
import com.torretro.dms.manager.IndexRecordManager;
import com.torretro.dms.manager.NotificationManager;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;

public class KrystalIndexes extends BaseTag implements KrystalObjectTag {
    /**
     * Set in doStartTag before action; the catch blocks of edit and update use it to record
     * exceptions.
     */
    private KrystalSession krystalSession = null;

    public KrystalIndexes() {
        super();
    }

    /**
     * init runs before the session attribute is read, and both before action, whose handlers use
     * request, out and krystalSession; SKIP_BODY leaves the tag body unevaluated.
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

    }

    public void add() {
    }

    public void insert() {
    }

    /**
     * docClassId is parsed as a short, so a missing value or one outside the short range throws,
     * and the "Update failed" table is shown instead of a form.
     */
    public void edit() {
        try {
            int documentId = Integer.parseInt(request.getParameter("objId"));
            String revisionId = request.getParameter("revId");
            short docClassId = Short.parseShort(request.getParameter("docClassId"));
            out.println("<table class=\"datatable\">");
            out.println("<th colspan=\"2\">Available document indexes</th>");
            DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassById(docClassId);
            IndexRecordManager idxRecManager = new IndexRecordManager();
            Hashtable<String, String> indexRecord = idxRecManager.readIndexRecord(documentClass, documentId, revisionId);
            for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                String indexName = indexDefinition.getIndexColumnName();
                String indexDesc = indexDefinition.getIndexDisplayName();
                int indexLength = indexDefinition.getIndexMaxLength();
                // The maxlength attribute is capped at 60: an index defined with length 100 gets
                // maxlength=60, while one of length 20 keeps 20.
                if (indexLength > 60) {
                    indexLength = 60;
                }
                // The stored value is looked up by display name, while the input is named by
                // column name, which is the key update reads back; a null value is escaped to null
                // and printed as the text null.
                String indexValue = indexRecord.get(indexDesc);
                String indexType = indexDefinition.getIndexType();
                out.println("<tr>");
                out.println("<td width=\"200\">" + indexDesc + "</td>");
                out.println("<td><input type=\"text\" size=\"30\" maxlength=\"" + indexLength + "\" name=\"" + indexName + "\"  value=\"" + escapeHtml(indexValue) + "\"");
                // Type D fields block typing and pasting so a date comes only from the picker
                // bound to the field name; type N fields reject key codes outside 45 to 57 and
                // block pasting; any other type just closes the input tag.
                if (indexType.equals("D")) {
                    out.print(" onkeypress=\"return false;\"" + " onpaste=\"return false;\">");
                    out.println("&nbsp;<a href=\"#\"" + "onClick=\"displayDatePicker('" + indexName + "', false);\" " + "title=\"Calendar\" onmouseover=\"self.status='Calendar';return true;\" " + "onmouseout=\"self.status=''; return true;\">" + "<img src=\"/images/cal.gif\" hspace=\"2\" " + "vspace=\"2\" border=\"0\" align=\"absmiddle\" " + "alt=\"View Calendar\" height=\"16\" width=\"16\" /></a>");
                } else if (indexType.equals("N")) {
                    out.print(" onkeypress=\"if (event.keyCode < 45 || event.keyCode > 57) event.returnValue = false;\"" + " onpaste=\"return false;\">");
                } else {
                    out.println(" >");
                }
                printAutoCompleteTable(indexName);
                out.println("</td>");
                out.println("</tr>");

            }
            out.println("<input type=\"hidden\" name=\"objId\" value=\"" + documentId + "\">");
            out.println("<input type=\"hidden\" name=\"revId\" value=\"" + escapeHtml(revisionId) + "\">");
            out.println("<input type=\"hidden\" name=\"docClassId\" value=\"" + docClassId + "\">");
            out.println("<th colspan=\"2\" style=\"text-align=center;\"><input type=\"submit\" name=\"btnSubmit\" " + " value=\"Update\" class=\"inputctl\">&nbsp;" + "<input type=\"reset\" value=\"Reset\" class=\"inputctl\"> </th>");
            out.println("</table>");
        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in retreiving Indexes", e);
            try {
                out.println("<table class=\"datatable\">");
                out.println("<tr>");
                out.println("<td><b  style=\"color:red\">");
                out.println("Update failed. </b>Indexes does not exist." + "<a href=\"./workspace.jsp\">" + " Click here to continue.</a>");
                out.println("</td>");
                out.println("</tr>");
                out.println("</table>");
            } catch (Exception i) {
                i.printStackTrace();
            }
        }
    }

    /**
     * Emits an empty positioned div and table whose ids end in the index name, giving each input
     * its own container; nothing in this class fills the table.
     */
    private void printAutoCompleteTable(String indexName) throws Exception {
        out.println("<br><div style=\"padding:0px;position:absolute;\" id=\"menu-popup" + indexName + "\" >");
        out.println("<table class='popupTable' " + "style=\"padding:0px;margin: 0px auto;width:200;border:1px solid #a2c5eb;\" " + "id=\"completeTable" + indexName + "\"></table>");
        out.println("</div>");

    }

    /**
     * Builds a map from column name to posted value for every index of the class; Hashtable
     * rejects null values, so a field missing from the request throws NullPointerException and
     * "Update failed" is shown before anything is stored.
     */
    public void update() {
        try {
            int documentId = Integer.parseInt(request.getParameter("objId"));
            String revisionId = request.getParameter("revId");
            short docClassId = Short.parseShort(request.getParameter("docClassId"));
            String indexName = "";
            String indexValue = "";
            DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassById(docClassId);
            Hashtable<String, String> indexRecord = new Hashtable<String, String>();
            for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                indexName = indexDefinition.getIndexColumnName();
                indexValue = request.getParameter(indexName);
                indexRecord.put(indexName, indexValue);
            }
            IndexRecordManager idxRecManager = new IndexRecordManager();
            idxRecManager.updateIndexRecord(documentClass, documentId, revisionId, indexRecord);
            // The user name for the audit record and the notification comes from the session
            // attribute read again here into a local variable; the catch block refers to the field
            // through this.
            KrystalSession krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
            String userName = krystalSession.getKrystalUser().getUserName();
            // Logging and the notification come after updateIndexRecord, so they happen only once
            // that call has returned without throwing; the audit note carries the revision id.
            AuditLogManager.log(new AuditLogRecord(documentId, "D", "Edited", userName, request.getRemoteAddr(), 1, "Revision No :" + revisionId));
            NotificationEvent event = NotificationEvent.getNotificationEvent(2);
            NotificationManager manager = new NotificationManager(event, documentClass.getClassId(), "DC", userName);
            manager.start();
            out.println("<table class=\"datatable\">");
            out.println("<tr>");
            out.println("<td>");
            out.println("Document indexes updated successfully.");
            out.println(" <a href=\"/showHits.jsp?className=" + documentClass.getClassName() + "\">" + "Click here to continue.</a>");
            out.println("</td>");
            out.println("</tr>");
            out.println("</table>");
        } catch (Exception e) {
            this.krystalSession.getExceptionHandler().addException("Error in updating Indexes", e);
            e.printStackTrace();
            try {
                out.println("<table class=\"datatable\"><tr><td><b  style=\"color:red\">Update failed.</b><a href=\"./workspace.jsp\"> Click here to continue.</a></td></tr></table>");
            } catch (Exception i) {
                i.printStackTrace();
            }
        }
    }

    public void delete() {
    }

    /**
     * Same five-character entity escaping as in the hotlink tag; null stays null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    /**
     * Only modes 4 and 5 produce output, running edit and update; every other mode writes nothing.
     */
    public void action() {
        switch (mode) {
            case 4:
                edit();
                break;
            case 5:
                update();
                break;
            default:
                break;
        }
    }
}
