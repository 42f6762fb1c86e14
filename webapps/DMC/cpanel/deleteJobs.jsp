<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<k:jobs mode="6"/>
</body>
</html>
