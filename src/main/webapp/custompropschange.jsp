<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("CHANGE_PROPERTY")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("CHANGE_PROPERTY")) %>: <%= esc(l_rd.getEntryName()) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="propname" value="<%= esc(request.getAttribute("propname")) %>">
<p><%= esc(request.getAttribute("propname")) %>
<input type="text" name="propvalue" size="40" value="<%= esc(request.getAttribute("propvalue")) %>"></p>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
