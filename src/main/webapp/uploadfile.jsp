<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemFile, com.bridelin.util.api.ServletUtil, java.util.HashMap, java.util.Iterator, java.util.Vector" %><%
	FileSystemEntry l_entry = (FileSystemEntry) request.getAttribute("fileSystemEntry");
	boolean l_onFile = l_entry instanceof FileSystemFile;
	int l_count = l_onFile ? 1 : ((Integer) request.getAttribute("numbertoupload")).intValue();
	HashMap l_uploadErrors = (HashMap) request.getAttribute("uploadErrors");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("UPLOAD")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_uploadErrors != null && !l_uploadErrors.isEmpty()) { %><ul>
<% for (Iterator l_keys = l_uploadErrors.keySet().iterator(); l_keys.hasNext(); ) { String l_key = (String) l_keys.next(); if (l_key.equals("NO_ERROR")) continue; %>
<% Vector l_names = (Vector) l_uploadErrors.get(l_key); for (int i = 0; i < l_names.size(); i++) { %><li><%= esc(l_names.elementAt(i)) %>: <%= esc(l_mb.getString(l_key)) %></li><% } %>
<% } %>
</ul><% } %>
<h3><%= esc(l_mb.getString(l_onFile ? "UPLOAD_VERSION" : "UPLOAD")) %>: <%= esc(l_entry.getName()) %></h3>
<form method="post" enctype="multipart/form-data" accept-charset="UTF-8" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="targetpath" value="<%= esc(ServletUtil.string2HttpSafe(l_entry.getName())) %>">
<% if (!l_onFile) { %><p><label><input type="checkbox" name="overwrite" value="overwrite-true"><%= esc(l_mb.getString("OVERWRITE_EXISTING")) %></label></p><% } %>
<% for (int i = 1; i <= l_count; i++) { %>
<input type="file" name="file<%= i %>"<%= l_onFile ? " required" : "" %>><br>
<% } %>
<p><input type="submit" name="Upload" value="<%= esc(l_mb.getString("UPLOAD")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
<% if (!l_onFile) { %><p><a href="<%= esc(Upload.getPrintUploadPath(l_entry.getName(), l_rd.getGoBackTo()) + "&numbertoupload=" + (l_count + 4)) %>"><%= esc(l_mb.getString("MORE_FILES")) %></a></p><% } %>
</body></html>
