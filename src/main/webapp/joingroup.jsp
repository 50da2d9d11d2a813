<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.PrivateGroup" %><%
	PrivateGroup l_group = (PrivateGroup) request.getAttribute("group");
	String l_joinError = (String) request.getAttribute("errorMsg");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("JOIN_GROUP_TITLE")) %></title></head>
<body>
<%= l_error %>
<% if (l_joinError != null) { %><p><b><%= esc(l_mb.getString(l_joinError)) %></b></p><% } %>
<h2><%= esc(l_mb.getString("JOIN_GROUP_TITLE")) %><%= l_group == null ? "" : ": " + esc(l_group.getDisplayName()) %></h2>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<p><%= esc(l_mb.getString("JOIN_GROUP_PASSWORD")) %> <input type="password" name="password">
<input type="submit" value="<%= esc(l_mb.getString("OK")) %>"></p>
</form>
</body></html>
