<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="insertAnnouncement.jsp" method="post">
<k:announcements mode="2"/>
</form>
</body>
</html>
