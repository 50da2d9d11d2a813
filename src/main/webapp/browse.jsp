<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemUtil" %><%
	String[] l_dirs = (String[]) request.getAttribute("browseDirs");
	int[] l_indents = (int[]) request.getAttribute("indentCount");
	String l_current = (String) request.getAttribute("entryName");
	String l_append = request.getParameter("appendEntry");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("BROWSE")) %></title>
<script>
function choose(p_path)
{
	var l_fields = window.opener ? window.opener.document.getElementsByName('targetpath') : [];
	if (l_fields.length > 0) l_fields[0].value = p_path;
	window.close();
}
</script></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<p><b><%= esc(l_current) %></b><br>
<input type="button" value="<%= esc(l_mb.getString("SELECT")) %>" onclick="choose(<%= esc(js(request.getAttribute("newTarget"))) %>)">
<input type="button" value="<%= esc(l_mb.getString("CANCEL")) %>" onclick="window.close()"></p>
<%
	for (int i = 0; l_dirs != null && i < l_dirs.length; i++)
	{
		String l_base = l_dirs[i].equals("/") ? "/" : FileSystemUtil.getBaseName(l_dirs[i]);
		for (int j = 0; j < l_indents[i]; j++) { %>&nbsp;&nbsp;&nbsp;<% }
		if (l_dirs[i].equals(l_current)) { %><b><%= esc(l_base) %></b><% } else { %><a href="<%= esc(WebuiUtil.getBrowseURL(l_dirs[i], l_append)) %>"><%= esc(l_base) %></a><% } %><br>
<% } %>
</body></html>
