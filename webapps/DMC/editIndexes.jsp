<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="updateIndexes.jsp" method="post">
<k:indexes mode="4"/>
</form>
</body>
</html>
