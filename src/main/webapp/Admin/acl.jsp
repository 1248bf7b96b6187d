<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<% String url = (String) request.getAttribute("url");
   String file = java.net.URLEncoder.encode(url == null ? "" : url, "UTF-8");
   Object token = session.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY); %>
<html>
<head><title>Access control</title></head>
<body>
<h1>Access control of <bean:write name="url" ignore="true"/></h1>
<html:errors/>
<p>Security is
<logic:equal name="disabled" value="true">disabled</logic:equal><logic:notEqual name="disabled" value="true">enabled</logic:notEqual>:
<a href="ACLToggleSecurity.do?file=<%= file %>">toggle</a></p>
<p><a href="ACLAccessCreate.do?action=create&amp;file=<%= file %>">Add access</a></p>
<h2>Users</h2>
<table border="1">
<tr><th>User</th><th>Permissions</th><th></th></tr>
<logic:iterate id="access" name="accessUsers" type="telnovan.es.servlet.adminconsole.bean.Access">
<% String name = java.net.URLEncoder.encode(access.getName(), "UTF-8"); %>
<tr>
<td><bean:write name="access" property="name"/></td>
<td><bean:write name="access" property="permissionList"/></td>
<td><a href="ACLAccessEdit.do?action=edit&amp;file=<%= file %>&amp;user=<%= name %>">Edit</a>
 <a href="ACLAccessDelete.do?file=<%= file %>&amp;user=<%= name %>&amp;org.apache.struts.taglib.html.TOKEN=<%= token %>">Delete</a></td>
</tr>
</logic:iterate>
</table>
<h2>Groups</h2>
<table border="1">
<tr><th>Group</th><th>Permissions</th><th></th></tr>
<logic:iterate id="access" name="accessGroups" type="telnovan.es.servlet.adminconsole.bean.Access">
<% String name = java.net.URLEncoder.encode(access.getName(), "UTF-8"); %>
<tr>
<td><bean:write name="access" property="name"/></td>
<td><bean:write name="access" property="permissionList"/></td>
<td><a href="ACLAccessEdit.do?action=edit&amp;file=<%= file %>&amp;group=<%= name %>">Edit</a>
 <a href="ACLAccessDelete.do?file=<%= file %>&amp;group=<%= name %>&amp;org.apache.struts.taglib.html.TOKEN=<%= token %>">Delete</a></td>
</tr>
</logic:iterate>
</table>
<p><a href="Navigate.do">Projects</a> | <a href="index.jsp">Menu</a></p>
</body>
</html>
