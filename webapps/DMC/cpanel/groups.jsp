<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="deleteGroups.jsp" method="post">
<k:groups mode="1"/>
</form>
</body>
</html>
