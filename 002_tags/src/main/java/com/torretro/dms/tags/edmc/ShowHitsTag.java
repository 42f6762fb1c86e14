/*
 * Renders a JSP tag that lists the documents matching a query against one document class, as a
 * paged, sortable HTML table. doStartTag drives everything: readFromRequest turns request
 * parameters into meta and index filters and paging bounds; the class is then resolved by name or
 * through a class link, and QueryIndices fetches the hits. The print helpers read shared fields
 * set earlier (labels, class data, acl, cssClass, paging indexes), so init, the session lookup,
 * the filter tables and readFromRequest must all run before any output. A single hit can send the
 * browser straight to the document, and any failure prints a generic message instead of the table.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.DocumentClassLink;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.data.IndexFilter;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentClassLinkDAO;
import com.torretro.dms.dataaccess.QueryIndices;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AccessControlManager;
import com.torretro.dms.manager.AuditLogManager;
import com.torretro.dms.manager.IndexRecordManager;
import com.torretro.dms.security.ACL;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.util.EnvironmentBean;
import com.torretro.dms.util.StringHelper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

//*****************************************************************************
//this tag will show the list of documents for a specific query.
//*****************************************************************************
public class ShowHitsTag extends BaseTag {
	/**
	 * Enclosing tag handed in by the container through setParent; release clears it.
	 */
	private Tag parent = null;
	private final String OBJECTTYPE_DOCUMENTCLASSLINK = "LINK";
	private final String OBJECTTYPE_CLASS = "CLASS";
	/**
	 * Filled by readFromRequest on each call; in LINK mode className and classDesc are replaced by
	 * the linked class's values. queryString gathers request parameters and is echoed into the
	 * sort and paging links.
	 */
	private String fromDate, toDate, extension, createdBy , viewType, className, classDesc, queryString, userName;

	// variables to maintain the link between pages
	int beginIndex = 0;

	/**
	 * Last 1-based hit position on this page, beginIndex + maxHits - 1, later capped at totalHits.
	 */
	int endIndex = 0;

	/**
	 * Total matches reported by the query; shown as "of N" in the header and used to decide
	 * whether a next-page link appears.
	 */
	int totalHits = 0;

	/**
	 * Hits returned by the query; zero or less gives the no-hits page, exactly one may jump
	 * straight to the document.
	 */
	int hitCount = 0;

	/**
	 * Page size; the 25 here is replaced in readFromRequest by the user's hitlist size preference.
	 */
	int maxHits = 25;

	int indexCfgId = 0;

	/**
	 * Id of the resolved class, used for the ACL lookup, the audit record and several action
	 * links.
	 */
	int docClassId = 0;

	/**
	 * Re-read from the NewWindow setting for every row; when true, rows open documents through
	 * window.open.
	 */
	private boolean newWindow = false;

	/**
	 * Reset to true in doStartTag before the paging bounds are checked.
	 */
	boolean showNextArrow = true, showPrevArrow = true;

	/**
	 * cssClass is set per row and read by printMetaFields, so it must be assigned before that
	 * call; linkName comes from the request in LINK mode only.
	 */
	String cssClass = "", linkName = "";

	/**
	 * Revision control flag of the resolved class; gates the checkout, checkin and revision
	 * history items in the action menu.
	 */
	boolean isRevCtl = false;

	
	/**
	 * Sort request as column name plus one direction letter, A or D; index columns carry a leading
	 * I. For example "INAMEA" sorts index column NAME ascending and "CREATEDD" sorts the CREATED
	 * meta column descending.
	 */
	String orderBy = "";

	// define labels for language independence
	String lbl_DocumentHitlist, lbl_Showing, lbl_Created, lbl_Ann, lbl_Size,lblCreatedBy, lbl_ViewDoc, lbl_ViewNotes, lbl_DeleteDocument, lbl_EditIndexes, lblAccessHistory, lbl_PrevHits,
			lbl_NextHits, lbl_BMDoc, lbl_Checkout, lbl_CancelCheckout, lbl_RevisionHistory, lbl_Checkin, lbl_ShowHotlinks,
			lblJournalNote, lblRevisionNo, lblBrowsingHotlink;

	/**
	 * Defaults to "0", which means no single-document restriction is passed to the query.
	 */
	String documentId;

	// vector for filters
	private Hashtable<String, IndexFilter> indexFilter = null; // contains Filter for each index

	/**
	 * Always holds the four keys FROMDATE, TODATE, EXTENSION and CREATEDBY, each with an empty
	 * string when the parameter is absent.
	 */
	private Hashtable<String, String> metaFilter = null; // contains Filter for each meta field

	/**
	 * Rights of the current user on the resolved class, set in both CLASS and LINK mode;
	 * printActionDropdown reads it for every row.
	 */
	private ACL acl = null;

	/**
	 * Taken from the session attribute KRYSTAL_SESSION; supplies the user, their preferences and
	 * the exception handler.
	 */
	private KrystalSession krystalSession;

	/**
	 * Part of the Tag contract; the container calls it before doStartTag.
	 */
	public void setParent(Tag parent) {
		this.parent = parent;
	}

	public Tag getParent() {
		return parent;
	}

	/**
	 * Resolves the class, runs the query and prints either the no-hits page, a redirect for a
	 * single hit, or the full table with pagination. It always returns SKIP_BODY, so any tag body
	 * is ignored.
	 */
	public int doStartTag() throws JspException {

		try {
			// Runs first, because every later step reads session, request or out.
			init(pageContext);
			// Must come before readFromRequest, which reads the user's name and hitlist size from
			// this session.
			krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
			// New tables on each call keep filters from an earlier use of the same tag instance
			// from carrying over; readFromRequest fills both.
			indexFilter = new Hashtable<String, IndexFilter>();
			metaFilter = new Hashtable<String, String>();

			initializeLabels();			
			readFromRequest(); // get the values of parameters from request

			QueryIndices qi = new QueryIndices();
			AccessControlManager aclManager = new AccessControlManager();

			ArrayList<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
			DocumentClass documentClass = null;
			// CLASS mode looks the class up by the className parameter. If the lookup fails, the
			// exception ends in the catch block, which prints "Document class does not exist".
			if(viewType.equalsIgnoreCase("CLASS")){
				documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(className);
				classDesc = documentClass.getClassDescription();
				indexCfgId = documentClass.getIndexId();
				docClassId = documentClass.getClassId();
				isRevCtl = documentClass.isRevisionControlEnabled();
				acl = aclManager.getACL(docClassId, "DC", krystalSession.getKrystalUser());

				// audit log
				AuditLogManager.log(new AuditLogRecord(docClassId,"C","Accessed" ,krystalSession.getKrystalUser().getUserName(),request.getRemoteAddr(),1));

				// The class's index definitions drive both the sortable column headers and the
				// order of the user field cells.
				indexes = documentClass.getIndexDefinitions();
			}
			// LINK mode lists documents of a linked class that share the source document's value
			// in the link column. linkId, revId and objId must all be present and numeric where
			// parsed; otherwise the catch block handles it.
			if(viewType.equalsIgnoreCase("LINK")){
				int linkId = Integer.parseInt(request.getParameter("linkId"));
				linkName = request.getParameter("linkName");
				DocumentClassLink documentClassLink = DocumentClassLinkDAO.getInstance().readDocumentClassLinkById(linkId);
				// The source class is read first only to learn its index table name for the value
				// lookup below.
				documentClass = DocumentClassDAO.getInstance().readDocumentClassById(documentClassLink.getClassId());

				String revId = request.getParameter("revId").trim();
				String objId = request.getParameter("objId").trim();
				IndexRecordManager indexRecManager = new IndexRecordManager();
				String indexName = documentClassLink.getLinkColumn();
				// Reads the source document's value for the link column, addressed by object id
				// and revision id.
				String indexValue = indexRecManager.getIndexValue(Integer.parseInt(objId),revId,indexName,documentClass.getIndexTableName());
				IndexFilter objIndexFilter =  new IndexFilter(indexName,(byte) 1,indexValue);
				// Keyed by column name, so a request filter on the same column added in
				// readFromRequest is replaced by this one.
				indexFilter.put(indexName, objIndexFilter);
				// From here documentClass is the linked class; the filter placed in indexFilter
				// applies to it through setFilter below.
				documentClass = DocumentClassDAO.getInstance().readDocumentClassById(documentClassLink.getLinkedClassId());
				classDesc = documentClass.getClassDescription();
				className = documentClass.getClassName();
				docClassId = documentClass.getClassId();
				isRevCtl = documentClass.isRevisionControlEnabled();
				acl = aclManager.getACL(docClassId, "DC", krystalSession.getKrystalUser());
				indexes = documentClass.getIndexDefinitions();
				indexCfgId = documentClass.getIndexId();
			}

			if(!documentId.equals("0"))
				qi.setDocumentId(documentId);

			// Index filters travel on the document class, while meta filters, sort and limit go on
			// the query object. If viewType was neither CLASS nor LINK, documentClass is still
			// null at this point and the call throws into the catch block.
			documentClass.setFilter(indexFilter);
			qi.setMetaFilters(metaFilter);
			qi.setSortFields(orderBy);
			qi.setDocumentClass(documentClass);
			// Asks for hits up to the end of the current page, not just one page; the row loop
			// skips those before beginIndex. With beginIndex 26 and page size 25, up to 50 hits
			// are requested.
			qi.setMaxHits(endIndex);

			ArrayList<Hit> hits = qi.getHits();
			totalHits = qi.getTotalHits();
			hitCount = qi.getHitCount();
			showNextArrow = true; showPrevArrow = true;

			// Caps the page end at the total. For example, with 40 hits and endIndex 50, the page
			// shows up to 40 and no next link is offered.
			if(endIndex >= totalHits) {
				endIndex = totalHits; showNextArrow = false;
			}
			// Any begin position within the first page size hides the previous link; the default
			// beginIndex of 1 with size 25 is one such case.
			if(beginIndex < maxHits) {
				showPrevArrow = false;
			}

			// if no hits found

			if(hitCount <= 0) {
				// Reset before the header prints so that an empty result reads "Showing 0 to 0 of
				// 0", endIndex having already been capped to a zero total.
				beginIndex = 0;
				printHeaderTable();
				printNoHitsFound();
				// The query is closed before each return path.
				qi.close();
				return SKIP_BODY;
			}

			printHeaderTable();

			boolean showHitList = false ;

			String checkConfig = EnvironmentBean.getInstance().getString("AlwaysHitList");
			// A value of Y forces the list even when only one document matched.
			showHitList = (checkConfig.equals("Y"))? true : false ;



			// show the document directly, if only one hit found.
			if(hitCount == 1 && !showHitList) {
				Hit hit = hits.get(0);

				// The header is already written; showDocument then moves the browser to the
				// document page.
				showDocument(hit);
				qi.close();
				return SKIP_BODY;

			}

			// display the hits
			out.println("<table class=\"datatable\">");

			out.println("<th  colspan=\"3\"  style=\"text-align:center;\" width=\"60\">&nbsp;</td>");


			/* start creating the hotlink for the document fields to provide ability to sort them */
			String orderType = "A";
			String orderColumn = "";
			String currOrderType = "";
			String orderImageName = "down.gif";

			// Handles a meta-column sort. "CREATEDA" gives column CREATED with current direction
			// A, so its header links to CREATEDD and shows up.gif. Any other direction leaves the
			// link at A.
			if (orderBy.length() > 2)
			{
				orderColumn = orderBy.substring(0,orderBy.length()-1);
				if(QueryIndices.isMetaDataColumn(orderColumn)){
					currOrderType = orderBy.substring(orderBy.length()-1);
					if (currOrderType.equals("A"))
					{
						orderType = "D";
						orderImageName = "up.gif";
					}
				}						
			}
			// logic to print sorting images for index fields

			String indexName, indexDesc;
			// Starts at 10, loses one for each hidden optional meta column and gains one for each
			// index column.
			int colCount = 10;

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedVisible() == false) {
				colCount--;
			}

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedByVisible() == false) {
				colCount--;
			}

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isFileSizeVisible() == false) {
				colCount--;
			}

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isRevisionIdVisible() ==false ) {
				colCount--;
			} 

			// Header order must match the cell order in each row: created-by, revision id, index
			// fields, size, created, then the three icon cells.
			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedByVisible()) {
				printColumnHeader("CREATEDBY", orderColumn, orderImageName, orderType, lblCreatedBy);
			}

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isRevisionIdVisible()) {
				printColumnHeader("REVISIONID", orderColumn, orderImageName, orderType, lblRevisionNo);
			}

			int recCount = 1;
			//printing each field of the document 
			for(IndexDefinition indexDefinition: indexes)
			{
				indexName = indexDefinition.getIndexColumnName();
				indexDesc = indexDefinition.getIndexDisplayName();
				// Index sorts start with I. The direction and arrow are reset for every index, so
				// only the column named in orderBy gets the toggled direction. "INAMED" gives
				// orderColumn NAME with current direction D, so NAME keeps an A link and the down
				// arrow.
				if (orderBy.length() > 2)
				{
					orderColumn = orderBy.substring(0,orderBy.length()-1);
					if(orderColumn.startsWith("I")){
						orderType = "A";
						currOrderType="";
						orderImageName = "down.gif";
						orderColumn= orderBy.substring(1,orderBy.length()-1);
						if (orderColumn.equals(indexName))
						{
							currOrderType = orderBy.substring(orderBy.length()-1);
							if (currOrderType.equals("A"))
							{
								orderType = "D";
								orderImageName = "up.gif";
							}
						}
					}
				}
				printColumnHeader(indexName, orderColumn, orderImageName, orderType, indexDesc);
				colCount++;

			}

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isFileSizeVisible()) {			
				printColumnHeader("LENGTH", orderColumn, orderImageName, orderType, lbl_Size);
			}

			if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedVisible()) {			
				printColumnHeader("CREATED", orderColumn, orderImageName, orderType, lbl_Created);
			}

			// One header spanning the three trailing icon cells (attachment, note, annotation)
			// that printMetaFields writes.
			printColumnHeader("HASNOTE", orderColumn, orderImageName, orderType, lbl_Ann);

			out.println("</th>");


			/* End hotlinks for sorting */

			// Now display the documents for this page
			String documentURL = "";
			// left is the window's left offset. It is set only for RIGHT alignment and otherwise
			// stays 0 for every row.
			int count, endCount, left = 0;
			// Loop through the document list and print one line for each document

			Hit hit;

			// count is the 1-based position of the hit just taken. Rows print from beginIndex
			// through endCount. With beginIndex 26 and endIndex 40, list items 0 to 39 are read
			// and positions 26 to 40 are printed, 15 rows.
			if(hits.size() > 0) {
				count = 0;
				endCount = endIndex;

				do {
					// get document properties
					hit = hits.get(count);

					count++;

					if(count >= beginIndex) {
						String documentWindowHeight = krystalSession.getKrystalUser().getUserPreferences().getDocumentWindowHeight();
						String documentWindowWidth = krystalSession.getKrystalUser().getUserPreferences().getDocumentWindowWidth();
						String documentWindowAlign = krystalSession.getKrystalUser().getUserPreferences().getDocumentWindowAlign();

						Dimension screenSize = null;
						// The screen size is measured on the machine running this code. Where no
						// display is available the call throws, and 1024x768 is used.
						try {
							screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						}
						catch(Exception e) {
							screenSize = new Dimension(1024, 768);
						}

						if (documentWindowHeight == null) {
							documentWindowHeight = "";
						}

						if (documentWindowWidth == null) {
							documentWindowWidth = "";
						}

						if (documentWindowAlign == null) {
							documentWindowAlign = "";
						}

						// Aligns the window to the right edge. With a 1024-pixel screen and a
						// width preference of 600, left is 1024 - 615 = 409. A width that is not a
						// number throws into the catch block.
						if (documentWindowAlign.equals("RIGHT")) {
							left = screenSize.width - (Integer.parseInt(documentWindowWidth) + 15);
						}
						else if(documentWindowAlign.equals("FULLSCREEN")) {
							documentWindowWidth = "" + (screenSize.width - 15);
							documentWindowHeight = "" + (screenSize.height - 90);
						}

						// Continues the window.open call begun in documentURL: it closes the
						// window-name argument, adds the features, and closes both the call and
						// the onClick attribute.
						String docWindowSettings = "','width=" + documentWindowWidth + ",top=0,left=" + left + ",height=" + documentWindowHeight + ",resizable=yes')\"";

						// Without a height preference, only resizability is requested and the
						// browser picks the size.
						if(documentWindowHeight.equals("")) {
							docWindowSettings = "','resizable=yes')\"";
						}

						// check whether documents are opened in a new window
						checkConfig = EnvironmentBean.getInstance().getString("NewWindow");

						newWindow = (checkConfig.equals("Y"))? true : false ;

						documentURL = "href=\"showObject.jsp?objId=" + hit.objId + "&hasNote=" + hit.hasNote + "&revId=" + hit.revnId + "&docClassId=" + docClassId + "\"";

						if(newWindow) {
							// The window is named DocumentWin plus the object id, so reopening the
							// same document reuses its window while different documents get
							// separate ones.
							documentURL = "href=# onClick=\"javascript:window.open('showObject.jsp?objId=" + hit.objId + "&hasNote=" + hit.hasNote + "&revId=" + hit.revnId + "&docClassId=" + docClassId + "','DocumentWin" + hit.objId + docWindowSettings;
						}

						out.println("<tr>");

						// Alternates row styles: count 1 gives r2, count 2 gives r1.
						cssClass = "r" + ((count % 2) + 1);

						// An empty lock user means the document is not checked out. Otherwise the
						// lock icon shows the holder's real name, read from UserDAO.
						if (hit.userName.equals("")) {
							out.println("<td style=\"text-align:center;width:20px;\" class=\"" + cssClass + "\">");
							out.println("<img src=\"./images/pt.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" width=\"16\" height=\"0\"  onmouseover=\"self.status='';return true;\" onmouseout=\"self.status=''; return true;\">");
							out.println("</td>");
						} else {


							User user = UserDAO.getInstance().readUserByName(hit.userName);
							String realName = user.getRealName();

							out.println("<td style=\"text-align:center;width:20px;\" class=\"" + cssClass + "\">");
							out.println("<img src=\"./images/locked.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" width=\"16\" height=\"16\" alt=\"Locked by " + realName + "\" onmouseover=\"self.status='" + "Locked by " + realName + "';return true;\" onmouseout=\"self.status=''; return true;\">");
							out.println("</td>");
						}

						// The type icon is the extension in upper case plus .gif, so a pdf hit
						// uses PDF.gif.
						out.println("<td style=\"text-align:center;width:20px;\" class=\"" + cssClass + "\"><a " + documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img src=\"./images/" + hit.ext.toUpperCase() + ".gif\" alt=\"Document type : " + hit.ext.toUpperCase() + "\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\" border=\"0\"></a></td>");

						// Start of action menu section on the client
						out.println("<td style=\"text-align:center;width:20px;\" class=\"" + cssClass + "\">");
						// recCount numbers the rows printed on this page from 1. It ties the
						// mouseover call to the div id document<n> below, so every row gets its
						// own menu.
						out.println("<a " + documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"dropdownmenu(this, event, 'document" + recCount + "');self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\">"); 
						out.println("<img src=\"./images/actions.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\" border=\"0\">");
						out.println("</a>");
						out.println("<div id=\"document" + recCount + "\" class=\"actiondropmenu\">");
						printActionDropdown(hit, documentURL);					
						out.println("</div>");
						out.println("</td>");
						// End of action menu

						if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedByVisible()) {
							out.println("<td style=\"text-align:center;\"  class=\"" + cssClass + "\"><a  " + documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + hit.createdBy + "</a></td>");
						}

						if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isRevisionIdVisible()) {
							out.println("<td style=\"text-align:center;\"  class=\"" + cssClass + "\"><a  " + documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + hit.revnId + "</a></td>");
						}

						// One cell per user field, in list order, under the index headers printed
						// above. Values are HTML-escaped.
						for(String obj : hit.userFields)
						{
							out.println("<td  class=\"" + cssClass + "\"><a " + documentURL + "   title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + escapeHtml(obj) + "</a></td>");
						}

						// Adds the size and created cells when visible, then the three icon cells.
						printMetaFields(hit, documentURL);

						out.println("</tr>");
						recCount++;
					}
				} while(count < endCount);
			}

			out.println("</table>");

			// Pagination changes beginIndex, so it comes after the header and rows that display
			// it.
			showPagination();

			qi.close();
		}
		catch(Exception e) {
			// Every failure, whatever its cause, is recorded in the session's exception handler
			// and then shown as the same class-not-found message.
			krystalSession.getExceptionHandler().addException("Error in Show Hits", e);
			try
			{
				out.println("<table class=\"datatable\">");
				out.println("<tr><td>");
				out.println("Document class does not exist.<a href=\"./workspace.jsp\"> Click here to continue.</a>");
				out.println("</td></tr>");
				out.println("</table>");
			}
			catch(Exception i) {
				i.printStackTrace();
			}

		}

		return SKIP_BODY;

	}


	/**
	 * Prints back and forward links that reload showHits.jsp with a new beginIndex, carrying the
	 * class, sort and accumulated query string. On the page 26 to 50 with size 25, previous points
	 * to 1 and next to 51. Next is computed from endIndex, so changing beginIndex for the previous
	 * link does not affect it.
	 */
	private void showPagination() throws Exception
	{
		// Page Back and Forward Links

		if(showPrevArrow || showNextArrow) {
			out.println("<table class=\"datatable\"><tr>");
		}

		if(showPrevArrow) {
			beginIndex = beginIndex - maxHits;

			out.println("<td>");
			out.println("&nbsp;&nbsp;<a href=\"/showHits.jsp?className=" + escapeHtml(className) +  "&classDesc=" + escapeHtml(classDesc) + "&beginIndex=" + beginIndex +   "&orderBy=" + escapeHtml(orderBy) + "&Type=" + escapeHtml(viewType) + "&queryString=" + escapeHtml(queryString) + "\" title=\"" + lbl_PrevHits + "\" onmouseover=\"self.status='" + lbl_PrevHits + "';return true;\" onmouseout=\"self.status=''; return true;\" ><img src=\"/images/previous.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\"> </a>");
			out.println("</td>");
		}

		if(showNextArrow) {
			beginIndex = endIndex + 1;

			out.println("<td style=\"text-align:right;\">");
			out.println("<a href=\"/showHits.jsp?className=" + escapeHtml(className) + "&classDesc=" + escapeHtml(classDesc) + "&beginIndex=" + beginIndex +  "&orderBy=" + escapeHtml(orderBy) + "&Type=" + escapeHtml(viewType) + "&queryString=" + escapeHtml(queryString)  + "\" title=\"" + lbl_NextHits + "\" onmouseover=\"self.status='" + lbl_NextHits + "';return true;\" onmouseout=\"self.status=''; return true;\"  > <img src=\"/images/next.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\"></a>&nbsp;&nbsp;");
			out.println("</td>");
		}

		if(showPrevArrow || showNextArrow) {
			out.println("</tr></table>");
		}
	}

	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. String.valueOf turns a null argument
	 * into the text "null".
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


	/**
	 * Prints one sortable header cell. Meta columns link with orderBy set to the column name, and
	 * other columns get a leading I. The direction is oType when this column is the current sort
	 * and A otherwise, and only the current sort column gets the arrow image.
	 */
	private void printColumnHeader(String columnName, String oColumn, String oImageName, String oType, String columnDescription) throws Exception
	{


		// The notes header spans three cells to cover the attachment, note and annotation icons.
		if (columnName.equals("HASNOTE"))
		{
			out.println("<th  colspan=\"3\" style=\"text-align:center;width:63;\">");
		}
		else
		{
			out.println("<th  style=\"text-align:center;\">");
		}		

		if(QueryIndices.isMetaDataColumn(columnName)){
			out.print("<a  href='/showHits.jsp?&className=" + escapeHtml(className) +  "&classDesc=" + escapeHtml(classDesc) + "&queryString=" + escapeHtml(queryString) + "&orderBy=" + columnName + (oColumn.equals(columnName) ? oType : "A") + "'>");
		}else{
			out.print("<a  href='/showHits.jsp?&className=" + escapeHtml(className) +  "&classDesc=" + escapeHtml(classDesc) + "&queryString=" + escapeHtml(queryString) + "&orderBy=I" + columnName + (oColumn.equals(columnName) ? oType : "A") + "'>");
		}

		out.print(columnDescription);

		out.print("</a>");

		if (oColumn.equals(columnName))
		{
			out.println("<img src='images/" + oImageName + "' hspace='0' vspace='0' border='0' align=\"absmiddle\">");
		}
		out.println("</th>");

	}


	/**
	 * Copies request parameters into fields and filters. It needs krystalSession and both filter
	 * tables to exist, and it must run before the query is built. Parsing beginIndex, the hitlist
	 * size or an operator throws on non-numeric input, which doStartTag's catch block handles.
	 */
	private void readFromRequest()
	{
		fromDate = request.getParameter("fromDate") == null ? "" : request.getParameter("fromDate");
		toDate = request.getParameter("toDate") == null ? "" : request.getParameter("toDate");
		extension = request.getParameter("extension") == null ? "" : request.getParameter("extension");
		createdBy = request.getParameter("createdBy") == null ? "" : request.getParameter("createdBy");
		// "0" marks the absence of a document id; doStartTag checks for it before restricting the
		// query.
		documentId = request.getParameter("documentId") == null ? "0" : request.getParameter("documentId");

		metaFilter.put("FROMDATE", fromDate);
		metaFilter.put("TODATE", toDate);
		metaFilter.put("EXTENSION", extension);
		metaFilter.put("CREATEDBY", createdBy);		

		// Defaults to CLASS, so a plain search by class name needs only className.
		viewType = request.getParameter("viewType") != null? request.getParameter("viewType") : "CLASS";
		className = request.getParameter("className");
		queryString = request.getParameter("queryString") != null? request.getParameter("queryString") : "";
		userName = krystalSession.getKrystalUser().getUserName();


		orderBy = (request.getParameter("orderBy") != null)? request.getParameter("orderBy") : "" ;
		// The page size comes from the user preference, not the field default.
		maxHits = Integer.parseInt(krystalSession.getKrystalUser().getUserPreferences().getHitlistSize());

		Enumeration enumRequest = request.getParameterNames();

		// This code will handle movement from page to page and also what page
		// was requested by the user
		beginIndex = (request.getParameter("beginIndex") != null)?Integer.parseInt(request.getParameter("beginIndex")) : 1;

		// With beginIndex 1 and a page size of 25, endIndex is 25.
		endIndex = beginIndex + maxHits - 1;

		while(enumRequest.hasMoreElements()) {
			String fName = (String)enumRequest.nextElement();

			// The five parameters that the sort and paging links set themselves are skipped here.
			// All others are appended to queryString as &name=value.
			if(fName.equals("action") || fName.equals("className")  || fName.equals("classDesc")  || fName.equals("beginIndex")  || fName.equals("orderBy")) {
				continue;
			}

			String fValue = request.getParameter(fName);

			queryString = queryString + "&" + fName + "=" + fValue;
			// Only parameters named operator_<field> create index filters. Their value is the
			// operator code, and the field's own parameter holds the value.
			if(fName.startsWith("operator_") == false) {
				continue;
			}

			byte operator = Byte.parseByte(fValue);

			// Removes the nine characters of "operator_", so operator_AMOUNT yields the field name
			// AMOUNT.
			fName = fName.substring(9);

			String indexFilterValue1 = request.getParameter(fName);
			String indexFilterValue2 = request.getParameter(fName + "_2");

			IndexFilter objIndexFilter = null;

			// operator 7 takes a second value (range)
			if(operator != 7) {
				objIndexFilter = new IndexFilter(fName, operator, indexFilterValue1);
			}
			else {
				objIndexFilter = new IndexFilter(fName, operator, indexFilterValue1, indexFilterValue2);
			}

			// Keyed by field name, so a later filter for the same field replaces an earlier one.
			indexFilter.put(fName, objIndexFilter);
		}


	}
	/**
	 * Sends the browser to the single matching document with a script, because the header table is
	 * already in the response. When the Referer contains tabs.jsp after its first character,
	 * viewObject.jsp is used instead of showObject.jsp.
	 */
	private void showDocument(Hit hit) throws Exception {
		String referPage = request.getHeader("Referer");
		String redirectPage = "showObject.jsp";
		if(referPage != null && referPage.indexOf("tabs.jsp") > 0) {
			redirectPage = "viewObject.jsp";
		}

		String RedirectURL = redirectPage + "?objId=" + hit.objId + "&hasNote=" + hit.hasNote + "&revId=" + hit.revnId;
		out.println("<script>window.location.href='" + RedirectURL + "'</script>");
	}

	/**
	 * Besides the message, it closes a div, the body and the html element, ending the page at this
	 * point.
	 */
	private void printNoHitsFound() throws Exception{
		out.println("<table class=\"datatable\">");
		out.println("<tr>");
		out.println("<td>");
		out.println("No document found.");
		out.println("<a href=\"workspace.jsp\">Click here to continue.</a>");
		out.println("</td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</div>");
		out.println("</body></html>");
	}

	/**
	 * Prints the breadcrumb and the range line, for example "Showing 26 to 40 of 40". LINK mode
	 * shows the hotlink label and linkName. Otherwise it links back to the filter panel for the
	 * class.
	 */
	private void printHeaderTable() throws Exception
	{

		out.println("<table class=\"headerTable\">");
		out.println("<tr><th>");
		if(viewType.equalsIgnoreCase("LINK")) {
			out.println("<a href='./workspace.jsp'>My Workspace</a> &gt;" + lblBrowsingHotlink + " " + escapeHtml(linkName));
		}
		else {
			out.println("<a href='./workspace.jsp'>My Workspace</a> &gt; <a href=\"./filterPanel.jsp?className=" + escapeHtml(className) + "&viewType=" + escapeHtml(viewType) + "\">Search : " + escapeHtml(classDesc) + "  </a> &gt; " +  lbl_DocumentHitlist + " : " + escapeHtml(classDesc) + " ( " + escapeHtml(className) + " )");
		}

		out.println("</th></tr>");
		out.println("<tr><td style=\"text-align:right;\">");
		out.println(lbl_Showing + " " + beginIndex + " to " + endIndex + " of " + totalHits);
		out.println("</td></tr>");
		out.println("</table>");
	}

	/**
	 * Builds one row's pop-up menu. View, bookmark, hotlinks, notes and access history always
	 * appear. Revision items appear only for revision-controlled classes. Edit and delete need the
	 * matching right and an unlocked document. Permission checks use the acl loaded in doStartTag.
	 */
	private void printActionDropdown(Hit hit, String documentURL) throws Exception
	{	
		//view document

		out.println("<a " +  documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/viewDoc.gif\" width=\"16\" height=\"16\" hspace=\"2\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_ViewDoc + "</a>");
		printMenuSeperator();

		//BookMark
		out.println("<a href=\"#\" onClick=\"javascript:addBookmark('" + hit.objId + "','" + hit.revnId + "','page')\" title=\"" + lbl_BMDoc + "\" onmouseover=\"self.status='" + lbl_BMDoc + "';return true;\" onmouseout=\"self.status='" + lbl_BMDoc + "'; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/bookmarks.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_BMDoc + "</a>");

		printMenuSeperator();
		// Checkout needs an unlocked document and checkout rights. Checkin needs a lock held by
		// anyone and checkin rights. Revision history is always offered inside this block.
		if(isRevCtl)
		{			

			//checkout document if not already locked
			if(hit.userName.equals("") && acl.canCheckout())
			{
				out.println("<a  href=\"./checkOut.jsp?objId=" + hit.objId + "&revId=" + hit.revnId + "\" title=\"" + lbl_Checkout + "\" onmouseover=\"self.status='" + lbl_Checkout + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/checkOut.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_Checkout + "</a>");
			}			

			// undo checkout document only if locked by the same user and if revision control is enabled.
			if(hit.userName.equals(userName.toUpperCase()))
			{
				out.println("<a title=\"" + lbl_CancelCheckout + "\" onmouseover=\"self.status='" + lbl_CancelCheckout + "';return true;\" onmouseout=\"self.status=''; return true;\"  href=\"./cancelCheckout.jsp?objId=" + hit.objId + "&revId=" + hit.revnId + "\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/cancelCheckout.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_CancelCheckout + "</a>");
			}

			//check in document only if locked by some user
			if(!hit.userName.equals("") && acl.canCheckin())
			{
				out.println("<a  href=\"./checkIn.jsp?objId=" + hit.objId + "&classDesc=" + escapeHtml(classDesc) +  "&revId=" + hit.revnId + "&docClassId=" + docClassId + "\" title=\"" + lbl_Checkin + "\" onmouseover=\"self.status='" + lbl_Checkin + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/checkIn.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_Checkin + "</a>");
			}

			//revision history of the document

			out.println("<a href=\"./revisionHistory.jsp?objId=" + hit.objId + "\" title=\"" + lbl_RevisionHistory + "\" onmouseover=\"self.status='" + lbl_RevisionHistory + "';return true;\" onmouseout=\"self.status=''; return true;\"  onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/revHistory.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_RevisionHistory + "</a>");

			printMenuSeperator();
		}

		//edit indexes of this document only when user is not locked it
		if(acl.canWrite() && hit.userName.equals(""))
		{
			out.println("<a  href=\"editIndexes.jsp?objId=" + hit.objId + "&docClassId=" + docClassId + "&docClassName=" + className + "&revId=" + hit.revnId + "\" title=\"" + lbl_EditIndexes + "\" onmouseover=\"self.status='" + lbl_EditIndexes + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/editIndexes.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_EditIndexes + "</a>");


		}
		//Delete only when user is not locked it and have the delete access on it.
		if(acl.canDelete() && hit.userName.equals(""))
		{
			out.println("<a href=\"#\" onClick=\"javascript:confirmDocumentDeleteShowHits('deleteDocument.jsp?objId=" + hit.objId + "&docClassId=" + docClassId + "&docclassName=" + className + "&revId=" + hit.revnId + "')\" title=\"" + lbl_DeleteDocument + "\" onmouseover=\"self.status='" + lbl_DeleteDocument + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/deleteDocument.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_DeleteDocument + "</a>");
		}

		//DocumentLinks
		out.println("<a  href=\"documentClassLinks.jsp?objId=" + hit.objId + " &docClassId=" + docClassId + "&docclassName=" + className + "&pageSize=" + maxHits + "&revId=" + hit.revnId + "\" title=\"" + lbl_ShowHotlinks + "\" onmouseover=\"self.status='" + lbl_ShowHotlinks + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/hotlinks.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lbl_ShowHotlinks + "</a>");

		printMenuSeperator();

		//notes
		out.println("<a  href=\"#\" onClick=\"javascript:addNote('" + hit.objId + "')\" title=\"" + lblJournalNote + "\" onmouseover=\"self.status='" + lblJournalNote + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/viewNote.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lblJournalNote + "</a>");

		printMenuSeperator();
		//Access Logs
		out.println("<a  href=\"showAuditLogs.jsp?objectId=" + hit.objId + "\" title=\"" + lblAccessHistory + "\" onmouseover=\"self.status='" + lblAccessHistory + "';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/viewAuditLogs.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\">&nbsp;&nbsp;" + lblAccessHistory + "</a>");


	}
	/**
	 * A thin image rule between groups of menu items.
	 */
	private void printMenuSeperator() throws Exception {
		out.println("<div style=\"width=100%;\"><img src=\"/images/separator.gif\" height=\"1\" width=\"182\" align=\"right\" border=\"0\" vspace=\"1\"></div>");	
	}

	/**
	 * Writes the trailing cells of a row in the same order as the headers: size and created when
	 * visible, then the attachment, note and annotation icon cells. It relies on cssClass set by
	 * the row loop.
	 */
	private void printMetaFields(Hit hit, String documentURL) throws Exception
	{

		if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isFileSizeVisible()) {
			out.println("<td  style=\"width:60px;\" class=\"" + cssClass + "\">" + "<a  " +  documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + StringHelper.formatSize(hit.fileLength) + " </a></td>");
		}

		if(krystalSession.getKrystalUser().getUserPreferences().getMetaPreferences().isCreatedVisible()) {
			// Creation time is shown as MM/dd/yy HH:mm.
			out.println("<td  style=\"width:90px;\" class=\"" + cssClass + "\">" + "<a  " +  documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + StringHelper.formatDate(hit.created, "MM/dd/yy HH:mm") + " </a></td>");
		}

		out.println("<td  style=\"text-align:center;width:20px;\"  class=\"" + cssClass + "\">");
		if(hit.hasAttachment) {
			out.println("<a   " +  documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + " <img src=\"./images/attachment.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" width=\"7\" height=\"14\"></a>");
		}
		else {
			out.println("&nbsp;");
		}
		out.println("</td>");

		// Get Document note status and display correct icon
		out.println("<td  style=\"text-align:center;width:20px;\"  class=\"" + cssClass + "\">");

		// The note icon opens the notes dialog through addNote instead of the document link used
		// by the other cells.
		if(hit.hasNote) {
			out.println("<a href=\"#\" title=\"" + lbl_ViewNotes + "\" onmouseover=\"self.status='" + lbl_ViewNotes + "';return true;\" onmouseout=\"self.status='" + lbl_ViewNotes + "'\";return true; onClick=\"javascript:addNote('" + hit.objId + "')\"><img src=\"./images/viewNote.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" width=\"16\" height=\"16\"></a>");
		}
		else {
			out.println("&nbsp;");
		}
		out.println("</td>");

		// Get Document Annotation status and display correct icon
		out.println("<td  style=\"text-align:center;width:20px;\" class=\"" + cssClass + "\">");

		if(hit.hasAnnotation ) {
			out.println("<a   " +  documentURL + "  title=\"" + lbl_ViewDoc + "\" onmouseover=\"self.status='" + lbl_ViewDoc + "';return true;\" onmouseout=\"self.status=''; return true;\">" + "<img src=\"./images/annotateFile.gif\" border=\"0\" hspace=\"0\" vspace=\"0\" width=\"16\" height=\"16\"></a>");
		}
		else {
			out.println("&nbsp;");
		}
		out.println("</td>");

	}


	/**
	 * Sets fixed English text for every label each time the tag starts. The print helpers read
	 * these fields, so this must run before any output.
	 */
	private void initializeLabels()
	{
			lbl_DocumentHitlist = "Document Hitlist";
			lbl_Showing = "Showing";
			lbl_Created = "Created";
			lbl_Ann = "Annotations";

			lbl_ViewDoc = "View document";
			lbl_ViewNotes = "View journal notes";
			lbl_DeleteDocument = "Delete document";
			lbl_EditIndexes = "Edit indexes";
			lbl_PrevHits = "Previous set of hits";
			lbl_NextHits = "Next set of hits";
			lbl_BMDoc = "Bookmark Document";

			lbl_Checkout = "Checkout";
			lbl_CancelCheckout = "Cancel document checkout";
			lbl_RevisionHistory = "Revision history";
			lbl_Checkin = "Check In";
			lbl_ShowHotlinks = "View hotlinks";
			lblJournalNote = "Journal notes";

			lblRevisionNo = "Revision Id";
			lblBrowsingHotlink = "Browsing hotlink";
			lbl_Size = "File Size";
			lblCreatedBy = "Created by";
			lblAccessHistory = "Show Access History";
	}

	/**
	 * Clears only the parent; all other state is rebuilt on the next doStartTag.
	 */
	public void release() {
		this.parent = null;
	}

	/**
	 * Lets the rest of the JSP page continue after the tag.
	 */
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}


}
