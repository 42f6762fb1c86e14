<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:checkoutAdmin mode="1"/>
</body>
</html>
