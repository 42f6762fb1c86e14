<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<k:bookmarks mode="3"/>
</body>
</html>
