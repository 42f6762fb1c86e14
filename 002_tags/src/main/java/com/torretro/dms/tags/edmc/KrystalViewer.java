/*
 * A JSP tag that writes the markup embedding a Java applet document viewer for one document
 * revision. doStartTag reads objId and revId from the request, builds an absolute URL back to
 * systemViewer.jsp on this server and passes it to the applet as IMAGE_URL. Errors go to the
 * session's exception handler, and the rest of the page still renders.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class KrystalViewer extends BaseTag {
    private Tag parent = null;
    /**
     * Set from the KRYSTAL_SESSION attribute on each doStartTag and used only to report errors.
     */
    KrystalSession krystalSession = null;

    public Tag getParent() {
        return this.parent;
    }

    public void setParent(Tag parent) {
        this.parent = parent;
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            init(pageContext);
            krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
            // objId must be an integer. A missing or non-numeric value throws
            // NumberFormatException, which the catch reports, and no markup is written.
            int objId = Integer.parseInt(request.getParameter("objId"));
            String revId = request.getParameter("revId");

            String trgUrl = "";

            String strScheme = request.getScheme();
            StringBuffer sb = new StringBuffer(strScheme);
            String strServerName = request.getServerName();
            int nServerPort = request.getServerPort();
            sb.append("://");
            sb.append(strServerName);
            if (nServerPort != 80) {
                sb.append(":");
                sb.append(nServerPort);
            }
            trgUrl = sb.toString() + (request.getContextPath());
            // revId is escaped before it goes into the query string. objId needs no escaping
            // because it was parsed to an int.
            String baseURL = trgUrl + "/systemViewer.jsp?objId=" + objId + "&revId=" + ShowHitsTag.escapeHtml(revId);


            out.println("<span>");
            out.println("<OBJECT");
            out.println("classid = \"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"");
            out.println("codebase = \"http://java.sun.com/update/1.4.2/jinstall-1_4-windows-i586.cab#Version=1,4,0,0\"");
            out.println("WIDTH = \"100%\" HEIGHT = \"100%\" >");
            out.println("<PARAM NAME = CODE VALUE = \"com.torretro.dms.viewer.DocumentViewer\" >");
            out.println("<PARAM NAME = CODEBASE VALUE = \"applet/\" >");
            out.println("<PARAM NAME = ARCHIVE VALUE = \"krystalviewer.jar\" >");
            out.println("<PARAM NAME = \"type\" VALUE = \"application/x-java-applet;version=1.4\">");
            out.println("<PARAM NAME = \"scriptable\" VALUE = \"false\">");
            // encodeURL adds the session ID to the URL when the client does not keep session
            // cookies, so the applet's request can join the user's session.
            out.println("<PARAM NAME = \"IMAGE_URL\" VALUE=\"" + response.encodeURL(baseURL) + "\">");
            out.println("<PARAM NAME=\"cache_version\" VALUE=\"1.0.1.17\">");
            out.println("<PARAM NAME = \"image\" VALUE=\"images/appletlogo.gif\">");
            out.println("<PARAM NAME = \"boxbgcolor\" VALUE=\"#ffffff\">");
            out.println("<COMMENT>");
            // The applet settings are written twice: as PARAM children of OBJECT and as attributes
            // of this nested EMBED. Any changed parameter must be updated in both places.
            out.println("<EMBED");
            out.println("type = \"application/x-java-applet;version=1.4\" \\");
            out.println("CODE = \"com.torretro.dms.viewer.DocumentViewer\" \\");
            out.println("ARCHIVE = \"applet/krystalviewer.jar\" \\");
            out.println("WIDTH = \"100%\" \\");
            out.println("HEIGHT = \"100%\" \\");
            out.println("IMAGE_URL =\"" + response.encodeURL(baseURL) + "\" \\");
            out.println("scriptable = \"false\" \\");
            out.println("image =\"images/appletlogo.gif\" \\");
            out.println("boxbgcolor =\"#ffffff\" \\");
            out.println("pluginspage = \"http://java.sun.com/products/plugin/index.html#download\" cache_version=\"1.0.1.17\">");
            out.println("<NOEMBED>");
            out.println("</NOEMBED>");
            out.println("</EMBED>");
            out.println("</COMMENT>");
            out.println("</OBJECT>");
            out.println("</span>");

        } catch (Exception ex) {
            krystalSession.getExceptionHandler().addException("Error in System Viewer", ex);
            ex.printStackTrace();
        }
        return Tag.SKIP_BODY;
    }

    // override the doEndTag() so that processing
    // can continue with the rest of the JSP
    @Override
    public int doEndTag() throws JspException {
        return (Tag.EVAL_PAGE);
    }

    /**
     * Clears only the parent; krystalSession is reassigned on the next doStartTag.
     */
    public void release() {
        parent = null;
    }
}
