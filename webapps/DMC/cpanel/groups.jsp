<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="deleteGroups.jsp" method="post">
<k:groups mode="1"/>
</form>
</body>
</html>
