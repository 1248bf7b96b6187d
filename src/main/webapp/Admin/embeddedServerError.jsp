<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html>
<head><title>EAR not built</title></head>
<body>
<h1>The EAR could not be built</h1>
<p><bean:write name="errMsg" ignore="true"/></p>
<p><a href="EmbeddedServerEdit.do">Try again</a> | <a href="index.jsp">Menu</a></p>
</body>
</html>
