<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<%@ include file="/WEB-INF/documentClasses.jspf" %>
</body>
</html>
