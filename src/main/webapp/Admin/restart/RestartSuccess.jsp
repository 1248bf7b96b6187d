<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Server restarted</title></head>
<body>
<h1>The server is back</h1>
<p>The server has restarted and is running again. <a href="../index.jsp">Admin console</a></p>
</body>
</html>
