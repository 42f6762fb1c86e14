/*
 * Renders, from a JSP custom tag, the HTML for listing, creating and deleting hotlinks between
 * document classes. doStartTag initializes the tag, loads the KrystalSession from the HTTP session
 * and calls action, which picks one handler from the inherited mode value. Each handler reads
 * request parameters, queries DocumentClassDAO or DocumentClassLinkDAO and writes markup straight
 * to out. Creating a hotlink spans three requests: addPage1 emits the className and
 * linkedClassName fields that addPage2 reads, and addPage2 emits classId, linkedClassId, indexName
 * and txtLinkName, which are exactly what insert reads. Read permission on the linked class,
 * checked through AccessControlManager, decides which classes and links a user sees, and admin
 * status adds the editing controls.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.DocumentClassLink;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentClassLinkDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AccessControlManager;
import com.torretro.dms.security.ACL;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public class KrystalDocumentClassLinks extends BaseTag implements KrystalObjectTag {
    /**
     * Set in doStartTag from the KRYSTAL_SESSION attribute; every handler uses it for the current
     * user and to record exceptions, so it must be set before action runs.
     */
    private KrystalSession krystalSession = null;
    /**
     * Mode values used as case labels in action for the two add pages; as compile-time constants
     * they widen to match the int switch alongside the literal modes.
     */
    public static final byte DOCUMENTCLASSLINK_ADD_PAGE1 = 7;
    public static final byte DOCUMENTCLASSLINK_ADD_PAGE2 = 8;

    public KrystalDocumentClassLinks() {
        super();
    }

    /**
     * init runs before session is read, and both before action, because every handler uses
     * request, out and krystalSession; SKIP_BODY means the tag's body is never evaluated, so all
     * output comes from the handler.
     */
    public int doStartTag() throws JspException {
        init(pageContext);
        krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
        action();
        return SKIP_BODY;
    }

    /**
     * Returning EVAL_PAGE lets the rest of the JSP render after the tag's output, including after
     * a handler has printed an error table.
     */
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    /**
     * Shows the hotlinks defined for the class in docClassId, one row per link whose linked class
     * the user may read; objId and revId pass through into each link's showHits URL.
     */
    public void list() {
        try {
            String docclassid = request.getParameter("docClassId");
            int documentClassId = Integer.parseInt(docclassid);
            String revid = request.getParameter("revId");
            String docid = request.getParameter("objId");
            out.println("<table class=\"datatable\">");
            DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassById(documentClassId);
            String className = documentClass.getClassName();
            ArrayList<DocumentClassLink> documentClassLinkList = DocumentClassLinkDAO.getInstance().readDocumentClassLinkByClassId(documentClassId);
            // count tracks readable links only: it triggers the header on the first one and later
            // chooses between the button bar and the empty message.
            int count = 0;
            String linkName = "";
            int linkId = 0;
            int linkedClassId = 0;
            for (DocumentClassLink documentClassLink : documentClassLinkList) {
                linkId = documentClassLink.getLinkId();
                linkName = documentClassLink.getLinkName();
                linkedClassId = documentClassLink.getLinkedClassId();
                // The ACL is fetched per link for the linked class with type "DC", so links to
                // classes the user cannot read are left out entirely.
                AccessControlManager aclManager = new AccessControlManager();
                ACL acl = aclManager.getACL(linkedClassId, "DC", krystalSession.getKrystalUser());
                if (acl.canRead()) {
                    count++;
                    // Header cells are printed only on the first readable link, so a class whose
                    // links are all unreadable gets no header, just the "No hotlink found" row;
                    // the extra header cell for admins lines up with the checkbox column added
                    // below.
                    if (count == 1) {
                        if (krystalSession.getKrystalUser().isAdmin()) {
                            out.println("<th style=\"text-align=center;\" " + "width=\"2%\">&nbsp;</th>\n");
                        }
                        out.println("<th  style=\"text-align=center;\" " + "width=\"2%\">&nbsp;</th>\n");
                        out.println("<th>Hotlink name</th>\n");
                    }
                    out.println("<tr>\n");
                    if (krystalSession.getKrystalUser().isAdmin()) {
                        // The checkbox value is the link id; delete reads every checked linkId
                        // parameter.
                        out.println("<td style=\"text-align=center;\" width=\"2%\"><input type=\"checkbox\" " + "name=\"linkId\" value=\"" + linkId + "\"></td>\n");
                    }
                    // linkName is URL-encoded as a query value and HTML-escaped where shown as
                    // text, e.g. the name "A & B" becomes A+%26+B in the URL and A &amp; B in the
                    // anchor text.
                    out.println("<td style=\"text-align=center;\" width=\"2%\"><a href=\"/showHits.jsp?viewType=link&linkId=" + linkId + "&linkName=" + URLEncoder.encode(linkName, StandardCharsets.UTF_8) + "&objId=" + escapeHtml(docid) + "&revId=" + escapeHtml(revid) + "\"" + " title=\"Show hotlinked documents\" onmouseover=\"self.status='Show hotlinked documents';return true;\" onmouseout=\"self.status=''; return true;\">" + "<img src=\"./images/hotlinks.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" border=\"0\"></a></td>\n");
                    out.println("<td >" + " <a href=\"./showHits.jsp?viewType=link&linkId=" + linkId + "&linkName=" + URLEncoder.encode(linkName, StandardCharsets.UTF_8) + "&objId=" + escapeHtml(docid) + "&revId=" + escapeHtml(revid) + "\" title=\"Show hotlinked documents\" onmouseover=\"self.status='Show hotlinked documents';return true;\" onmouseout=\"self.status=''; return true;\">" + escapeHtml(linkName) + "</a></td>\n");
                    out.println("</tr>\n");
                }
            }
            // With at least one readable link, only admins get the Delete, New and Reset buttons;
            // New opens createDocumentClassLink.jsp for the same class name.
            if (count > 0) {
                if (krystalSession.getKrystalUser().isAdmin()) {
                    out.println("<th style=\"text-align=center;\" colspan=\"3\">\n");
                    out.println("<input class=\"inputctl\" type=\"submit\"  value=\"Delete\" >\n");
                    out.println("<input class=\"inputctl\" type=\"button\" " + "value=\"New...\" onClick=\"window.location.href='./createDocumentClassLink.jsp?className=" + className + "'\" >\n");
                    out.println("<input class=\"inputctl\" type=\"reset\" value=\"Reset\" >\n");
                    out.println("</th>\n");
                }
            } else {
                out.println("<tr>\n");
                out.println("<td>\n");
                out.println("No hotlink found.");
                if (krystalSession.getKrystalUser().isAdmin()) {
                    out.println(" <a href=\"./createDocumentClassLink.jsp?className=" + className + "\">Click here to add new.</a>\n");
                }
                out.println("</td>\n");
                out.println("</tr>\n");
            }
            out.println("</table>");
        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in reading Document Class Links", e);
            try {
                out.println("<table class=\"datatable\">");
                out.println("<tr>" + "<td>");
                out.println("No hotlink found." + "<a href=\"./workspace.jsp\">" + " Click here to continue.</a>");
                out.println("</td>" + "</tr>");
                out.println("</table>");
            } catch (Exception i) {
                i.printStackTrace();
            }
        }
    }

    public void add() {
    }

    /**
     * Builds a DocumentClassLink from the fields addPage2 emits; a non-numeric classId or
     * linkedClassId throws before any output, and the catch only records the error and prints the
     * stack trace, so this tag then writes nothing.
     */
    public void insert() {
        try {
            String strClassId = request.getParameter("classId");
            String strLinkedClassId = request.getParameter("linkedClassId");
            String linkName = request.getParameter("txtLinkName");
            String indexName = request.getParameter("indexName");
            String className = request.getParameter("className");
            int classId = Integer.parseInt(strClassId);
            int linkedClassId = Integer.parseInt(strLinkedClassId);
            DocumentClassLink documentClassLink = new DocumentClassLink();
            documentClassLink.setClassId(classId);
            documentClassLink.setLinkName(linkName);
            out.println("<table class=\"datatable\">");
            // Only classId and linkName are set when validateDocumentClassLink runs; a true result
            // is reported as an existing hotlink of that name with a history-back link, otherwise
            // the remaining fields are filled in and the link is stored.
            if (DocumentClassLinkDAO.getInstance().validateDocumentClassLink(documentClassLink)) {
                out.println("<tr>\n");
                out.println("<td  colspan=\"2\"> Hotlink <b> " + escapeHtml(linkName) + "</b> already exists. " + "<a href=\"#\" onClick=\"javascript:window.history.go(-1)\">" + "Click here to try again.</a>");
                out.println("</td>\n");
                out.println("</tr>\n");
            } else {
                documentClassLink.setLinkedClassId(linkedClassId);
                documentClassLink.setLinkColumn(indexName);
                // The description is the same constant for every link created here; the chosen
                // index column is what is stored as the link column.
                documentClassLink.setLinkDescription("Document Links");
                DocumentClassLinkDAO.getInstance().addDocumentClassLink(documentClassLink);
                out.println("<tr>\n");
                out.println("<td  colspan=\"2\"> Hotlink <b>" + escapeHtml(linkName) + "</b> added successfully. " + "<a href=\"/showHits.jsp?className=" + escapeHtml(className) + "\">" + "Click here to continue.</a></td>");
                out.println("</tr>\n");
            }
            out.println("</table>");
        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in adding Document Class Links", e);
            e.printStackTrace();
        }
    }

    public void edit() {
    }

    public void update() {

    }

    /**
     * Deletes every checked linkId from the list form; with no boxes checked the empty array
     * yields just an empty table.
     */
    public void delete() {
        try {
            out.println("<table class=\"datatable\">");
            String[] linkIds = (request.getParameterValues("linkId") != null) ? request.getParameterValues("linkId") : new String[0];
            for (int i = 0; i < linkIds.length; i++) {
                // The name is read before deleting because the confirmation row needs it; ids are
                // handled in order, so if one fails, the earlier ones stay deleted and their rows
                // are already printed.
                String linkName = DocumentClassLinkDAO.getInstance().readDocumentClassLinkById(Integer.parseInt(linkIds[i])).getLinkName();
                DocumentClassLinkDAO.getInstance().deleteDocumentClassLinkById(Integer.parseInt(linkIds[i]));
                out.println("<tr><td>" + "Hotlink <b>" + escapeHtml(linkName) + "</b> deleted successfully.</td></tr>");
            }
            out.println("</table>");
        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in deleting Document Class Links", e);
            // The error rows are appended inside the table opened above, which this block then
            // closes.
            try {
                out.println("<tr><td><b  style=\"color:red\">");
                out.println("Delete failed. </b>Hotlink does not exist." + "<a href=\"./workspace.jsp\">" + " Click here to continue.</a>");
                out.println("</td></tr>");
                out.println("</table>");
            } catch (Exception i) {
                i.printStackTrace();
            }
        }
    }

    /**
     * Lists, as radio buttons named linkedClassName, the displayed classes other than className
     * that share at least one index column name with it and that the user may read, with the
     * selected class shown once above them.
     */
    private void addPage1() {
        try {
            String className = request.getParameter("className");
            out.println("<table class=\"datatable\">");
            DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(className);
            int availableClasses = 0;
            boolean showHeader = true;
            ArrayList<DocumentClass> documentClassList = DocumentClassDAO.getInstance().readDocumentClasses("DISPLAY = 'Y'");
            boolean showDocClass = false;
            for (DocumentClass linkedDocumentClass : documentClassList) {
                String linkedClassName = linkedDocumentClass.getClassName();
                if (linkedClassName.equals(className)) {
                    continue;
                }
                String classDesc = linkedDocumentClass.getClassDescription();
                int docClassId = linkedDocumentClass.getClassId();
                // count each index of the selected class that the candidate class shares, when the user may read it
                for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                    String indexName = indexDefinition.getIndexColumnName();
                    for (IndexDefinition linkedIndexDefinition : linkedDocumentClass.getIndexDefinitions()) {
                        String linkedIndexName = linkedIndexDefinition.getIndexColumnName();
                        // The break stops at the first match per outer index, so availableClasses
                        // grows by the number of the selected class's indexes found in the
                        // candidate, not by one per class: a candidate sharing indexes A and B
                        // adds 2. It is only ever compared with zero.
                        if (linkedIndexName.equals(indexName) && new AccessControlManager().getACL(docClassId, "DC", krystalSession.getKrystalUser()).canRead()) {
                            showDocClass = true;
                            availableClasses++;
                            break;
                        }
                    }
                }
                // showDocClass is reset here so the next candidate starts unset; without it, one
                // matching class would cause every later readable class to be listed.
                if (showDocClass) {
                    showDocClass = false;
                    // showHeader makes the selected-class row and the headings print once, just
                    // before the first listed candidate; if no candidate qualifies they never
                    // appear.
                    if ((availableClasses > 0) && (showHeader)) {
                        out.println("<th colspan=3>Selected document class</th>");
                        out.println("<tr><td><img src=\"/images/foldericon.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" ></td><td colspan=2>" + documentClass.getClassDescription() + "</td></tr>");
                        out.println("<th colspan=\"3\"><b>Document classes</b></th>\n");
                        showHeader = false;
                    }
                    AccessControlManager aclManager = new AccessControlManager();
                    ACL acl = aclManager.getACL(docClassId, "DC", krystalSession.getKrystalUser());
                    if (acl.canRead()) {
                        out.println("<tr>\n");
                        out.println("<td style=\"text-align=center;\"" + "width=\"2%\"> <input type=\"radio\" name=\"linkedClassName\" " + "value=\"" + linkedClassName + "\"></td>\n");
                        out.println("<td style=\"text-align=center;\" width=\"2%\"> <img src=\"./images/foldericon.gif\" width=\"16\" height=\"16\" " + "hspace=\"0\" vspace=\"0\"></td>\n");
                        out.println("<td >" + classDesc + " </td>\n");
                        out.println("</tr>\n");
                    }
                }
            }
            if (availableClasses > 0) {
                out.println("<th style=\"text-align=center;\" colspan=\"3\">\n");
                // The hidden className carries the selected class forward to addPage2, which reads
                // it together with the chosen linkedClassName radio value.
                out.println("<input type=\"hidden\" name=\"className\" value=\"" + escapeHtml(className) + "\">\n");
                out.println("<input class=\"inputctl\" type=\"submit\"  " + "value=\"Next\" >&nbsp;\n");
                out.println("<input class=\"inputctl\" type=\"reset\"  value=\"Reset\" >\n");
                out.println("</th>\n");
            } else {
                out.println("<tr><td colspan=\"3\">No document class found</td></tr>\n");
            }
            out.println("</table>");
        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in add page 1 Document Class Links", e);
            e.printStackTrace();
        }
    }

    /**
     * Looks up both classes by name, shows their descriptions, then offers one radio per index
     * column name present in both classes and a text box for the hotlink name; the hidden classId
     * and linkedClassId are the numeric ids insert parses.
     */
    private void addPage2() {
        String className = request.getParameter("className");
        String linkedClassName = request.getParameter("linkedClassName");
        try {
            DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(className);
            int classId = documentClass.getClassId();
            String documentClassDescription = documentClass.getClassDescription();
            DocumentClass linkedDocumentClass = DocumentClassDAO.getInstance().readDocumentClassByName(linkedClassName);
            int linkedClassId = linkedDocumentClass.getClassId();
            String linkedDocumentClassDescription = linkedDocumentClass.getClassDescription();
            out.println("<table class=\"datatable\">\n");
            out.println("<tr >\n");
            out.println("<td width=\"200\"> Document classes </td>\n");
            out.println("<td> <b>" + documentClassDescription + "</b></td>\n");
            out.println("</tr>\n");
            out.println("<tr >\n");
            out.println("<td>Document class for hotlink</td>\n");
            out.println("<td><b>" + linkedDocumentClassDescription + "</b></td>\n");
            out.println("</tr>\n");
            out.println("</table>\n");
            out.println("<table class=\"datatable\">\n");
            out.println("<th class=\"columntitle\" colspan=\"3\" >Hotlink Details</th>\n");
            out.println("<tr><td colspan=\"3\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
            out.println("<th class=\"columntitle\" colspan=\"3\" >Index fields <font color=\"red\">*</font></th>\n");
            // The nested loop emits one radio per pair of equal column names; the radio value is
            // the column name, and the label is the linked class's display name for it.
            for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                String indexName = indexDefinition.getIndexColumnName();
                for (IndexDefinition linkedIndexDefinition : linkedDocumentClass.getIndexDefinitions()) {
                    String linkedIndexName = linkedIndexDefinition.getIndexColumnName();
                    String linkedIndexDescription = linkedIndexDefinition.getIndexDisplayName();
                    if (linkedIndexName.equals(indexName)) {
                        out.println("<tr>\n");
                        out.println("<td style=\"text-align=center;\"> <input type=\"radio\" name=\"indexName\" " + "value=\"" + indexName + "\"></td>\n");
                        out.println("<td style=\"text-align=center;\"> <img src=\"./images/indexField.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></td>\n");
                        out.println("<td> " + linkedIndexDescription + "</td>\n");
                        out.println("</tr>\n");
                    }
                }
            }
            out.println("");
            out.println("</table>");
            out.println("<table class=\"datatable\">");
            out.println("<tr>");
            out.println("<td> Hotlink name <font color=\"red\">*</font></td>");
            out.println("<td><input  type=\"text\" name=\"txtLinkName\" size=\"40\"></td>");
            out.println("</tr>");
            out.println("<th colspan=\"2\"style=\"text-align=center;\">");
            out.println("<input type=\"hidden\" value=\"" + escapeHtml(className) + "\" name=\"className\">");
            out.println("<input type=\"hidden\" value=\"" + classId + "\" name=\"classId\">");
            out.println("<input  type=\"hidden\" value=\"" + linkedClassId + "\" name=\"linkedClassId\">");
            out.println("<input class=\"inputctl\" type=\"submit\"  value=\"Submit\"> &nbsp;");
            out.println("<input class=\"inputctl\" type=\"reset\"  value=\"Reset\">" + "</th>");
            out.println("</table>");
        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in add page 2 Document Class Links", e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the five characters &, <, >, " and ' with entities, e.g. O'Neil <x> becomes
     * O&#39;Neil &lt;x&gt;; a null input returns null, which string concatenation then prints as
     * the text null.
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
     * Dispatches on the inherited mode: 1 lists, 3 inserts, 6 deletes, and 7 and 8 run the two add
     * pages; any other value writes nothing.
     */
    public void action() {
        switch (mode) {
            case 1:
                list();
                break;
            case 3:
                insert();
                break;
            case 6:
                delete();
                break;
            case DOCUMENTCLASSLINK_ADD_PAGE1:
                addPage1();
                break;
            case DOCUMENTCLASSLINK_ADD_PAGE2:
                addPage2();
                break;
            default:
                break;
        }
    }
}
