<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="viewDiscussion.jsp" method="post">
<k:discussions mode="0"/>
</form>
</body>
</html>
