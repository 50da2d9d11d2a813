<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("CHANGE_PASSWORD")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("CHANGE_PASSWORD")) %></h3>
<p><%= esc(l_rd.getUser().getDisplayName()) %> (<%= esc(request.getAttribute("virtualServerName")) %>)</p>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="action" value="preferences">
<input type="hidden" name="subaction" value="changepassword">
<table>
<tr><td><%= esc(l_mb.getString("OLD_PASSWORD")) %></td><td><input type="password" name="oldpassword"></td></tr>
<tr><td><%= esc(l_mb.getString("NEW_PASSWORD")) %></td><td><input type="password" name="newpassword1"></td></tr>
<tr><td><%= esc(l_mb.getString("CONFIRM_PASSWORD")) %></td><td><input type="password" name="newpassword2"></td></tr>
</table>
<input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a>
</form>
</body></html>
