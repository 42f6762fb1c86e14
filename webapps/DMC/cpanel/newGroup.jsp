<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="insertGroup.jsp" method="post">
<k:groups mode="2"/>
</form>
</body>
</html>
