<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:jobs mode="3"/>
</body>
</html>
