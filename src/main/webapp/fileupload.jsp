<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.SessionManager, com.bridelin.util.api.ServletUtil" %><%
	String l_home = (String) request.getAttribute("homeDirectoryName");
	String l_dir = (l_home == null || l_home.equals("")) ? l_rd.getEntryName() : l_home;
	if (l_dir.equals(""))
	{
		l_dir = "/";
	}
	String l_sessionID = SessionManager.getSessionID(request);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("UPLOAD")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<form method="post" enctype="multipart/form-data" accept-charset="UTF-8" action="<%= esc(Portal.getUploadFormTargetPath(l_dir, "", l_sessionID)) %>">
<input type="hidden" name="targetpath" value="<%= esc(ServletUtil.string2HttpSafe(l_dir)) %>">
<p><%= esc(l_mb.getString("UPLOAD")) %>: <%= esc(l_dir) %></p>
<p><label><input type="checkbox" name="overwrite" value="overwrite-true"><%= esc(l_mb.getString("OVERWRITE_EXISTING")) %></label></p>
<input type="file" name="file1"><br>
<p><input type="submit" name="Upload" value="<%= esc(l_mb.getString("UPLOAD")) %>"></p>
</form>
<p><a href="<%= esc(Portal.getFileUploadPath(l_dir, "", l_sessionID)) %>" target="_top"><%= esc(l_mb.getString("MORE_UPLOAD_OPTIONS")) %></a></p>
</body></html>
