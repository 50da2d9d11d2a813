<%@ include file="/WEB-INF/header.jspf" %><%
	String l_filePath = (String) request.getAttribute("filePath");
	String[][] l_locks = (String[][]) request.getAttribute("lockTable");
	String l_back = l_rd.getGoBackTo().length() > 0 ? WebuiUtil.getBackPath(l_rd, l_filePath) : Details.getPrintDetailsPath(l_filePath, "");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("LOCKS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("LOCKS")) %>: <%= esc(l_filePath) %></h3>
<% if (l_locks == null) { %>
<p><%= esc(l_mb.getString("NOT_LOCKED")) %></p>
<% } else { %>
<table border="1" cellpadding="2">
<tr><th><%= esc(l_mb.getString("LOCK_OWNER")) %></th><th><%= esc(l_mb.getString("LOCK_TYPE")) %></th><th><%= esc(l_mb.getString("LOCK_EXPIRES")) %></th><th></th></tr>
<% for (int i = 0; i < l_locks.length; i++) { %>
<tr><td><%= esc(l_locks[i][0]) %></td><td><%= esc(l_locks[i][1]) %></td><td><%= esc(l_locks[i][2]) %></td>
<td><% if (l_locks[i][4] != null) { %><a href="<%= esc(l_locks[i][4]) %>"><%= esc(l_mb.getString("REMOVE_LOCK")) %></a><% } %></td></tr>
<% } %>
</table>
<% } %>
<% if ("true".equals(request.getAttribute("flagCEL"))) { %>
<form method="post" action="<%= esc(request.getAttribute("createLockTarget")) %>">
<p><%= esc(l_mb.getString("LOCK_TYPE")) %>:
<input type="radio" name="scope" value="exclusive" checked><%= esc(l_mb.getString("EXCLUSIVE_LOCK")) %>
<input type="radio" name="scope" value="shared"><%= esc(l_mb.getString("SHARED_LOCK")) %></p>
<% if ("true".equals(request.getAttribute("flagCREL"))) { %>
<p><input type="radio" name="depth" value="0" checked><%= esc(l_mb.getString("LOCK_FOLDER_ONLY")) %>
<input type="radio" name="depth" value="infinity"><%= esc(l_mb.getString("LOCK_RECURSIVE")) %></p>
<% } %>
<input type="submit" value="<%= esc(l_mb.getString("CREATE_LOCK")) %>">
</form>
<% } %>
<p><a href="<%= esc(l_back) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
