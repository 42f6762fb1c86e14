<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="deleteDocumentClassLinks.jsp" method="post">
<k:documentClassLinks mode="1"/>
</form>
</body>
</html>
