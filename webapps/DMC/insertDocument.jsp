<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:revisionControl mode="3"/>
</body>
</html>
