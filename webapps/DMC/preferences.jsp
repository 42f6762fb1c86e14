<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="savePreferences.jsp" method="post">
<k:userPreferences mode="4"/>
</form>
</body>
</html>
