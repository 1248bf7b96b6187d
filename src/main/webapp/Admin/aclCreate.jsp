<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Add access</title></head>
<body>
<h1>Add access to <bean:write name="ACLAccessCreateForm" property="url"/></h1>
<html:errors/>
<html:form action="/Admin/ACLAccessCreateSave">
<input type="hidden" name="action" value="create"/>
<html:hidden property="url"/>
<table>
<tr><td>Users</td><td><html:select property="selectedUsers" multiple="true" size="8">
<html:options collection="users" property="userName" labelProperty="fullName"/>
</html:select></td></tr>
<tr><td>Groups</td><td><html:select property="selectedGroups" multiple="true" size="8">
<html:options collection="groups" property="groupName"/>
</html:select></td></tr>
<tr><td>Permissions</td><td><logic:iterate id="permission" name="availablepermissions">
<html:multibox property="permissions"><bean:write name="permission"/></html:multibox> <bean:write name="permission"/>
</logic:iterate></td></tr>
</table>
<html:submit value="Save"/>
</html:form>
</body>
</html>
