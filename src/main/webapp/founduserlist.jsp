<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.Principal" %><%
	Principal[] l_found = (Principal[]) request.getAttribute("foundPrincipals");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PERM_ADD_USERS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("FOUND_USERS")) %></h2>
<% if ("TRUE".equals(request.getAttribute("maxPrincipalsReached"))) { %><p><%= esc(l_mb.getString("MAX_PRINCIPALS_REACHED")) %></p><% } %>
<form method="post" action="<%= esc(request.getAttribute("pickPrincipalsTarget")) %>">
<input type="hidden" name="noofusers" value="<%= l_found.length %>">
<table border="1">
<tr><th></th><th><%= esc(l_mb.getString("NAME")) %></th><th><%= esc(l_mb.getString("USERID")) %></th></tr>
<%
	for (int i = 0; i < l_found.length; i++)
	{
		if (l_found[i] == null)
		{
			continue;
		}
%><tr><td><input type="checkbox" name="includeuser<%= i %>" value="on"><input type="hidden" name="userid<%= i %>" value="<%= esc(l_found[i].getPrincipalID()) %>"></td>
<td><%= esc(l_found[i].getDisplayName()) %></td><td><%= esc(l_found[i].getID()) %></td></tr>
<%
	}
%></table>
<p><input type="submit" value="<%= esc(l_mb.getString("ADD")) %>">
<a href="<%= esc(request.getAttribute("backTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a>
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
