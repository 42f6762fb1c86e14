<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:revisionControl mode="5"/>
</body>
</html>
