<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("QUOTA")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("QUOTA")) %>: <%= esc(request.getAttribute("entryName")) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<p><%= esc(l_mb.getString("QUOTA_IN_MB")) %> <input type="text" name="quota" size="10"></p>
<p><%= esc(l_mb.getString("QUOTA_BLANK_NO_LIMIT")) %></p>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
