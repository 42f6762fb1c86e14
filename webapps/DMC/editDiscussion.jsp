<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="updateDiscussion.jsp" method="post">
<k:discussions mode="4"/>
</form>
</body>
</html>
