<html>
<head><title>KRYSTAL - Access denied</title></head>
<body>
<h3>Access denied</h3>
<p>Only administrators may open the Control Panel. <a href="../workspace.jsp">Click here to continue.</a></p>
</body>
</html>
