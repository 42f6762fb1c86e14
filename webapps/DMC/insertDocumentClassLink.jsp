<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:documentClassLinks mode="3"/>
</body>
</html>
