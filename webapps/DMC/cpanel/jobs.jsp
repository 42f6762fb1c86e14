<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="deleteJobs.jsp" method="post">
<table><tr><td>
<k:jobs mode="1"/>
</form>
</body>
</html>
