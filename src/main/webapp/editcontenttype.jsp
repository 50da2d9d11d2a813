<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemFile" %><%
	String l_current = ((FileSystemFile) l_rd.getEntry()).getFileMimeType();
	String[] l_types = WebuiIcon.getKnownMimeTypes();
	boolean l_known = false;
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("EDIT_CONTENT_TYPE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("EDIT_CONTENT_TYPE")) %>: <%= esc(l_rd.getEntryName()) %></h3>
<form method="post" action="<%= esc(Details.getChangeContentTypePath(l_rd)) %>">
<p><select name="selected_newcontenttype">
<% for (int i = 0; i < l_types.length; i++) { boolean l_sel = l_types[i].equalsIgnoreCase(l_current); l_known |= l_sel; %>
<option value="<%= esc(l_types[i]) %>"<%= l_sel ? " selected" : "" %>><%= esc(l_types[i]) %></option>
<% } %>
<option value="OTHER"<%= l_known ? "" : " selected" %>><%= esc(l_mb.getString("OTHER_CONTENT_TYPE")) %></option>
</select>
<input type="text" name="other_newcontenttype" value="<%= l_known ? "" : esc(l_current) %>"></p>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(Details.getPrintDetailsPath(l_rd)) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
