<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="insertDocumentClassLink.jsp" method="post">
<k:documentClassLinks mode="8"/>
</form>
</body>
</html>
