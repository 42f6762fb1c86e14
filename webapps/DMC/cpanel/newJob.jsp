<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="insertJob.jsp" method="post">
<k:jobs mode="2"/>
</form>
</body>
</html>
