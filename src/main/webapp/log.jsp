<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemFile" %><%
	String l_name = l_rd.getEntryName();
	String[][] l_log = (String[][]) request.getAttribute("logEntries");
	boolean l_logging = ((FileSystemFile) l_rd.getEntry()).isLogging();
	String l_back = l_rd.getGoBackTo().length() > 0 ? WebuiUtil.getBackPath(l_rd, l_name) : Details.getPrintDetailsPath(l_name, "");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("ACCESS_LOG")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("ACCESS_LOG")) %>: <%= esc(l_name) %></h3>
<p><%= esc(l_mb.getString(l_logging ? "LOGGING_IS_ON" : "LOGGING_IS_OFF")) %>
 <a href="<%= esc(EventLogging.getChangeLoggingPath(l_rd) + "&newvalue=" + (l_logging ? "off" : "on")) %>"><%= esc(l_mb.getString(l_logging ? "TURN_LOGGING_OFF" : "TURN_LOGGING_ON")) %></a>
<% if (l_log != null) { %> | <a href="<%= esc(EventLogging.getDeleteAllPath(l_rd)) %>"><%= esc(l_mb.getString("CLEAR_LOG")) %></a><% } %></p>
<% if (l_log == null) { %>
<p><%= esc(l_mb.getString("LOG_EMPTY")) %></p>
<% } else { %>
<table border="1" cellpadding="2">
<tr><th><%= esc(l_mb.getString("USER")) %></th><th><%= esc(l_mb.getString("ACTION")) %></th><th><%= esc(l_mb.getString("VERSION")) %></th><th><%= esc(l_mb.getString("TIME")) %></th><th><%= esc(l_mb.getString("IP_ADDRESS")) %></th><th><%= esc(l_mb.getString("EXTRA_INFO")) %></th></tr>
<% for (int i = 0; i < l_log.length; i++) { %>
<tr><% for (int j = 0; j < 6; j++) { %><td><%= esc(l_log[i][j]) %></td><% } %></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= esc(l_back) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
