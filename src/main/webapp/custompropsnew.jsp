<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("NEW_PROPERTY")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("NEW_PROPERTY")) %>: <%= esc(l_rd.getEntryName()) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<table>
<tr><td><%= esc(l_mb.getString("PROPERTY_NAME")) %></td><td><input type="text" name="propname" size="30"></td></tr>
<tr><td><%= esc(l_mb.getString("PROPERTY_VALUE")) %></td><td><input type="text" name="propvalue" size="40"></td></tr>
</table>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
