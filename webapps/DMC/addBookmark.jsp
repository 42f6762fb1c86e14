<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="addBookmarkDb.jsp" method="post">
<k:bookmarks mode="2"/>
</form>
</body>
</html>
