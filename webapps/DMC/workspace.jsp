<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<%@ include file="/WEB-INF/documentClasses.jspf" %>
</body>
</html>
