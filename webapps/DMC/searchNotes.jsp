<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="searchNotes.jsp" method="post">
<k:searchNote/>
</form>
</body>
</html>
