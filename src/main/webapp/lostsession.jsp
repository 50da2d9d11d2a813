<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("LOGIN")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<p><%= esc(l_mb.getString("SESSION_TIMEOUT")) %></p>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>" target="_top">
<input type="hidden" name="action" value="login">
<input type="hidden" name="subaction" value="login">
<%= esc(l_mb.getString("USERNAME")) %> <input type="text" name="XY_username">
<%= esc(l_mb.getString("PASSWORD")) %> <input type="password" name="XY_password">
<input type="submit" value="<%= esc(l_mb.getString("LOGIN")) %>">
</form>
<p><a href="<%= esc(request.getAttribute("newUserTarget")) %>"><%= esc(l_mb.getString("NEW_USER")) %></a></p>
</body></html>
