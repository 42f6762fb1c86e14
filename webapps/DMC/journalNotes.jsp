<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<%@ page import="com.torretro.dms.data.JournalNote, com.torretro.dms.dataaccess.DocumentDAO, com.torretro.dms.dataaccess.JournalNoteDAO, com.torretro.dms.db.KrystalSession, com.torretro.dms.manager.AccessControlManager" %>
<k:pageHeader/>
<%-- The journal notes of a document (addNote() of the hit list); notes are written in the viewer. --%>
<table class="datatable">
<tr><th>Journal notes</th></tr>
<%
	KrystalSession ks = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
	int shown = 0;
	try {
		int objId = Integer.parseInt(request.getParameter("objId"));
		int classId = DocumentDAO.getInstance().readDocumentById(objId).getClassId();
		if (new AccessControlManager().getACL(classId, "DC", ks.getKrystalUser()).canRead()) {
			for (JournalNote note : JournalNoteDAO.getInstance().readJournalNotes("DOCUMENTID=" + objId)) {
				if (!note.isActive()) {
					continue;
				}
				shown++;
%>
<tr><td><%= escape(note.getNoteData()) %><br><b>[<%= escape(note.getUserName()) %> - <%= escape(note.getCreated()) %>]</b></td></tr>
<%
			}
		}
	} catch (Exception e) {
		ks.getExceptionHandler().addException("Error in reading journal notes", e);
	}
	if (shown == 0) {
%>
<tr><td>No journal note found.</td></tr>
<%
	}
%>
<tr><th><a href="javascript:window.close()">Close</a></th></tr>
</table>
</body>
</html>
<%@ include file="/WEB-INF/escape.jspf" %>
