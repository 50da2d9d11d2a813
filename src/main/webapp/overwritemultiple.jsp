<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector, com.bridelin.util.api.ServletUtil" %><%
	Vector l_files = (Vector) request.getAttribute("actionFiles");
	String l_version = request.getParameter("version");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("OVERWRITE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("OVERWRITE")) %></h3>
<p><%= esc(ServletUtil.getStringParameter(request, "targetpath", "")) %>: <%= esc(l_mb.getString("CONFIRM_OVERWRITE")) %></p>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="jsp_charset" value="<%= esc(l_charset) %>">
<input type="hidden" name="overwrite" value="T">
<input type="hidden" name="targetpath" value="<%= esc(ServletUtil.getStringParameter(request, "targetpath", "")) %>">
<% if (l_version != null) { %><input type="hidden" name="version" value="<%= esc(l_version) %>"><% } %>
<input type="hidden" name="numFiles" value="<%= l_files.size() %>">
<ul>
<% for (int i = 0; i < l_files.size(); i++) { %>
<li><%= esc(l_files.elementAt(i)) %><input type="hidden" name="file<%= i %>" value="<%= esc(l_files.elementAt(i)) %>"></li>
<% } %>
</ul>
<p><input type="submit" value="<%= esc(l_mb.getString("OVERWRITE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
