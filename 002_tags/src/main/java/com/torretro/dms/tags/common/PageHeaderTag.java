/*
 * Writes the shared top of a page from a JSP tag: the HTML head with stylesheets and scripts, an
 * opening body tag with a hidden loading panel, and a banner with the signed-in user's names and
 * navigation menus. doStartTag builds a base URL from the request and looks up the login in the
 * session, then calls printHeader. printHeader decides what to emit by matching the request path,
 * taken after the context path, against fixed page lists. printPageTop and its menu and separator
 * helpers prefix their links with that base URL. When the visitor is redirected, doStartTag or
 * printHeader sets skipPage, which doEndTag reads on the same handler to stop the rest of the
 * page.
 */
package com.torretro.dms.tags.common;

import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.util.EnvironmentBean;
import com.torretro.dms.util.StringHelper;

import javax.servlet.jsp.JspException;

public class PageHeaderTag extends BaseTag {
	
	/**
	 * Rebuilt on every doStartTag from the current request, so it is only meaningful after that
	 * call.
	 */
	private String BASEURL = "";
	/**
	 * Read from the session in doStartTag; printHeader and printPageTop use it only after it has
	 * been checked for null.
	 */
	private KrystalSession krystalSession;
	/**
	 * Carries the redirect decision from doStartTag, or from printHeader through it, to doEndTag.
	 */
	private boolean skipPage = false;

	public int doStartTag() throws JspException {
		// Runs before any use of request, session, response or out, which this class reads but
		// does not declare.
		init(pageContext); 
		// Reset on each start so that a redirect decided on an earlier use of this handler does
		// not make doEndTag skip the current page.
		skipPage = false;
		
		StringBuffer baseUrl = new StringBuffer();
        // The base URL uses the scheme the request came in on.
        baseUrl.append(request.getScheme() + "://" + request.getServerName());
        
		if (request.getServerPort() != 80){
			baseUrl.append(":");
			baseUrl.append(request.getServerPort());
		}
		// The context path is appended as it is, so every link built from BASEURL carries it.
		baseUrl.append(request.getContextPath());
		BASEURL = baseUrl.toString();
		// Without a login the browser is sent to the login page, and doEndTag skips the page.
		krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
		if (krystalSession == null) {
			skipPage = true;
			try {
				response.sendRedirect(request.getContextPath() + "/index.jsp");
			} catch (java.io.IOException e) {
				throw new JspException(e);
			}
			// Nothing has been written to out at this point, so the redirect is the whole
			// response.
			return SKIP_BODY;
		}
		// Only reached with a session user, so every later krystalSession.getKrystalUser() call
		// has a session to read from.
		printHeader();
		return SKIP_BODY;
	}

	private void printHeader() {		
		try {
			 // Strips the context path from the URI. For example, /dms/Workflow/showTask.jsp
			 // becomes /Workflow/showTask.jsp, and all the page lists below are matched against
			 // this value.
			 String servletName = request.getRequestURI().substring(request.getContextPath().length());
			 String onLoadString = "";
			 // The test is greater than zero, not at least zero. Because the path begins with a
			 // slash, /Workflow/showTask.jsp finds the word at index 1 and counts as a workflow
			 // page.
			 boolean isWorkflowFile = servletName.indexOf("Workflow") > 0;
			
			 String appName = "Community Document Management System";
			 if(isWorkflowFile)
				 appName = "Business Process Management";
					
			 out.println("<html>");
			 out.println("<head>");	
			 out.println("<title>KRYSTAL &#8482;  " + appName + "</title>");	
			 // Unlike the other links, this href has no BASEURL prefix, so it resolves from the
			 // server root rather than from the context path.
			 out.println( "<link href=\"/CSS/krystal.css\" rel=\"stylesheet\" type=\"text/css\" />" );	
			 if(isWorkflowFile){
				 out.println("<link rel=\"stylesheet\" href=\"" + BASEURL +  "/Workflow/Resources/default.css\" type=\"text/css\">");
				 out.println("<script LANGUAGE=\"JavaScript\" src=\"" + BASEURL +  "/Workflow/Resources/workflow.js\"></script>");
			 }
		
			 boolean isControlPanelPage = false;
			 // A case-sensitive substring test anywhere in the path, so /cpanel/users.jsp matches
			 // and /CPanel/users.jsp does not.
			 if(servletName.contains("cpanel"))
				 isControlPanelPage = true;
				 	 
			 
			 out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + BASEURL +  "/CSS/tabcontent.css\" />");
			 out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + BASEURL +  "/CSS/datePicker.css\" />");	
		
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/datePicker.js\"></script>");
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/tabcontent.js\"></script>");
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/functions.js\"></script>");	
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/anylink.js\"></script>");	
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/actions.js\"></script>");
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/validations.js\"></script>");
			 out.println("<script LANGUAGE=\"JavaScript\" type=\"text/javascript\" src=\"" + BASEURL +  "/JS/adminValidations.js\"></script>");
			 out.println("</head>");
		
		
			 onLoadString = "";
			 // Only /workspace.jsp and /showHits.jsp get a body onload handler, and this value
			 // also decides whether the script further down is written.
			 if(showLoadingDiv(servletName))
		 		{
		 			onLoadString = "bodyOnLoad();";
		 		}
			 
			// The admin check comes after the head has been written, and only for paths containing
			// cpanel.
			if(isControlPanelPage) {
				if(!krystalSession.getKrystalUser().isAdmin()) {
					skipPage = true;
					// The target is relative, so from /dms/cpanel/index.jsp the browser goes to
					// /dms/cpanel/accessDenied.jsp. The early return skips the body and the
					// banner.
					response.sendRedirect("./accessDenied.jsp");
					return;
				}
			}
			
							
			// The two workflow frame pages get neither a body tag nor the loading panel.
			if (showBodyTag(servletName))	{
				out.println("<body  marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\"	leftmargin=\"0\" onload=\"" + onLoadString + "\">");
				
				// div 1 Loader
				out.println("<div id=\"loadingDiv\" style=\"position: absolute;left:10;visibility: hidden\">");
				out.println("<div id=\"loaderContainer\">");
				out.println("<div id=\"leftLoaderColumn\"><img src=\"" + BASEURL + "/images/loading.gif\" align=\"absmiddle\" width=\"32\" height=\"32\" border=\"0\" hspace=\"0\" vspace=\"0\">Please wait Loading...</div>");
				out.println("</div>");
				out.println("</div>");	
			}
				
			// The script calls windowOnLoad() as soon as the browser parses it and stores the
			// return value in window.load.
			if(!onLoadString.equals(""))	{
				out.println("<script>\nwindow.load=windowOnLoad();\n</script>");
			}	
								
			
			// Pages on the list keep the head and body but get no banner or menus. The two frame
			// pages appear on this list as well, so they receive only the head.
			if(!pageTopNotRequired(servletName))	{		
				printPageTop();
			}
		}		
		catch(Exception ex) {
			ex.printStackTrace();
		}					
	}

	/**
	 * Writes two tables, the branded top row and a navigation row, followed by the dropdown divs
	 * whose ids the navigation links name.
	 */
	private void printPageTop() throws Exception {
		out.println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" background=\"" + BASEURL + "/images/topPanelBg.jpg\">");
		out.println("<tr>");
		out.println("<td width=\"3%\" align=\"left\"><img src=\"" + BASEURL +  "/images/dmsheaderIcon.gif\" alt=\"Document Management Console\" width=\"47\" height=\"35\" hspace=\"0\" vspace=\"0\" border=\"0\"><br clear=\"all\"></td>");
		out.println("<td width=\"65%\" align=\"left\"><img src=\"" + BASEURL +  "/images/communityDMC.gif\" alt=\"Document Management Console\" width=\"212\" height=\"18\" hspace=\"0\" vspace=\"0\" border=\"0\"><br clear=\"all\"></td>");
		// The names are escaped before they are written into the page. The user name is lowercased
		// first, so ADMIN is shown as admin.
		out.println("<td width=\"22%\" align=\"center\"><span class=\"txtA1\">"+ escapeHtml(krystalSession.getKrystalUser().getRealName()) + " ( " + escapeHtml(krystalSession.getKrystalUser().getUserName().toLowerCase()) + " ) <br clear=\"all\">" + StringHelper.getCurrentDate() + "</span></td>");
		out.println("<td width=\"12%\" align=\"right\"><img src=\"" + BASEURL +  "/images/poweredby.gif\" alt=\"Powered By KRYSTAL - Sample Software Ltd.\" width=\"148\" height=\"33\" hspace=\"0\" vspace=\"0\" border=\"0\"><br clear=\"all\"></td>");
		out.println("</tr>");
		out.println("</table>");					
		out.println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"secondLevelTable\">");
		// The form opens inside the table and closes before it ends, wrapping the single
		// navigation row.
		out.println("<form name=\"domainForm\" method=\"post\">");
		out.println("<tr>");
		out.println("<td width=\"50%\" class=\"secondLevel\">");
		out.println("&nbsp;");
		out.println("</td>");
		out.println("<td width=\"10%\" align=\"center\" class=\"secondLevel\">");
		// The onMouseover handler names workspacemenu, which must equal the id written by
		// printMyWorkspaceDropdownMenu.
		out.println("<a id=\"current\" href=\"" + BASEURL + "/workspace.jsp\" class=\"txtA2\" title=\"My Workspace\" onMouseover=\"dropdownmenu(this, event, 'workspacemenu'); self.status='My Workspace';return true;\" onmouseout=\"self.status=''; return true;\" >My Workspace</a>");
		out.println("</td>");
		// The admin-only cell and the control panel menu at the later admin check must stay in
		// step, because the link names the controlpanelmenu div.
		if(krystalSession.getKrystalUser().isAdmin())	{
			out.println("<td width=\"10%\" align=\"center\" class=\"secondLevel\">");
			out.println("<a href=\"" + BASEURL + "/cpanel/index.jsp\"  class=\"txtA2\" title=\"Control Panel\" onMouseover=\"dropdownmenu(this, event, 'controlpanelmenu'); self.status='Control Panel';return true;\" onmouseout=\"self.status=''; return true;\">Control Panel</a>");			
			out.println("</td>");
		}		
		// The value is compared ignoring case, so y and Y both turn on the logout dropdown. That
		// dropdown is written further down under the same test.
		if(EnvironmentBean.getInstance().getString("AutoLogin").equalsIgnoreCase("Y") )		{
			out.println("<td width=\"10%\" align=\"center\" class=\"secondLevel\">");
			out.println("<a href=\"" + BASEURL + "/logout.jsp\""  + " " + "onClick=\"return logout();\"  class=\"txtA2\" title=\"Logout\" onMouseover=\"dropdownmenu(this, event, 'logoutmenu')\" onmouseover=\"self.status='Logout';return true;\" onmouseout=\"self.status=''; return true;\">Logout</a>");
			out.println("</td>");
		} else {
			out.println("<td width=\"10%\" align=\"center\" class=\"secondLevel\">");
			out.println("<a href=\"" + BASEURL + "/logout.jsp" + "\""  + " " + "onClick=\"return logout();\" class=\"txtA2\" title=\"Logout\" onmouseover=\"self.status='Logout';return true;\" onmouseout=\"self.status=''; return true;\">Logout</a>");
			out.println("</td>");
		}
		
		out.println("<td width=\"10%\" align=\"center\" class=\"secondLevel\">");
		out.println("<a href=\"javascript:contextHelp('main');\"  class=\"txtA2\" title=\"Help & Support\" onmouseover=\"self.status='Help & Support';return true;\" onmouseout=\"self.status=''; return true;\">Help & Support</a>");
		out.println("</td>");
		out.println("</tr>");
		out.println("</form>");
		out.println("</table>");	
		// The menu divs are written after the tables, and the handlers on the links find them by
		// id.
		printMyWorkspaceDropdownMenu();
		if(krystalSession.getKrystalUser().isAdmin())	{
			printControlPanelDropdownMenu();
		}
		// This test must match the earlier one that added the logoutmenu handler to the Logout
		// link.
		if(EnvironmentBean.getInstance().getString("AutoLogin").equalsIgnoreCase("Y") )		{
			out.println("<div id=\"logoutmenu\" class=\"dropdownmenu\">");
			out.println("<a href=\"" + BASEURL + "/changeUser.jsp\""  + " " + "onClick=\"return logout();\" title=\"Change user\" onmouseover=\"self.status='Change user';return true;\" onmouseout=\"self.status=''; return true;\">Change user</a>");
			out.println("</div>");	
		}
					
		out.println("<br ><div style='padding-top:9px;font-family:arial;font-size:23;color:orange;z-index:1000;text-align:center'></div>");
						
	}

	/**
	 * Writes the entries of the My Workspace menu in three groups, divided by separators.
	 */
	private void printMyWorkspaceDropdownMenu() throws Exception {		
		out.println("<div id=\"workspacemenu\" class=\"dropdownmenu\">");		
		out.println("<a href=\"" + BASEURL + "/documentClasses.jsp\" title=\"Document classes\" onmouseover=\"self.status='Document classes';return true;\" onmouseout=\"self.status=''; return true;\">Document classes</a>");
		out.println("<a href=\"" + BASEURL + "/capture.jsp\" title=\"Capture document\" onmouseover=\"self.status='Capture document';return true;\" onmouseout=\"self.status=''; return true;\">Capture document</a>");
		out.println("<a href=\"" + BASEURL + "/checkedOutDocuments.jsp\" title=\"Checked out documents\" onmouseover=\"self.status='Checked out documents';return true;\" onmouseout=\"self.status=''; return true;\">Checked out documents</a>");
		printSeparator();
		out.println("<a href=\"" + BASEURL + "/announcements.jsp\" title=\"Announcements\" onmouseover=\"self.status='Announcements';return true;\" onmouseout=\"self.status=''; return true;\">Announcements</a>");
		out.println("<a href=\"" + BASEURL + "/discussions.jsp\" title=\"Discussions\"	onmouseover=\"self.status='Discussions';return	true;\" onmouseout=\"self.status=''; return true;\">Discussions</a>");
		printSeparator();
		out.println("<a href=\"" + BASEURL + "/searchNotes.jsp\" title=\"Search journal notes\" onmouseover=\"self.status='Search journal notes';return true;\" onmouseout=\"self.status=''; return true;\">Search journal notes</a>");
		out.println("<a href=\"" + BASEURL + "/viewLogs.jsp\" title=\"View exception logs\" onmouseover=\"self.status='View exception logs';return true;\" onmouseout=\"self.status=''; return true;\">View exception logs</a>");
		out.println("<a href=\"" + BASEURL + "/preferences.jsp\" title=\"Preferences\" onmouseover=\"self.status='Preferences';return true;\" onmouseout=\"self.status=''; return true;\">Preferences</a>");
		out.println("<a href=\"" + BASEURL + "/changePassword.jsp\" title=\"Change password\" onmouseover=\"self.status='Change password';return true;\" onmouseout=\"self.status=''; return true;\">Change password</a>");
		printSeparator();
		out.println("<a href=\"" + BASEURL + "/manageBookmarks.jsp\" title=\"Manage bookmarks\" onmouseover=\"self.status='Manage bookmarks';return true;\" onmouseout=\"self.status=''; return true;\">Manage bookmarks</a>");
		
		out.println("</div>");		
	}

	/**
	 * Called only for admins, and writes the div named by the Control Panel link.
	 */
	private void printControlPanelDropdownMenu() throws Exception {
		out.println("<div id=\"controlpanelmenu\" class=\"dropdownmenu\">");		
		out.println("<a href=\"" + BASEURL + "/cpanel/users.jsp\" title=\"Manage users\" onmouseover=\"self.status='Manage users';return true;\" onmouseout=\"self.status=''; return true;\">Manage users</a>");
		out.println("<a href=\"" + BASEURL + "/cpanel/groups.jsp\" title=\"Manage groups\" onmouseover=\"self.status='Manage groups';return true;\" onmouseout=\"self.status=''; return true;\">Manage groups</a>");
		printSeparator();
		out.println("<a href=\"" + BASEURL + "/cpanel/documentClasses.jsp\" title=\"Manage document classes\" onmouseover=\"self.status='Manage document classes';return true;\" onmouseout=\"self.status=''; return true;\">Manage document classes</a>");
		printSeparator();
		out.println("<a href=\"" + BASEURL + "/cpanel/managePermissions.jsp\" title=\"Manage Permissions\" onmouseover=\"self.status='Manage Permissions';return true;\" onmouseout=\"self.status=''; return true;\">Manage Permissions</a>");
		out.println("<a href=\"" + BASEURL + "/cpanel/manageCheckout.jsp\" title=\"Manage checkouts\" onmouseover=\"self.status='Manage checkouts';return true;\" onmouseout=\"self.status=''; return true;\">Manage checkouts</a>");
		printSeparator();
		out.println("<a href=\"" + BASEURL + "/cpanel/globals.jsp\" title=\"Manage Global Settings\" onmouseover=\"self.status='Manage Global Settings';return true;\" onmouseout=\"self.status=''; return true;\">Manage Global Settings</a>");
		out.println("<a href=\"" + BASEURL + "/cpanel/jobs.jsp\" title=\"Manage jobs\" onmouseover=\"self.status='Manage jobs';return true;\" onmouseout=\"self.status=''; return true;\">Manage jobs</a>");
		out.println("<a href=\"" + BASEURL + "/cpanel/reports.jsp\" title=\"System Reports\" onmouseover=\"self.status='System Reports';return true;\" onmouseout=\"self.status=''; return true;\">System Reports</a>");
		out.println("</div>");		
	}
	
	/**
	 * Escapes the five characters that matter in text and in quoted attributes. For example,
	 * O'Neil <x> becomes O&#39;Neil &lt;x&gt;.
	 */
	private static String escapeHtml(String value) {
		// String.valueOf turns a null into the four letters null, so a missing name is shown as
		// that text rather than throwing.
		String text = String.valueOf(value);
		// The starting capacity is the input length. The builder grows when entities make the
		// output longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void printSeparator() throws Exception {
		// Writes a 182-pixel wide, one-pixel high separator image, right aligned, between groups
		// of menu links.
		out.println("<div style=\"width=100%;\"><img src=\"" + BASEURL + "/images/separator.gif\" height=\"1\" width=\"182\" align=\"right\" border=\"0\" vspace=\"1\"></div>");		
	}
	
	
	/**
	 * Entries must equal the request URI after the context path, ignoring case.
	 */
	private boolean showLoadingDiv(String fileName)	{
		// For example, /WORKSPACE.JSP matches, but /sub/workspace.jsp does not, because the whole
		// path must be equal.
		String[] fileList = {"/workspace.jsp", "/showHits.jsp"};
		
		for(int i=0; i < fileList.length; i++)
			if(fileList[i].toUpperCase().equalsIgnoreCase(fileName))
				return true;
		return false;
	}	
	
	
	/**
	 * Pages in this list get the head and body but no top banner or menus. The match follows the
	 * same case-insensitive rule.
	 */
	private boolean pageTopNotRequired(String fileName)	{
		// Each entry carries the leading slash. Workflow pages are listed with their folder, for
		// example /Workflow/showTask.jsp.
		String[] fileList = {"/journalNotes.jsp", "/changeDomain.jsp", "/errorBox.jsp", 
				"/viewObject.jsp", "/tabs.jsp", "/viewIndices.jsp", "/krystalViewer.jsp", "/systemViewer.jsp", "/addBookmark.jsp", "/addBookmarkDb.jsp", "/renameBookmark.jsp", "/renameBookmarkDb.jsp", "/showNotes.jsp", "/attachedDocuments.jsp", "/Workflow/showTaskFrame.jsp", "/Workflow/showTask.jsp",
				"/Workflow/showCompletedFrame.jsp", "/Workflow/sendRedirect.jsp", "/Workflow/showAuditTrail.jsp" };
		
		for(int i=0; i < fileList.length; i++)
			if(fileList[i].toUpperCase().equalsIgnoreCase(fileName))
				return true;
		return false;
	}
	
	
	/**
	 * The result is inverted compared with the other lookups: a match returns false, meaning no
	 * body tag is written.
	 */
	private boolean showBodyTag(String fileName)	{
		String[] fileList = {"/Workflow/showTaskFrame.jsp", "/Workflow/showCompletedFrame.jsp"};
		
		for(int i=0; i < fileList.length; i++)
			if(fileList[i].toUpperCase().equalsIgnoreCase(fileName))
				return false;
		return true;
	}
	
	 /**
	  * Returns SKIP_PAGE only when the page was redirected: to the login page without a login, or
	  * a non-admin away from a control-panel page.
	  */
	 public int doEndTag() throws JspException {
	        if (skipPage)
	        	return SKIP_PAGE;
	        return EVAL_PAGE;
	    }

}
