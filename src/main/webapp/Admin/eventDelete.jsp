<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<% String id = (String) request.getAttribute("id");
   String url = (String) request.getAttribute("url");
   Object token = session.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY); %>
<html>
<head><title>Delete event</title></head>
<body>
<h1>Delete event</h1>
<html:errors/>
<p>Delete the event <bean:write name="name" ignore="true"/> for <bean:write name="url" ignore="true"/>?</p>
<p><a href="EventDelete.do?id=<%= java.net.URLEncoder.encode(id == null ? "" : id, "UTF-8") %>&amp;url=<%= java.net.URLEncoder.encode(url == null ? "" : url, "UTF-8") %>&amp;org.apache.struts.taglib.html.TOKEN=<%= token %>">Yes, delete it</a>
 | <a href="EventList.do">No</a></p>
</body>
</html>
