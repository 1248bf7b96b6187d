<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Native users</title></head>
<body>
<h1>Native users not yet imported</h1>
<html:errors/>
<table border="1">
<tr><th>User name</th><th>Full name</th><th></th></tr>
<logic:iterate id="nativeuser" name="nativeusers">
<tr>
<td><bean:write name="nativeuser" property="userName"/></td>
<td><bean:write name="nativeuser" property="fullName"/></td>
<td><html:form action="/Admin/NativeSave">
<input type="hidden" name="userName" value="<bean:write name="nativeuser" property="userName"/>"/>
<input type="submit" name="submit" value="Import"/>
</html:form></td>
</tr>
</logic:iterate>
</table>
<html:form action="/Admin/NativeSave">
<input type="submit" name="submit" value="<bean:message key="button.importall"/>"/>
</html:form>
<p><a href="UserList.do">Users</a> | <a href="index.jsp">Menu</a></p>
</body>
</html>
