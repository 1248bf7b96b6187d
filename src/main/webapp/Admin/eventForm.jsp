<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>Scheduled event</title></head>
<body>
<h1>Scheduled event</h1>
<html:errors/>
<html:form action="/Admin/EventSave">
<html:hidden property="id"/>
<html:hidden property="file"/>
<table>
<tr><td>Name</td><td><html:text property="name"/></td></tr>
<tr><td>URL</td><td><html:text property="url" size="60"/></td></tr>
<tr><td>Execute</td><td><html:select property="scheme">
<html:option value="DAILY">Daily</html:option>
<html:option value="WEEKLY">Weekly</html:option>
<html:option value="MONTHLY">Monthly</html:option>
</html:select></td></tr>
<tr><td>Start date (MM/dd/yyyy)</td><td><html:text property="startDate"/></td></tr>
<tr><td>Stop date (MM/dd/yyyy)</td><td><html:text property="stopDate"/></td></tr>
<tr><td>Time</td><td><html:select property="hour"><html:options name="hours"/></html:select> :
<html:select property="minute"><html:options name="minutes"/></html:select>
<html:select property="ampm"><html:option value="AM">AM</html:option><html:option value="PM">PM</html:option></html:select></td></tr>
<tr><td>Action</td><td><html:select property="action">
<html:option value="NONE">None</html:option>
<html:option value="EMAILLINK">E-mail a link</html:option>
<html:option value="EMAILATTACHMENT">E-mail as attachment</html:option>
<html:option value="EMAILINCLUDE">E-mail included in the message</html:option>
</html:select></td></tr>
<tr><td>Owner</td><td><html:text property="owner"/></td></tr>
<tr><td>Subject</td><td><html:text property="subject"/></td></tr>
<tr><td>Message</td><td><html:textarea property="message" rows="4" cols="50"/></td></tr>
<tr><td>Recipient users</td><td><html:select property="recipientUsers" multiple="true" size="6">
<html:options collection="users" property="userName" labelProperty="fullName"/>
</html:select></td></tr>
<tr><td>Recipient groups</td><td><html:select property="recipientGroups" multiple="true" size="6">
<html:options collection="groups" property="groupName"/>
</html:select></td></tr>
<tr><td>Other recipients (comma separated)</td><td><html:text property="miscRecipients" size="60"/></td></tr>
</table>
<html:submit value="Save"/>
</html:form>
<p><a href="EventList.do">Events</a></p>
</body>
</html>
