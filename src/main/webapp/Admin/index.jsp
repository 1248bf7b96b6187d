<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Admin Console</title></head>
<body>
<h1>Admin Console</h1>
<ul>
<li><a href="Navigate.do">Projects</a></li>
<li><a href="UserList.do">Users</a></li>
<li><a href="NativeList.do">Native users</a></li>
<li><a href="GroupList.do">Groups</a></li>
<li>Access control:
  <a href="ACLEdit.do?file=/">root application</a>,
  <a href="ACLEdit.do?file=/Projects">projects application</a>,
  <a href="ACLEdit.do?file=/Developer">developer application</a>
  (resources: from <a href="Navigate.do">Projects</a>)</li>
<li>Toggle security:
  <a href="ToggleRootSecurity.do">root application</a>,
  <a href="ToggleProjectSecurity.do">projects application</a>,
  <a href="ToggleDeveloperSecurity.do">developer application</a></li>
<li><a href="EventList.do">Scheduled events</a></li>
<li><a href="ConfigEdit.do">Server settings</a></li>
<li><a href="EmbeddedServerEdit.do">Embedded server EAR</a></li>
<li><a href="restart/ShutdownServer.jsp">Shut down the server</a></li>
</ul>
</body>
</html>
