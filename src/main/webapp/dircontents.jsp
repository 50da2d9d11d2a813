<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.SessionManager, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemUtil" %><%
	String l_sessionID = SessionManager.getSessionID(request);
	FileSystemDirectory l_dir = (FileSystemDirectory) request.getAttribute("dirEntry");
	FileSystemEntry[] l_children = (l_dir == null) ? new FileSystemEntry[0] : l_dir.getReadableDirectoryContents(false);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("FOLDER_CONTENTS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_dir == null) { %><p><%= esc(l_mb.getString("INVALID_OR_UNREADABLE_DIRECTORY")) %></p><% } else { %>
<h3><a href="<%= esc(Portal.getSafeDirectoryPath(l_dir.getName(), l_sessionID)) %>" target="_top"><%= esc(l_dir.getName()) %></a></h3>
<ul>
<% for (int i = 0; i < l_children.length; i++) { String l_child = l_children[i].getName(); %>
<li><img src="<%= esc(WebuiServlet.getImageURL(l_children[i], l_rd)) %>" alt="">
<a href="<%= esc(l_children[i] instanceof FileSystemDirectory ? Portal.getSafeViewPath(l_child, l_sessionID) : WebuiServlet.getOpenPath(l_rd, l_children[i])) %>" target="_blank"><%= esc(FileSystemUtil.getBaseName(l_child)) %></a></li>
<% } %>
</ul>
<% } %>
<p><a href="<%= esc(Portal.getChangeDirectoryPath(l_sessionID, request.getParameter("wfsdirID"))) %>" target="_blank"><%= esc(l_mb.getString("CHANGE_FOLDER")) %></a></p>
</body></html>
