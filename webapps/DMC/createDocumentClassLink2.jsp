<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="insertDocumentClassLink.jsp" method="post">
<k:documentClassLinks mode="8"/>
</form>
</body>
</html>
