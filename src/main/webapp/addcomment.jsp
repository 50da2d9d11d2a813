<%@ include file="/WEB-INF/header.jspf" %><%
	String l_text = (String) request.getAttribute("commenttext");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("ADD_COMMENT")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("ADD_COMMENT")) %>: <%= esc(request.getAttribute("entryName")) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<textarea name="commenttext" rows="8" cols="60">
<%= esc(l_text) %></textarea>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
