<%@ page contentType="text/html; charset=UTF-8" import="telnovan.es.db.EventRecord,telnovan.es.db.URLEventRecord3,telnovan.es.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Scheduled events</title></head>
<body>
<h1>Scheduled events</h1>
<html:errors/>
<p>New events are made from a resource in <a href="Navigate.do">Projects</a>. | <a href="index.jsp">Menu</a></p>
<table border="1">
<tr><th>Name</th><th>URL</th><th>Time</th><th>Start</th><th>Stop</th><th></th></tr>
<logic:present name="events">
<logic:iterate id="event" name="events" type="telnovan.es.db.EventRecord">
<% String name = "", url = "";
   if (event.m_data instanceof URLEventRecord3) {
       name = ((URLEventRecord3) event.m_data).getName();
       url = ((URLEventRecord3) event.m_data).getUrl();
   }
   String id = java.net.URLEncoder.encode(event.getId(), "UTF-8");
   String file = java.net.URLEncoder.encode(url, "UTF-8");
   java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy"); %>
<tr>
<td><%= StringUtil.formatForHtml(name) %></td>
<td><%= StringUtil.formatForHtml(url) %></td>
<td><%= event.getHour() %>:<%= new java.text.DecimalFormat("00").format(event.getMinute()) %></td>
<td><%= sdf.format(event.getStartDate().getTime()) %></td>
<td><%= sdf.format(event.getStopDate().getTime()) %></td>
<td><a href="EventEdit.do?action=edit&amp;id=<%= id %>&amp;file=<%= file %>">Edit</a>
 <a href="EventDeleteConfirm.do?id=<%= id %>&amp;file=<%= file %>">Delete</a></td>
</tr>
</logic:iterate>
</logic:present>
</table>
</body>
</html>
