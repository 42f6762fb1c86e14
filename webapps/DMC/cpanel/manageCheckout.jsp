<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="listCheckouts.jsp" method="post">
<k:checkoutAdmin mode="7"/>
</form>
</body>
</html>
