<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>Server settings</title></head>
<body>
<h1>Server settings</h1>
<html:errors/>
<html:form action="/Admin/ConfigSave">
<table border="1">
<tr><th>Setting</th><th>Value</th><th>Disabled</th><th>Description</th></tr>
<tr><td>HttpPort</td><td><html:text property="httpPort"/></td><td><html:checkbox property="httpPortDisabled"/></td>
<td><bean:write name="ServerConfigForm" property="httpPortDescription" ignore="true"/></td></tr>
</table>
<html:submit value="Save"/> <input type="submit" name="org.apache.struts.taglib.html.CANCEL" value="Cancel"/>
</html:form>
<p><a href="index.jsp">Menu</a></p>
</body>
</html>
