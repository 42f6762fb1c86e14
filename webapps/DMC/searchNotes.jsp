<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="searchNotes.jsp" method="post">
<k:searchNote/>
</form>
</body>
</html>
