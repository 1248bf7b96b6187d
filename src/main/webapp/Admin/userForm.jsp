<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>User</title></head>
<body>
<h1>User</h1>
<html:errors/>
<html:form action="/Admin/UserSave">
<html:hidden property="action"/>
<html:hidden property="isNative"/>
<table>
<tr><td>User name</td><td><html:text property="userName"/></td></tr>
<tr><td>Full name</td><td><html:text property="fullName"/></td></tr>
<tr><td>E-mail</td><td><html:text property="EMailAddress"/></td></tr>
<tr><td>Password</td><td><html:password property="password"/></td></tr>
<tr><td>Password again</td><td><html:password property="password2"/></td></tr>
</table>
<html:submit value="Save"/>
</html:form>
<p><a href="UserList.do">Users</a></p>
</body>
</html>
