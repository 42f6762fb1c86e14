/*
 * A JSP tag that writes a search form for notes. The form has a required text field, a
 * multi-select of document classes the current user may read, and a multi-select of users. Classes
 * come from DocumentClassDAO filtered by a DISPLAY = 'Y' clause and are then checked one by one
 * against the user's ACL; users come from UserDAO. Errors are reported to the session's exception
 * handler, and output already written stays.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AccessControlManager;
import com.torretro.dms.security.ACL;
import com.torretro.dms.tags.BaseTag;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class SearchNoteTag extends BaseTag {
    /**
     * Set from the KRYSTAL_SESSION attribute at the start of each doStartTag. The catch block uses
     * it to report errors.
     */
    KrystalSession krystalSession = null;

    @Override
    public int doStartTag() throws JspException {
        try {
            init(pageContext);
            krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");

            // The argument is passed to the DAO as a filter expression, so only classes flagged
            // for display are candidates.
            ArrayList<DocumentClass> documentClassList = DocumentClassDAO.getInstance().readDocumentClasses("DISPLAY = 'Y'");

            out.println("<table class=\"datatable\">");
            out.println("<th  colspan=\"2\">Enter search criteria below</th>");
            out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
            out.println("<tr>");

            out.println("<td> Search text <font color=\"red\">*</font></td>");
            out.println("<td><input type=\"text\"  name=\"searchString\"" + " size=\"40\"></td>");
            out.println("</tr>");

            out.println("<tr valign=\"top\">");

            out.println("<td>Document class <font color=\"red\">*</font></td>");
            out.println("<td>");
            // Because the list allows multiple selection, docClass can arrive as several request
            // values, one class id per selected option.
            out.println("<select size=\"6\" multiple=\"multiple\" name=\"docClass\"> ");
            int docClassCount = 1;

            for (DocumentClass documentClass : documentClassList) {
                String classDescription = documentClass.getClassDescription();
                int docClassId = documentClass.getClassId();
                // Each class is checked with type DC against the session user. Classes whose ACL
                // denies read are left out entirely, so every option value is a class id the user
                // may read.
                AccessControlManager aclManager = new AccessControlManager();
                ACL acl = aclManager.getACL(docClassId, "DC", krystalSession.getKrystalUser());
                if (acl.canRead()) {
                    docClassCount++;
                    out.println("<option value=\"" + docClassId + "\">" + escapeHtml(classDescription) + "</option>");
                }
            }
            out.println("</select>");
            out.println("</td></tr>");


            out.println("<tr><td>Posted by <font color=\"red\">*</font></td>");
            out.println("<td>");

            // The user list is read with an empty filter string in both branches, so
            // administrators and other users get the same list.
            ArrayList<User> userList = null;
            if (krystalSession.getKrystalUser().getUserName().equalsIgnoreCase("ADMINISTRATOR")) {
                userList = UserDAO.getInstance().readUsers("");
            } else {
                userList = UserDAO.getInstance().readUsers("");
            }
            int userCount = 1;
            out.println("<select size=\"6\" multiple=\"multiple\" name=\"user\"> ");
            for (User user : userList) {
                String uName = user.getUserName();
                String realName = user.getRealName();
                userCount++;
                // The option value is the login name and the visible text is the real name. Both
                // are escaped because either may contain quotes or angle brackets.
                out.println("<option value=\"" + escapeHtml(uName) + "\">" + escapeHtml(realName) + "</option>");
            }
            out.println("</select>");
            out.println("</td></tr>");

            out.println("<th colspan=\"2\" style=\"text-align=center;\">");
            out.println("<input class=\"inputctl\" type=\"submit\"  value=\"Search\">&nbsp;");
            out.println("<input class=\"inputctl\" type=\"reset\"  value=\"Reset\" ></th>");

            out.println("</table>");

        } catch (Exception e) {
            krystalSession.getExceptionHandler().addException("Error in Search Note", e);
            e.printStackTrace();
        }
        return Tag.SKIP_BODY;
    }

    /**
     * Uses the same five-character entity escaping as the other tags, so it's becomes it&#39;s. A
     * null input returns null.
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

    @Override
    public int doEndTag() throws JspException {
        return Tag.EVAL_PAGE;
    }
}
