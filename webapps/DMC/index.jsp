<%@ page import="com.torretro.dms.db.KrystalSession" %><%
	// The login page: a right name and password put the user's session in place.
	String message = "";
	if ("POST".equals(request.getMethod())) {
		KrystalSession ks;
		try {
			ks = KrystalSession.login(request.getParameter("userName"), request.getParameter("password"));
		} catch (Exception e) {
			throw new ServletException(e);
		}
		if (ks == null) {
			message = "Invalid user name or password";
		} else {
			session.setAttribute("KRYSTAL_SESSION", ks);
			response.sendRedirect("workspace.jsp");
			return;
		}
	}
%><html>
<head><title>KRYSTAL - Login</title></head>
<body>
<form name="frmLogin" action="index.jsp" method="post">
<table class="datatable">
<tr><th colspan="2">KRYSTAL Community Document Management System</th></tr>
<tr><td colspan="2" style="color:red"><%= message %></td></tr>
<tr><td>User name</td><td><input type="text" name="userName"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><th colspan="2"><input type="submit" value="Login" class="inputctl"></th></tr>
</table>
</form>
</body>
</html>
