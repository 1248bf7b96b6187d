<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Users</title></head>
<body>
<h1>Users</h1>
<html:errors/>
<p><a href="UserEdit.do?action=create">New user</a> | <a href="index.jsp">Menu</a></p>
<table border="1">
<tr><th><a href="UserList.do?sort=uname">User name</a></th><th><a href="UserList.do?sort=fname">Full name</a></th><th>E-mail</th><th>Native</th><th></th></tr>
<logic:iterate id="user" name="users">
<tr>
<td><bean:write name="user" property="userName"/></td>
<td><bean:write name="user" property="fullName"/></td>
<td><bean:write name="user" property="EMailAddress"/></td>
<td><bean:write name="user" property="isNative"/></td>
<td><html:link page="/Admin/UserEdit.do?action=edit" paramId="user" paramName="user" paramProperty="userName">Edit</html:link>
 <html:link page="/Admin/UserDelete.do" paramId="user" paramName="user" paramProperty="userName" transaction="true">Delete</html:link></td>
</tr>
</logic:iterate>
</table>
</body>
</html>
