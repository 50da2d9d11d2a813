<%@ include file="/WEB-INF/header.jspf" %><%
	String l_status = (String) request.getAttribute("status");
	boolean l_delete = "delete".equals(request.getAttribute("emptyTrashSubaction"));
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString(l_delete ? "DELETE_TRASH" : "EMPTY_TRASH")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString(l_delete ? "DELETE_TRASH" : "EMPTY_TRASH")) %></h3>
<% if ("notfound".equals(l_status)) { %>
<p><%= esc(l_mb.getString("TRASH_NOT_FOUND")) %></p>
<% } else if ("permerror".equals(l_status)) { %>
<p><%= esc(l_mb.getString("TRASH_NO_PERMISSION")) %></p>
<% } else { %>
<p><%= esc(l_mb.getString(l_delete ? "CONFIRM_DELETE_TRASH" : "CONFIRM_EMPTY_TRASH")) %></p>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="action" value="trash">
<input type="hidden" name="subaction" value="<%= esc(request.getAttribute("emptyTrashSubaction")) %>">
<input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
</form>
<% } %>
<p><a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</body></html>
