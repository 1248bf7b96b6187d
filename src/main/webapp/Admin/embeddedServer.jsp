<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>Embedded server EAR</title></head>
<body>
<h1>Build an EAR for an embedded server</h1>
<html:errors/>
<html:form action="/Admin/EmbeddedServerSave">
<table>
<tr><td>Working folder</td><td><html:text property="workingDir" size="60"/></td></tr>
<tr><td>Application server base URL</td><td><html:text property="appServerBaseUrl" size="60"/></td></tr>
<tr><td>Additional jar (path on the server)</td><td><input type="text" name="additionalJars" size="60"/></td></tr>
</table>
<html:submit value="Build"/> <input type="submit" name="org.apache.struts.taglib.html.CANCEL" value="Cancel"/>
</html:form>
<p><a href="index.jsp">Menu</a></p>
</body>
</html>
