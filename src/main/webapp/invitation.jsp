<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.PrivateGroup, com.bridelin.storageServer.api.FileSystemEntry" %><%
	FileSystemEntry l_entry = (FileSystemEntry) request.getAttribute("entry");
	PrivateGroup l_group = (PrivateGroup) request.getAttribute("group");
	String l_noPassUrl = (String) request.getAttribute("nopassurl");
	String l_passUrl = (String) request.getAttribute("passurl");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("INVITATION_TITLE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("INVITATION_TITLE")) %>: <%= esc(l_entry.getName()) %></h2>
<p><%= esc(l_mb.getString("TICKET_NAME")) %> <%= esc(l_group.getDisplayName()) %></p>
<% if (l_noPassUrl != null) { %>
<p><%= esc(l_mb.getString("INVITATION_LINK")) %><br>
<a href="<%= esc(l_noPassUrl) %>" target="_blank"><%= esc(l_noPassUrl) %></a><br>
<a href="<%= esc(request.getAttribute("nopassemail")) %>"><%= esc(l_mb.getString("INVITATION_EMAIL")) %></a></p>
<% } %>
<% if (l_passUrl != null) { %>
<p><%= esc(l_mb.getString("INVITATION_PASSWORD_LINK")) %><br>
<a href="<%= esc(l_passUrl) %>" target="_blank"><%= esc(l_passUrl) %></a><br>
<a href="<%= esc(request.getAttribute("passemail")) %>"><%= esc(l_mb.getString("INVITATION_EMAIL")) %></a></p>
<% } %>
<p><a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
