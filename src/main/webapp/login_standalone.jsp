<%@ include file="/WEB-INF/header.jspf" %><%
	String l_loginTarget = (String) request.getAttribute("loginTarget");
	String l_formTarget = (l_loginTarget != null) ? request.getRequestURI() + l_loginTarget : Login.getLoginPathToView(l_rd.getEntryName());
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("LOGIN")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("LOGIN")) %></h3>
<form method="post" action="<%= esc(l_formTarget) %>">
<% if (l_loginTarget == null) { %><input type="hidden" name="nextAction" value="viewFromEmail"><% } else { %><input type="hidden" name="wfc" value="yes"><% } %>
<table>
<tr><td><%= esc(l_mb.getString("USERNAME")) %></td><td><input type="text" name="XY_username"></td></tr>
<tr><td><%= esc(l_mb.getString("PASSWORD")) %></td><td><input type="password" name="XY_password"></td></tr>
</table>
<input type="submit" value="<%= esc(l_mb.getString("LOGIN")) %>">
</form>
</body></html>
