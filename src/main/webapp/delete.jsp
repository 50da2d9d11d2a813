<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector" %><%
	Vector l_files = (Vector) request.getAttribute("actionFiles");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("DELETE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("CONFIRM_DELETE")) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="jsp_charset" value="<%= esc(l_charset) %>">
<input type="hidden" name="numFiles" value="<%= l_files.size() %>">
<ul>
<% for (int i = 0; i < l_files.size(); i++) { %>
<li><%= esc(l_files.elementAt(i)) %><input type="hidden" name="file<%= i %>" value="<%= esc(l_files.elementAt(i)) %>"></li>
<% } %>
</ul>
<p><input type="submit" value="<%= esc(l_mb.getString("DELETE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
