<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.storageServer.permissions.api.AccessControlEntry" %><%
	FileSystemEntry l_entry = l_rd.getEntry();
	String l_owner = (String) request.getAttribute("ownerPrincipalID");
	AccessControlEntry[] l_aces = WUIPermissions.getSortedACEs(l_entry);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PERM_REMOVE_USERS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("PERM_REMOVE_USERS")) %>: <%= esc(l_entry.getName()) %></h2>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="action" value="permissions">
<input type="hidden" name="subaction" value="removepermissions">
<input type="hidden" name="goBackTo" value="<%= esc(l_rd.getGoBackTo()) %>">
<%
	for (int i = 0; i < l_aces.length; i++)
	{
		String l_id = l_aces[i].getPrincipalID();
		if (l_id.equals(l_owner))
		{
			continue;
		}
%><input type="checkbox" name="<%= esc(l_id) %>@Remove" value="T"> <%= WUIPermissions.getACEPrincipalDisplayName(l_entry, l_aces[i]) %><br>
<%
	}
	if (l_entry instanceof FileSystemDirectory)
	{
%><p><%= esc(l_mb.getString("PERM_CASCADE")) %>
<select name="cascade">
<option value="cascadeNo" selected><%= esc(l_mb.getString("PERM_CASCADE_NO")) %>
<option value="cascadeYes"><%= esc(l_mb.getString("PERM_REMOVE_CASCADE")) %>
</select></p>
<%
	}
%><p><input type="submit" value="<%= esc(l_mb.getString("PERM_REMOVE")) %>">
<a href="<%= esc(WUIPermissions.getPrintChangePermissionsPath(l_rd)) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
