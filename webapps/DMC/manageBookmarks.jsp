<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<form name="frmMain" action="deleteBookmarks.jsp" method="post">
<k:bookmarks mode="1"/>
</form>
</body>
</html>
