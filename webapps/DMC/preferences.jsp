<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="savePreferences.jsp" method="post">
<k:userPreferences mode="4"/>
</form>
</body>
</html>
