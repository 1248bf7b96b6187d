<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder,telnovan.es.util.StringUtil" %>
<html>
<head><title>Projects</title></head>
<body>
<h1>Projects</h1>
<table border="1">
<%  java.util.Vector files = (java.util.Vector) request.getAttribute("files");
    for (int i = 0; files != null && i < files.size(); i++) {
        String path = String.valueOf(files.elementAt(i));
        String encoded = URLEncoder.encode(path, "UTF-8");
        if (path.endsWith("/")) { %>
<tr><td><a href="Navigate.do?path=<%= encoded %>"><%= StringUtil.formatForHtml(path) %></a></td><td></td></tr>
<%      } else { %>
<tr><td><%= StringUtil.formatForHtml(path) %></td>
<td><a href="ACLEdit.do?file=<%= encoded %>">Access control</a>
 <a href="EventEdit.do?action=create&amp;file=<%= encoded %>&amp;url=<%= encoded %>">New event</a></td></tr>
<%      }
    } %>
</table>
<p><a href="index.jsp">Menu</a></p>
</body>
</html>
