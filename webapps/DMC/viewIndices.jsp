<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<%@ page import="com.torretro.dms.data.DocumentClass, com.torretro.dms.data.IndexDefinition, com.torretro.dms.dataaccess.DocumentClassDAO, com.torretro.dms.db.KrystalSession, com.torretro.dms.manager.AccessControlManager, com.torretro.dms.manager.IndexRecordManager, java.util.Hashtable" %>
<k:pageHeader/>
<%-- The index values of a document revision (viewIndices() of the checked-out list). --%>
<table class="datatable">
<tr><th colspan="2">Document indexes</th></tr>
<%
	KrystalSession ks = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
	try {
		DocumentClass dc = DocumentClassDAO.getInstance().readDocumentClassByName(request.getParameter("className"));
		if (new AccessControlManager().getACL(dc.getClassId(), "DC", ks.getKrystalUser()).canRead()) {
			Hashtable<String, String> record = new IndexRecordManager().readIndexRecord(dc, Integer.parseInt(request.getParameter("objId")), request.getParameter("revId"));
			for (IndexDefinition index : dc.getIndexDefinitions()) {
%>
<tr><td><%= escape(index.getIndexDisplayName()) %></td><td><%= escape(record.get(index.getIndexDisplayName())) %></td></tr>
<%
			}
		}
	} catch (Exception e) {
		ks.getExceptionHandler().addException("Error in reading indexes", e);
	}
%>
<tr><th colspan="2"><a href="javascript:window.close()">Close</a></th></tr>
</table>
</body>
</html>
<%@ include file="/WEB-INF/escape.jspf" %>
