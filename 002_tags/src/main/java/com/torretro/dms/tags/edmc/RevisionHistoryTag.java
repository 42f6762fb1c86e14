/*
 * A JSP tag that renders a table of a document's revisions, one row per record, with each cell
 * linking to showObject.jsp for that revision. The container sets objId through setObjId before
 * doStartTag, which parses it, fetches the history from RevisionManager and looks up each acting
 * user's real name through UserDAO. A NewWindow setting of Y makes the links open a popup through
 * a script instead of navigating the page. Exceptions are reported to the session's exception
 * handler, and a fallback message is written.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.RevisionRecord;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.RevisionManager;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.util.EnvironmentBean;
import com.torretro.dms.util.StringHelper;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class RevisionHistoryTag extends BaseTag {
    private Tag parent = null;
    /**
     * Tag attribute holding the object id as text. It must parse as an integer.
     */
    private String objId = null;

    private KrystalSession krystalSession = null;


    public void setParent(Tag parent) {
        this.parent = parent;
    }

    public Tag getParent() {
        return parent;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            init(pageContext);
            krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");

            // Only an exact, case-sensitive Y turns on popup links.
            boolean newWindow = (EnvironmentBean.getInstance().getString("NewWindow").equals("Y"));
            int recCount = 1;
            int objid = Integer.parseInt(objId);
            RevisionManager revisionManager = new RevisionManager();
            ArrayList<RevisionRecord> revisionList = revisionManager.getRevisionHistory(objid);
            out.println("<table class=\"datatable\">");
            // Header cells are written only when there is at least one revision. Otherwise a
            // single message row is the whole table body.
            if (revisionList.size() > 0) {
                out.println("<th  width=\"80\" style=\"text-align=center;\">Revision Id</th>");
                out.println("<th>Action</th>");
                out.println("<th>Date</th>");
                out.println("<th>User</th>");

                for (RevisionRecord revisionRecord : revisionList) {
                    String revId = revisionRecord.getRevisionId();
                    String userAction = escapeHtml(revisionRecord.getUserAction());
                    String dateOfAction = revisionRecord.getDateTime();
                    String userName = revisionRecord.getUserName();
                    // show the user's real name instead of the login name
                    User user = UserDAO.getInstance().readUserByName(userName);
                    userName = escapeHtml(user.getRealName());
                    // Both variants of documentURL end inside an open double-quoted value, href in
                    // one and onClick in the other. Each cell below closes it by adding a quote
                    // before title, so any change to either string must keep that shape.
                    String documentURL = "href=\"showObject.jsp?objId=" + objid + "&revId=" + revId;
                    if (newWindow) {
                        // Naming the window DocumentWin plus the object id makes window.open reuse
                        // one popup per object, so revisions of the same document load into the
                        // same window.
                        documentURL = "href=# onClick=\"javascript:window.open('showObject.jsp?objId=" + objid + "&revId=" + revId + "','DocumentWin" + objid + "','width=520,top=0,left=489,height=700,resizable=yes')";
                    }
                    // rows start here
                    out.println("<tr>");

                    out.println("<td  style=\"text-align=center;\"><a  " + documentURL + "\" title=\"View Document\" onmouseover=\"self.status='View document';return true;\" onmouseout=\"self.status=''; return true;\">" + revId + "</a></td>");
                    out.println("<td><a " + documentURL + "\" title=\"View Document\" onmouseover=\"self.status='View document';return true;\" onmouseout=\"self.status=''; return true;\">" + userAction + "</a></td>");
                    // The stored date string is reformatted to month/day/two-digit-year
                    // hour:minute.
                    out.println("<td><a " + documentURL + "\" title=\"View Document\" onmouseover=\"self.status='View document';return true;\" onmouseout=\"self.status=''; return true;\">" + StringHelper.formatDate(dateOfAction, "MM/dd/yy HH:mm") + " </a></td>");
                    out.println("<td><a " + documentURL + "\" title=\"View Document\" onmouseover=\"self.status='View document';return true;\" onmouseout=\"self.status=''; return true;\">" + userName + "</a></td>");

                    //cols ended here
                    recCount++;
                }
            } else {
                out.println("<tr><td>No revision history found.<a href=\"./workspace.jsp\"> Click here to continue.</a> </td></tr>");
            }
            //table ends here
            out.println("</table>");

        } catch (Exception e) {
            // Any exception, even one thrown partway through the rows, ends up here. The fallback
            // table is added after whatever was already written, and a failure while writing it is
            // only printed.
            krystalSession.getExceptionHandler().addException("Error in reading Revision History", e);
            try {
                out.println("<table class=\"datatable\">");
                out.println("<tr><td>");
                out.println("No revision history found.<a href=\"./workspace.jsp\"> Click here to continue.</a>");
                out.println("</td></tr>");
                out.println("</table>");
            } catch (Exception i) {
                i.printStackTrace();
            }
        }//end of catch

        return Tag.SKIP_BODY;
    }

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
        return (Tag.EVAL_PAGE);
    }

    /**
     * Clears objId and parent when the container releases the handler.
     */
    public void release() {
        objId = null;
        parent = null;
    }
}
