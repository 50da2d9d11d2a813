<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector" %><%
	Vector l_urls = (Vector) request.getAttribute("entryURLs");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("EMAIL_LINKS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("EMAIL_LINKS")) %></h3>
<ul>
<% for (int i = 0; i < l_urls.size(); i++) { %>
<li><a href="<%= esc(l_urls.elementAt(i)) %>" target="_blank"><%= esc(l_urls.elementAt(i)) %></a></li>
<% } %>
</ul>
<p><a href="<%= esc(request.getAttribute("emailIntellilinks")) %>"><%= esc(l_mb.getString("EMAIL_SHORT_LINKS")) %></a><br>
<a href="<%= esc(request.getAttribute("emailFullLinks")) %>"><%= esc(l_mb.getString("EMAIL_FULL_LINKS")) %></a></p>
<p><a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
