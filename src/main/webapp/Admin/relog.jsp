<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Log in again</title></head>
<body>
<h1>Password changed</h1>
<p>The administrator's password was changed. Close the browser and log in again with the new password.</p>
<p><a href="index.jsp">Menu</a></p>
</body>
</html>
