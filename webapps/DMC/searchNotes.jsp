<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="showNotes.jsp" method="post">
<k:searchNote/>
</form>
</body>
</html>
