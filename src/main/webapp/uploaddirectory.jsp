<%@ include file="/WEB-INF/header.jspf" %><%
	String l_parent = (String) request.getAttribute("fileSystemEntryName");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("NEW_FOLDER")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("NEW_FOLDER")) %>: <%= esc(l_parent) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<p><%= esc(l_mb.getString("FOLDER_NAME")) %> <input type="text" name="NEWDIR1" size="40"></p>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(WebuiServlet.getViewPath(l_parent)) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
