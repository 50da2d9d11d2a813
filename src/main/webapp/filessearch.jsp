<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.SessionManager" %><%
	String l_home = (String) request.getAttribute("homeDirectoryName");
	String l_dir = (l_home == null || l_home.equals("")) ? l_rd.getEntryName() : l_home;
	if (l_dir.equals(""))
	{
		l_dir = "/";
	}
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("FILE_SEARCH")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<form method="post" target="_top" action="<%= esc(Portal.getSearchPath(l_dir, "", SessionManager.getSessionID(request), 0)) %>">
<p><%= esc(l_mb.getString("SEARCH_IN")) %> <input type="text" name="targetpath" size="30" value="<%= esc(l_dir) %>"></p>
<p><%= esc(l_mb.getString("FILE_NAME")) %>
<select name="fileoper"><option value="contains"><%= esc(l_mb.getString("CONTAINS")) %></option><option value="equals"><%= esc(l_mb.getString("EQUALS")) %></option></select>
<input type="text" name="filename" size="30">
<input type="submit" value="<%= esc(l_mb.getString("SEARCH")) %>"></p>
</form>
</body></html>
