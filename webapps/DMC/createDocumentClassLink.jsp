<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="createDocumentClassLink2.jsp" method="post">
<k:documentClassLinks mode="7"/>
</form>
</body>
</html>
