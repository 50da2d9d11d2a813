<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("DELETE_ALL_COMMENTS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("DELETE_ALL_COMMENTS")) %>: <%= esc(l_rd.getEntryName()) %></h3>
<p><%= esc(l_mb.getString("CONFIRM_DELETE_ALL_COMMENTS")) %></p>
<form method="post" action="<%= esc(Details.getDeleteAllCommentsPath(l_rd)) %>">
<p><input type="submit" value="<%= esc(l_mb.getString("DELETE")) %>">
<a href="<%= esc(Details.getPrintCommentsPath(l_rd.getEntryName(), l_rd.getGoBackTo())) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
