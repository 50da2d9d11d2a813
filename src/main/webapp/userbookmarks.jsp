<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.SessionManager" %><%
	String l_sessionID = SessionManager.getSessionID(request);
	String[] l_bookmarks = BookmarkedDirs.getBookmarks(l_rd);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("MY_BOOKMARKS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("MY_BOOKMARKS")) %></h3>
<ul>
<% for (int i = 0; i < l_bookmarks.length; i++) { String l_dir = BookmarkedDirs.getBookmarkedDirectoryName(l_rd, l_bookmarks[i]); %>
<li><a href="<%= esc(Portal.getSafeDirectoryPath(l_dir, l_sessionID)) %>" target="_top"><%= esc(l_dir) %></a></li>
<% } %>
</ul>
<p><a href="<%= esc(Portal.getAddBookmarkPath(l_sessionID)) %>" target="_top"><%= esc(l_mb.getString("ADD_BOOKMARK")) %></a>
| <a href="<%= esc(Portal.getFindDirectoryPath()) %>" target="_top"><%= esc(l_mb.getString("GO_TO_FOLDER")) %></a></p>
</body></html>
