<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemFile" %><%
	FileSystemFile l_file = (FileSystemFile) l_rd.getEntry();
	String l_name = l_rd.getEntryName();
	int[] l_versions = l_file.getFileVersionIDs();
	String l_copyTarget = (String) request.getAttribute("copyTarget");
	String l_lockOwner = (String) request.getAttribute("lockOwnerUserID");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("VERSIONS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("VERSIONS")) %>: <%= esc(l_name) %></h3>
<p><%= esc(l_mb.getString(l_file.isRevisionable() ? "VERSIONING_ON" : "VERSIONING_OFF")) %>
<a href="<%= esc(Details.getUpdateRevisionablePath(l_rd) + "&newvalue=" + (l_file.isRevisionable() ? "off" : "on")) %>"><%= esc(l_mb.getString(l_file.isRevisionable() ? "TURN_OFF" : "TURN_ON")) %></a></p>
<% if (l_lockOwner != null && !l_lockOwner.equals("none")) { %>
<p><%= esc(l_mb.getString("LOCKED_BY")) %> <%= esc(WebuiUtil.getPrincipalDisplayName(l_rd, l_lockOwner)) %></p>
<% } %>
<p><% if (l_file.isCheckedOutInPlace()) { %><%= esc(l_mb.getString("CHECKED_OUT")) %>
<a href="<%= esc(WebuiUtil.getWebuiPath(l_rd, "details", "checkinrevisioninplace")) %>"><%= esc(l_mb.getString("CHECK_IN")) %></a> |
<a href="<%= esc(WebuiUtil.getWebuiPath(l_rd, "details", "uncheckout")) %>"><%= esc(l_mb.getString("UNDO_CHECK_OUT")) %></a>
<% } else if (!l_file.isCheckedOut()) { %><a href="<%= esc(WebuiUtil.getWebuiPath(l_rd, "details", "checkoutrevisioninplace")) %>"><%= esc(l_mb.getString("CHECK_OUT")) %></a>
<% } else { %><%= esc(l_mb.getString("CHECKED_OUT")) %><% } %></p>
<table border="1">
<tr><th><%= esc(l_mb.getString("VERSION")) %></th><th></th><th></th></tr>
<% for (int i = 0; i < l_versions.length; i++) { %>
<tr><td><%= l_versions[i] %></td>
<td><a href="<%= esc(l_copyTarget + "&version=" + l_versions[i]) %>"><%= esc(l_mb.getString("COPY")) %></a></td>
<td><% if (l_versions.length > 1) { %><a href="<%= esc(Details.getDeleteRevisionPath(l_rd, l_versions[i])) %>"><%= esc(l_mb.getString("DELETE")) %></a><% } %></td></tr>
<% } %>
</table>
<p><a href="<%= esc(l_rd.getFullWebdavURL(l_name)) %>" target="_blank"><%= esc(l_mb.getString("OPEN_CURRENT_VERSION")) %></a></p>
<p><a href="<%= esc(WebuiUtil.getBackPath(l_rd, l_name)) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
