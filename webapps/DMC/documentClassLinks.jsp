<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="deleteDocumentClassLinks.jsp" method="post">
<k:documentClassLinks mode="1"/>
</form>
</body>
</html>
