<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>Group</title></head>
<body>
<h1>Group</h1>
<html:errors/>
<html:form action="/Admin/GroupSave">
<html:hidden property="action"/>
<table>
<tr><td>Group name</td><td><html:text property="groupName"/></td></tr>
<tr><td>Members</td><td><html:select property="userMembers" multiple="true" size="8">
<html:options collection="users" property="userName" labelProperty="fullName"/>
</html:select></td></tr>
</table>
<html:submit value="Save"/>
</html:form>
<p><a href="GroupList.do">Groups</a></p>
</body>
</html>
