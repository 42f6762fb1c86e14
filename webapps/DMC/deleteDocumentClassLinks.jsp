<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:documentClassLinks mode="6"/>
</body>
</html>
