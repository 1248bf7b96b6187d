<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Edit access</title></head>
<body>
<h1>Access of <bean:write name="ACLAccessEditForm" property="type"/> <bean:write name="ACLAccessEditForm" property="name"/>
 to <bean:write name="ACLAccessEditForm" property="url"/></h1>
<html:errors/>
<html:form action="/Admin/ACLAccessEditSave">
<input type="hidden" name="action" value="edit"/>
<html:hidden property="url"/>
<html:hidden property="name"/>
<html:hidden property="type"/>
<p>Permissions: <logic:iterate id="permission" name="availablepermissions">
<html:multibox property="permissions"><bean:write name="permission"/></html:multibox> <bean:write name="permission"/>
</logic:iterate></p>
<html:submit value="Save"/>
</html:form>
</body>
</html>
