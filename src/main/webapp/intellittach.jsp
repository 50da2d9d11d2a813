<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemUtil, com.bridelin.util.api.ServletUtil" %><%
	String l_name = l_rd.getEntryName();
	String l_parent = FileSystemUtil.getParentFullName(l_name);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(FileSystemUtil.getBaseName(l_name)) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_name) %></h3>
<p><a href="<%= esc(l_rd.getFullWebdavURL(l_name)) %>"><%= esc(l_mb.getString("OPEN_FILE")) %></a></p>
<form method="post" enctype="multipart/form-data" action="<%= esc(Upload.getFileUploadPath(l_name, "intellitach-")) %>">
<input type="hidden" name="targetpath" value="<%= esc(ServletUtil.string2HttpSafe(l_name)) %>">
<%= esc(l_mb.getString("UPLOAD_NEW_VERSION")) %> <input type="file" name="file">
<input type="submit" name="Upload" value="<%= esc(l_mb.getString("UPLOAD")) %>">
</form>
<p><a href="<%= esc(WebuiServlet.getFullFramesetPath(l_parent.equals("") ? "/" : l_parent)) %>"><%= esc(l_mb.getString("SHOW_FOLDER")) %></a></p>
</body></html>
