<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Groups</title></head>
<body>
<h1>Groups</h1>
<html:errors/>
<p><a href="GroupEdit.do?action=create">New group</a> | <a href="index.jsp">Menu</a></p>
<table border="1">
<tr><th>Group</th><th>Members</th><th></th></tr>
<logic:iterate id="group" name="groups">
<tr>
<td><bean:write name="group" property="groupName"/></td>
<td><logic:iterate id="member" name="group" property="userMembers"><bean:write name="member"/> </logic:iterate></td>
<td><html:link page="/Admin/GroupEdit.do?action=edit" paramId="group" paramName="group" paramProperty="groupName">Edit</html:link>
 <html:link page="/Admin/GroupDelete.do" paramId="group" paramName="group" paramProperty="groupName" transaction="true">Delete</html:link></td>
</tr>
</logic:iterate>
</table>
</body>
</html>
