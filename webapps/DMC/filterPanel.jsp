<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<%@ page import="com.torretro.dms.data.DocumentClass, com.torretro.dms.data.IndexDefinition, com.torretro.dms.dataaccess.DocumentClassDAO, com.torretro.dms.db.KrystalSession" %>
<k:pageHeader/>
<%-- The search form of a class: an operator and values for each index, and the meta filters,
     handed to showHits.jsp as ShowHitsTag.readFromRequest reads them. --%>
<%
	KrystalSession ks = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
	String className = request.getParameter("className");
	DocumentClass documentClass = null;
	try {
		documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(className);
	} catch (Exception e) {
		ks.getExceptionHandler().addException("Error in reading the document class", e);
	}
	if (documentClass == null) {
%>
<table class="datatable"><tr><td>Document class does not exist. <a href="workspace.jsp">Click here to continue.</a></td></tr></table>
<%
	} else {
%>
<form name="frmFilter" action="showHits.jsp" method="get">
<input type="hidden" name="className" value="<%= escape(className) %>">
<table class="datatable">
<tr><th colspan="3">Search : <%= escape(documentClass.getClassDescription()) %> (<%= escape(className) %>)</th></tr>
<%
		for (IndexDefinition index : documentClass.getIndexDefinitions()) {
			String col = escape(index.getIndexColumnName());
%>
<tr><td><%= escape(index.getIndexDisplayName()) %></td>
<td><select name="operator_<%= col %>">
<option value="1">=</option><option value="2">&lt;&gt;</option><option value="3">contains</option><option value="4">not contains</option>
<option value="5">&gt;</option><option value="6">&lt;</option><option value="7">between</option>
</select></td>
<td><input type="text" name="<%= col %>"><%= picker(index, col) %> and <input type="text" name="<%= col %>_2"><%= picker(index, col + "_2") %> (between)</td></tr>
<%
		}
%>
<tr><th colspan="3">Document properties</th></tr>
<tr><td>Created from</td><td colspan="2"><input type="text" name="fromDate"> <a href="#" onClick="displayDatePicker('fromDate', false); return false;">Date</a></td></tr>
<tr><td>Created to</td><td colspan="2"><input type="text" name="toDate"> <a href="#" onClick="displayDatePicker('toDate', false); return false;">Date</a></td></tr>
<tr><td>Extension</td><td colspan="2"><input type="text" name="extension"></td></tr>
<tr><td>Created by</td><td colspan="2"><input type="text" name="createdBy"></td></tr>
<tr><td>Document id</td><td colspan="2"><input type="text" name="documentId"></td></tr>
<tr><th colspan="3"><input type="submit" value="Search" class="inputctl"> <input type="reset" value="Reset" class="inputctl"></th></tr>
</table>
</form>
<%
	}
%>
</body>
</html>
<%!
	private static String picker(IndexDefinition index, String name) {
		return "D".equals(index.getIndexType()) ? " <a href=\"#\" onClick=\"displayDatePicker('" + name + "', false); return false;\">Date</a>" : "";
	}
%>
<%@ include file="/WEB-INF/escape.jspf" %>
