<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="renameBookmarkDb.jsp" method="post">
<k:bookmarks mode="4"/>
</form>
</body>
</html>
