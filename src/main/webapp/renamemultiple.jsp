<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector, com.bridelin.storageServer.api.FileSystemUtil" %><%
	Vector l_files = (Vector) request.getAttribute("actionFiles");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("RENAME")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("RENAME")) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="jsp_charset" value="<%= esc(l_charset) %>">
<input type="hidden" name="numFiles" value="<%= l_files.size() %>">
<table>
<tr><th><%= esc(l_mb.getString("OLD_NAME")) %></th><th><%= esc(l_mb.getString("NEW_NAME")) %></th></tr>
<% for (int i = 0; i < l_files.size(); i++) { String l_file = (String) l_files.elementAt(i); %>
<tr><td><%= esc(l_file) %><input type="hidden" name="file<%= i %>" value="<%= esc(l_file) %>"></td>
<td><input type="text" name="new<%= i %>" size="40" value="<%= esc(FileSystemUtil.getBaseName(l_file)) %>"></td></tr>
<% } %>
</table>
<p><input type="submit" value="<%= esc(l_mb.getString("RENAME")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
