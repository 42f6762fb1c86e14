<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="updateIndexes.jsp" method="post">
<k:indexes mode="4"/>
</form>
</body>
</html>
