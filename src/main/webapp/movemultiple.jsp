<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector" %><%
	Vector l_files = (Vector) request.getAttribute("actionFiles");
	// one entry: the field starts with its path, to be edited; several: a folder must be chosen
	String l_target = (l_files.size() == 1) ? (String) l_files.elementAt(0) : "";
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("MOVE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("MOVE")) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="jsp_charset" value="<%= esc(l_charset) %>">
<input type="hidden" name="numFiles" value="<%= l_files.size() %>">

<ul>
<% for (int i = 0; i < l_files.size(); i++) { %>
<li><%= esc(l_files.elementAt(i)) %><input type="hidden" name="file<%= i %>" value="<%= esc(l_files.elementAt(i)) %>"></li>
<% } %>
</ul>
<p><%= esc(l_mb.getString(l_files.size() == 1 ? "MOVE_TARGET_HINT_ONE" : "MOVE_TARGET_HINT_MANY")) %><br>
<input type="text" name="targetpath" size="60" value="<%= esc(l_target) %>">
<input type="button" value="<%= esc(l_mb.getString("BROWSE")) %>" onclick="window.open(<%= esc(js(request.getAttribute("browseTarget"))) %>, 'browse', 'width=400,height=500,scrollbars=yes')"></p>
<p><label><input type="checkbox" name="overwrite" value="T"><%= esc(l_mb.getString("OVERWRITE_EXISTING")) %></label></p>
<p><input type="submit" value="<%= esc(l_mb.getString("MOVE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
