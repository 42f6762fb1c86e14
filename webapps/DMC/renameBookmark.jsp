<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="renameBookmarkDb.jsp" method="post">
<k:bookmarks mode="4"/>
</form>
</body>
</html>
