<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:revisionHistory objId="${param.objId}"/>
</body>
</html>
