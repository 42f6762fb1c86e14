<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:bookmarks mode="5"/>
</body>
</html>
