<%@ page import="telnovan.es.servlet.util.ApplicationServletUtil" %><%
    String key = ApplicationServletUtil.generateAuthenticationKey(request);
%><jsp:forward page="ApplicationServlet"><jsp:param name="authorization" value="<%= key %>"/></jsp:forward>
