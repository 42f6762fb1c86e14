<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="updateGroup.jsp" method="post">
<k:groups mode="4"/>
</form>
</body>
</html>
