<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector, com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemDirectory" %><%
	Vector l_results = (Vector) request.getAttribute("results");
	String l_searchName = (String) request.getAttribute("searchName");
	java.text.DateFormat l_dateFormat = l_rd.getDateFormat();
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("SEARCH_RESULTS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("SEARCH_RESULTS")) %> <%= BookmarkedDirs.getBookmarkIconDisplayHtml(l_rd, true) %></h2>
<% if ("true".equals(request.getAttribute("searchStopped"))) { %><p><%= esc(l_mb.getString("SEARCH_STOPPED")) %></p><% } %>
<% if (l_results.size() == 0) { %><p><%= esc(l_mb.getString("SEARCH_NO_RESULTS")) %></p><% } %>
<table border="0">
<%
	for (int i = 0; i < l_results.size(); i++)
	{
		FileSystemEntry l_entry = (FileSystemEntry) l_results.elementAt(i);
		boolean l_isDir = l_entry instanceof FileSystemDirectory;
%><tr><td><img src="<%= esc(WebuiServlet.getImageURL(l_entry, l_rd)) %>" alt=""></td>
<td><a href="<%= esc(WebuiServlet.getOpenPath(l_rd, l_entry)) %>"<%= l_isDir ? "" : " target=\"_blank\"" %>><%= esc(l_entry.getName()) %></a></td>
<td><%= l_isDir ? "" : String.valueOf(l_entry.getEntrySize()) %></td>
<td><%= esc(l_dateFormat.format(l_entry.getLastUpdateTimestamp())) %></td>
<td><%= Lock.getLockIconDisplayHtml(l_rd, l_entry, true) %></td>
<td><a href="<%= esc(Details.getPrintDetailsPath(l_entry.getName(), "lastSearch-")) %>"><%= esc(l_mb.getString("INFO")) %></a></td></tr>
<%
	}
%></table>
<p><% if (l_searchName != null) { %><a href="<%= esc(Search.getPrintEditSearchPath(l_searchName, true)) %>"><%= esc(l_mb.getString("SEARCH_EDIT")) %></a> | <% } %>
<a href="<%= esc(Search.getPrintSimpleSearchPath(l_rd)) %>"><%= esc(l_mb.getString("SEARCH_NEW")) %></a></p>
</body></html>
