<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemFile, com.bridelin.util.api.ServletUtil, java.io.ByteArrayOutputStream" %><%
	FileSystemFile l_file = (FileSystemFile) l_rd.getEntry();
	String l_name = l_rd.getEntryName();
	// the form posts multipart to upload/file; the text part becomes the file's content
	String l_target = Upload.getFileUploadPath(l_name, l_rd.getGoBackTo());
	String l_text = "";
	if (l_file.getEntrySize() <= 1024 * 1024)
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		l_file.getFileContent(l_out, 0, l_file.getEntrySize(), true, true, false);
		l_text = new String(l_out.toByteArray(), "UTF-8");
	}
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("EDIT_FILE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("EDIT_FILE")) %>: <%= esc(l_name) %></h3>
<form method="post" enctype="multipart/form-data" accept-charset="UTF-8" action="<%= esc(l_target) %>">
<input type="hidden" name="targetpath" value="<%= esc(ServletUtil.string2HttpSafe(l_name)) %>">
<textarea name="content" rows="25" cols="80">
<%= esc(l_text) %></textarea>
<p><input type="submit" name="Upload" value="<%= esc(l_mb.getString("SAVE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
