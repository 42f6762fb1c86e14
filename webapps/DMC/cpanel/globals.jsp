<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="saveGlobals.jsp" method="post">
<k:globals mode="4"/>
</form>
</body>
</html>
