<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="updateJob.jsp" method="post">
<k:jobs mode="4"/>
</form>
</body>
</html>
