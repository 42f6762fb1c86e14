<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<table class="datatable">
<tr><th>Control Panel</th></tr>
<tr><td><a href="groups.jsp">Manage groups</a></td></tr>
<tr><td><a href="jobs.jsp">Manage jobs</a></td></tr>
<tr><td><a href="globals.jsp">Manage global settings</a></td></tr>
<tr><td><a href="manageCheckout.jsp">Manage checkouts</a></td></tr>
</table>
</body>
</html>
