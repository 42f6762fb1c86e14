<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<%@ page import="com.torretro.dms.data.Document, com.torretro.dms.data.JournalNote, com.torretro.dms.dataaccess.DocumentClassDAO, com.torretro.dms.dataaccess.DocumentDAO, com.torretro.dms.dataaccess.JournalNoteDAO, com.torretro.dms.db.KrystalSession" %>
<k:pageHeader/>
<%-- The journal notes that the search of searchNotes.jsp finds. --%>
<table class="datatable">
<tr><th>Journal notes</th><th>Document class</th></tr>
<%
	KrystalSession ks = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
	String text = request.getParameter("searchString");
	String[] classIds = request.getParameterValues("docClass");
	String[] userNames = request.getParameterValues("user");
	int shown = 0;
	try {
		for (JournalNote note : JournalNoteDAO.getInstance().searchJournalNotes(text == null ? "" : text, classIds == null ? new String[0] : classIds,
				userNames == null ? new String[0] : userNames, ks.getKrystalUser())) {
			Document document = DocumentDAO.getInstance().readDocumentById(note.getDocumentId());
			shown++;
%>
<tr><td><%= escape(note.getNoteData()) %><br><b>[<%= escape(note.getUserName()) %> - <%= escape(note.getCreated()) %>]</b></td>
<td><a href="showObject.jsp?objId=<%= document.getDocumentId() %>&revId=<%= escape(document.getRevisionId()) %>" target="_new"><%= escape(DocumentClassDAO.getInstance().readDocumentClassById(document.getClassId()).getClassDescription()) %></a></td></tr>
<%
		}
	} catch (Exception e) {
		ks.getExceptionHandler().addException("Error in searching journal notes", e);
	}
	if (shown == 0) {
%>
<tr><td colspan="2">No journal note found.</td></tr>
<%
	}
%>
<tr><th colspan="2"><a href="searchNotes.jsp">New search</a></th></tr>
</table>
</body>
</html>
<%@ include file="/WEB-INF/escape.jspf" %>
