<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="updateAnnouncement.jsp" method="post">
<k:announcements mode="4"/>
</form>
</body>
</html>
