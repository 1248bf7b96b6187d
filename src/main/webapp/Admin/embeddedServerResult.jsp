<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<% String fileName = (String) request.getAttribute("fileName");
   String displayName = (String) request.getAttribute("displayName"); %>
<html>
<head><title>EAR ready</title></head>
<body>
<h1>The EAR is ready</h1>
<p><a href="download?fileName=<%= java.net.URLEncoder.encode(fileName, "UTF-8") %>&amp;displayName=<%= java.net.URLEncoder.encode(displayName, "UTF-8") %>">Download <bean:write name="displayName"/></a></p>
<p><a href="index.jsp">Menu</a></p>
</body>
</html>
