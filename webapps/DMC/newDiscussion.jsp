<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="insertDiscussion.jsp" method="post">
<k:discussions mode="2"/>
</form>
</body>
</html>
