<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.storageServer.permissions.api.AccessControlEntry, com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry" %><%
	FileSystemEntry l_entry = (FileSystemEntry) request.getAttribute("entry");
	boolean l_isDir = l_entry instanceof FileSystemDirectory;
	String l_yes = esc(l_mb.getString("YES"));
	String l_no = esc(l_mb.getString("NO"));
	AccessControlEntry[] l_aces = WUIPermissions.getSortedACEs(l_entry);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PERM_INHERIT")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("PERM_INHERIT")) %>: <%= esc(l_entry.getName()) %></h2>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<table border="1">
<tr><th rowspan="2"><%= esc(l_mb.getString("NAME")) %></th><th colspan="4"><%= esc(l_mb.getString("PERM_THIS_ENTRY")) %></th>
<% if (l_isDir) { %><th colspan="4"><%= esc(l_mb.getString("PERM_NEW_ENTRIES")) %></th><% } %></tr>
<tr><% for (int k = 0; k < (l_isDir ? 2 : 1); k++) { %><th><%= esc(l_mb.getString("PERM_READ")) %></th><th><%= esc(l_mb.getString("PERM_WRITE")) %></th><th><%= esc(l_mb.getString("PERM_DELETE")) %></th><th><%= esc(l_mb.getString("PERM_PERMISSIONS")) %></th><% } %></tr>
<%
	for (int i = 0; i < l_aces.length; i++)
	{
		String l_id = esc(l_aces[i].getPrincipalID());
%><tr><td><%= WUIPermissions.getACEPrincipalDisplayName(l_entry, l_aces[i]) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@RF", l_aces[i].isReadable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@WF", l_aces[i].isWriteable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@DF", l_aces[i].isDeleteable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@PF", l_aces[i].isPermissionable(), l_yes, l_no) %></td>
<%
		if (l_isDir && l_aces[i] instanceof DirectoryAccessControlEntry)
		{
			DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry) l_aces[i];
%><td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@MRF", l_dace.isChildInheritReadable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@MWF", l_dace.isChildInheritWriteable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@MDF", l_dace.isChildInheritDeleteable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@MPF", l_dace.isChildInheritPermissionable(), l_yes, l_no) %></td>
<%
		}
%></tr>
<%
	}
%></table>
<% if (l_isDir) { %>
<p><%= esc(l_mb.getString("PERM_CASCADE")) %>
<select name="cascade">
<option value="cascadeNo" selected><%= esc(l_mb.getString("PERM_CASCADE_NO")) %>
<option value="cascadeMerge"><%= esc(l_mb.getString("PERM_CASCADE_MERGE")) %>
<option value="cascadeOverwrite"><%= esc(l_mb.getString("PERM_CASCADE_OVERWRITE")) %>
</select></p>
<% } %>
<p><input type="submit" value="<%= esc(l_mb.getString("SAVE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
