<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="updateJob.jsp" method="post">
<k:jobs mode="4"/>
</form>
</body>
</html>
