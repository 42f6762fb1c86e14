<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:jobs mode="6"/>
</body>
</html>
