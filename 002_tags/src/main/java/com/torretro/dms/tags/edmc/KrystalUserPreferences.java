/*
 * A JSP tag that both shows and saves a user's display preferences, picking the job from the
 * inherited mode value. doStartTag caches the session's KRYSTAL_SESSION object in a field and
 * calls action, which dispatches on mode. Mode 4 runs edit, which reads the stored preferences and
 * writes a form. Mode 5 runs update, which reads that form's fields back from the request, stores
 * them through UserPreferencesDAO, copies them onto the session user and writes an audit record.
 * The field names written by edit must match the parameter names read by update for this round
 * trip to work.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.data.MetaColumnPreferences;
import com.torretro.dms.data.UserPreferences;
import com.torretro.dms.dataaccess.UserPreferencesDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AuditLogManager;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class KrystalUserPreferences extends BaseTag implements KrystalObjectTag {
    /**
     * Set by doStartTag before action runs. The catch blocks in edit and update use this field to
     * report errors, because their own local session variables exist only inside the try block.
     */
    private KrystalSession krystalSession = null;

    @Override
    public int doStartTag() throws JspException {
        // Called with the page context before session, request or out are used by anything below.
        init(pageContext);
        krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
        action();
        // The tag has no body to evaluate; action writes all of its output directly.
        return Tag.SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        // The rest of the JSP is always processed after this tag.
        return EVAL_PAGE;
    }

    public void list() {
    }

    public void add() {
    }

    public void insert() {
    }

    /**
     * Fills the preferences form from the stored record, so a later submit handled by update saves
     * exactly what the user sees.
     */
    public void edit() {
        try {
            KrystalSession krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
            UserPreferencesDAO userPreferencesDAO = UserPreferencesDAO.getInstance();
            // The record is looked up by the logged-in user's name from the database on every
            // call, rather than taken from the session user's copy.
            UserPreferences userPreferences = userPreferencesDAO.readByUserName(krystalSession.getKrystalUser().getUserName());
            String pageSize = userPreferences.getHitlistSize();
            String checkOutDir = userPreferences.getCheckOutPath();
            String documentWindowAlign = userPreferences.getDocumentWindowAlign();
            String documentWindowHeight = userPreferences.getDocumentWindowHeight();
            String documentWindowWidth = userPreferences.getDocumentWindowWidth();

            // Only the page size gets a real default, so with no stored size the 10 radio is
            // preselected. The window fields fall back to empty strings, which gives the equals
            // checks and escaping below a non-null value.
            if (pageSize == null) {
                pageSize = "10";
            }
            if (documentWindowAlign == null) {
                documentWindowAlign = "";
            }
            if (documentWindowHeight == null) {
                documentWindowHeight = "";
            }
            if (documentWindowWidth == null) {
                documentWindowWidth = "";
            }

            out.println("<table class=\"datatable\">");
            out.println("<th colspan=\"2\"> General Preferences</th>");
            out.println("<tr valign=\"top\">");
            out.println("<td align=\"left\"  width=\"25%\"> No of Hits per page \t</td>");
            out.println("<td align=\"left\"  >");
            // Each radio is checked by exact string comparison with the stored size. A stored 25
            // checks the third button, while a value outside 5, 10, 25 and 100, such as 50, leaves
            // all four unchecked.
            out.println("<input type=\"radio\" name=\"pageSize\" value=\"" + 5 + "\"");
            if (pageSize.equals("5")) {
                out.println("checked");
            }
            out.println(">5 &nbsp;");

            out.println("<input type=\"radio\" name=\"pageSize\" value=\"" + 10 + "\"");
            if (pageSize.equals("10")) {
                out.println("checked");
            }
            out.println(">10 <br>");

            out.println("<input type=\"radio\" name=\"pageSize\" value=\"" + 25 + "\"");
            if (pageSize.equals("25")) {
                out.println("checked");
            }
            out.println(">25 &nbsp;");

            out.println("<input type=\"radio\" name=\"pageSize\" value=\"" + 100 + "\"");
            if (pageSize.equals("100")) {
                out.println("checked");
            }
            out.println(">100");
            out.println("</td>");
            out.println("</tr>");

            out.println("<tr>");
            out.println("<th align=\"left\"  colspan=\"2\"> Document Window Preferences \t</th>");
            out.println("</tr>");

            out.println("<tr valign=\"top\">");
            out.println("<td align=\"left\"  width=\"25%\"> Allignment</td>");
            out.println("<td align=\"left\"  >");
            // Alignment works the same way. A stored value other than LEFT, RIGHT or FULLSCREEN,
            // including the empty default, leaves no radio selected; the field is then not
            // submitted, and update saves an empty string.
            out.println("<input type=\"radio\" name=\"documentWindowAlign\" value=\"LEFT\"");
            if (documentWindowAlign.equals("LEFT")) {
                out.println(" checked");
            }
            out.println(">Left &nbsp;");
            out.println("<input type=\"radio\" name=\"documentWindowAlign\" value=\"RIGHT\"");
            if (documentWindowAlign.equals("RIGHT")) {
                out.println(" checked");
            }
            out.println(">Right &nbsp;");
            out.println("<input type=\"radio\" name=\"documentWindowAlign\" value=\"FULLSCREEN\"");
            if (documentWindowAlign.equals("FULLSCREEN")) {
                out.println(" checked");
            }
            out.println(">Full Screen &nbsp;");

            out.println("</td>");
            out.println("</tr>");
            out.println("");
            out.println("<tr valign=\"top\">");
            out.println("<td align=\"left\"  width=\"25%\"> Width\t</td>");
            out.println("<td align=\"left\"  >");
            // Stored text is escaped before it goes inside the double-quoted value attribute, so a
            // quote in the stored width is written as &quot; and cannot end the attribute early.
            out.println("<input type=\"text\" value=\"" + escapeHtml(documentWindowWidth) + "\" name=\"documentWindowWidth\" size=\"10\" >");
            out.println("</td>");
            out.println("</tr>");
            out.println("<tr valign=\"top\">");
            out.println("<td align=\"left\"  width=\"25%\"> Height \t</td>");
            out.println("<td align=\"left\"  >");
            out.println("<input type=\"text\" value=\"" + escapeHtml(documentWindowHeight) + "\" name=\"documentWindowHeight\" size=\"10\" >");
            out.println("</td>");
            out.println("</tr>");



            out.println("</tr>");
            out.println("<tr>");
            out.println("<th align=\"left\"  colspan=\"2\"> Revision Control Preferences </th>");
            out.println("</tr>");

            out.println("<tr valign=\"top\">");
            out.println("<td align=\"left\"  width=\"25%\"> Checkout Directory\t</td>");
            out.println("<td align=\"left\">");
            // Named txtCheckOutDir because that is the parameter name update reads for the
            // checkout path.
            out.println("<input type=\"text\" value=\"" + escapeHtml(checkOutDir) + "\" name=\"txtCheckOutDir\" size=\"60\" >");
            out.println("</td>");
            out.println("</tr>");

            out.println("<tr>");
            out.println("<th align=\"left\"  colspan=\"2\"> Hitlist Column Preferences </th>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<td>Select Hitlist Columns ");
            out.println("</td>");
            out.println("<td>");
            //Created column
            out.println("<input type=\"checkbox\" name=\"CREATED\" value=\"CREATED\"");
            // Each checkbox starts from the stored visibility flag. An unchecked box is not
            // submitted at all, which is how update tells visible columns from hidden ones.
            if (userPreferences.getMetaPreferences().isCreatedVisible()) {
                out.println("checked");
            }
            out.println(">Created");
            out.println("<br>");

            //Created by column
            out.println("<input type=\"checkbox\" name=\"CREATEDBY\" value=\"CREATEDBY\"");
            if (userPreferences.getMetaPreferences().isCreatedByVisible()) {
                out.println("checked");
            }
            out.println(">Created by");
            out.println("<br>");

            //Length column
            out.println("<input type=\"checkbox\" name=\"LENGTH\" value=\"LENGTH\"");
            if (userPreferences.getMetaPreferences().isFileSizeVisible()) {
                out.println("checked");
            }
            out.println(">File Size");
            out.println("<br>");

            //revision id column
            out.println("<input type=\"checkbox\" name=\"REVISIONID\" value=\"REVISIONID\"");
            if (userPreferences.getMetaPreferences().isRevisionIdVisible()) {
                out.println("checked");
            }
            out.println(">Revision Id");
            out.println("</td>");
            out.println("</tr>");

            out.println("\t<th colspan=\"2\" style=\"text-align:center;\">");
            // The tag writes no form element itself, so the surrounding page must supply the form
            // that Save submits.
            out.println("<input type=\"submit\" value=\"Save\"  class=\"inputctl\" >&nbsp;");
            out.println("<input type=\"reset\"  value=\"Reset\" class=\"inputctl\"> </td>");
            out.println("\t</th>");
            out.println("</table>");

        } catch (Exception e) {
            // Any exception while reading preferences or writing the form is recorded with the
            // session's exception handler. Output already written stays on the page.
            krystalSession.getExceptionHandler().addException("Error in retreive User Preferences", e);
            e.printStackTrace();
        }
    }

    /**
     * Handles submission of the form written by edit. Applies the values in three places: a new
     * preferences record sent to the DAO, the session user's in-memory preferences, and the audit
     * log.
     */
    public void update() {
        try {
            // pageSize and txtCheckOutDir are stored exactly as sent, so a missing value becomes
            // null in the record.
            String pageSize = request.getParameter("pageSize");
            String checkOutDir = request.getParameter("txtCheckOutDir");
            String documentWindowAlign = (request.getParameter("documentWindowAlign") != null) ? request.getParameter("documentWindowAlign") : "";
            // An empty height or width becomes 500. Because equals is called on the parameter
            // directly, both fields must be present in the request; a missing one throws and lands
            // in the catch below.
            String documentWindowHeight = (!request.getParameter("documentWindowHeight").equals("")) ? request.getParameter("documentWindowHeight") : "500";
            String documentWindowWidth = (!request.getParameter("documentWindowWidth").equals("")) ? request.getParameter("documentWindowWidth") : "500";
            // A column flag is true exactly when its checkbox name is present in the request,
            // whatever its value.
            boolean createdColumn = (request.getParameter("CREATED") != null);
            boolean createdByColumn = (request.getParameter("CREATEDBY") != null);
            boolean lengthColumn = (request.getParameter("LENGTH") != null);
            boolean revisionColumn = (request.getParameter("REVISIONID") != null);

            // A fresh record is built from the request alone rather than from the stored one.
            UserPreferences userPreferences = new UserPreferences();

            userPreferences.setCheckOutPath(checkOutDir);
            userPreferences.setHitlistSize(pageSize);
            userPreferences.setDocumentWindowAlign(documentWindowAlign);
            userPreferences.setDocumentWindowWidth(documentWindowWidth);
            userPreferences.setDocumentWindowHeight(documentWindowHeight);

            MetaColumnPreferences metaPreferences = new MetaColumnPreferences();
            metaPreferences.setCreatedByVisible(createdByColumn);
            metaPreferences.setCreatedVisible(createdColumn);
            metaPreferences.setFileSizeVisible(lengthColumn);
            metaPreferences.setRevisionIdVisible(revisionColumn);
            userPreferences.setMetaPreferences(metaPreferences);

            KrystalSession krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");

            // The user name that keys the stored record comes from the session, not from the
            // request.
            userPreferences.setUserName(krystalSession.getKrystalUser().getUserName());

            // The same values are copied onto the session user's preferences so the rest of the
            // session sees them without rereading. This happens before the DAO write, so a failed
            // write still leaves the session changed.
            krystalSession.getKrystalUser().getUserPreferences().setCheckOutPath(checkOutDir);
            krystalSession.getKrystalUser().getUserPreferences().setHitlistSize(pageSize);
            krystalSession.getKrystalUser().getUserPreferences().setDocumentWindowAlign(documentWindowAlign);
            krystalSession.getKrystalUser().getUserPreferences().setDocumentWindowWidth(documentWindowWidth);
            krystalSession.getKrystalUser().getUserPreferences().setDocumentWindowHeight(documentWindowHeight);
            // One MetaColumnPreferences instance is shared by the new record and the session copy.
            krystalSession.getKrystalUser().getUserPreferences().setMetaPreferences(metaPreferences);

            UserPreferencesDAO userPreferencesDAO = UserPreferencesDAO.getInstance();
            userPreferencesDAO.updateUserPreferences(userPreferences);

            // The audit entry is written only after the DAO update returns without an exception.
            AuditLogManager.log(new AuditLogRecord(krystalSession.getKrystalUser().getUserId(), "U", "Preferences Changed", krystalSession.getKrystalUser().getUserName(), request.getRemoteAddr(), 2));
        } catch (Exception e) {
            // Failures in reading parameters, the DAO write or the audit log all land here.
            // Session values set before the failure stay as they are.
            krystalSession.getExceptionHandler().addException("Error in deleting User Preferences", e);
            e.printStackTrace();
        }
    }

    public void delete() {
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns
     * null.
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

    public void action() {
        // mode comes from BaseTag: 4 renders the edit form and 5 saves it. Values outside 1 to 6
        // fall through with no output.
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
        }
    }
}
