<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="deleteBookmarks.jsp" method="post">
<k:bookmarks mode="1"/>
</form>
</body>
</html>
