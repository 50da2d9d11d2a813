<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("WEBUI_TITLE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("WELCOME")) %></h2>
<p><%= esc(l_mb.getString("SPLASH_TEXT")) %></p>
</body></html>
