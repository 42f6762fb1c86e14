<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<k:revisionControl mode="5"/>
</body>
</html>
