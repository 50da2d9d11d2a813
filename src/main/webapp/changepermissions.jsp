<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector, com.bridelin.security.api.Principal, com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.storageServer.permissions.api.AccessControlEntry, com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry" %><%
	FileSystemEntry l_entry = (FileSystemEntry) request.getAttribute("entry");
	String l_goBackTo = (String) request.getAttribute("goBackTo");
	String l_yes = esc(l_mb.getString("YES"));
	String l_no = esc(l_mb.getString("NO"));
	AccessControlEntry[] l_aces = WUIPermissions.getSortedACEs(l_entry);
	boolean l_hasAuth = false;
	boolean l_hasPublic = false;
	for (int i = 0; i < l_aces.length; i++)
	{
		l_hasAuth = l_hasAuth || l_aces[i].getPrincipalID().equals("AUTHENTICATED@PUBLIC");
		l_hasPublic = l_hasPublic || l_aces[i].getPrincipalID().equals("ALL_PRINCIPALS@PUBLIC");
	}
	if (!l_hasAuth)
	{
		// the handler always processes AUTHENTICATED@PUBLIC, so it always gets a row
		AccessControlEntry[] l_all = new AccessControlEntry[l_aces.length + 1];
		System.arraycopy(l_aces, 0, l_all, 0, l_aces.length);
		l_all[l_aces.length] = l_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC");
		l_aces = l_all;
	}
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PERMISSIONS_TITLE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("PERMISSIONS_TITLE")) %>: <%= esc(l_entry.getName()) %></h2>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="action" value="permissions">
<input type="hidden" name="subaction" value="updatepermissions">
<input type="hidden" name="goBackTo" value="<%= esc(l_goBackTo) %>">
<table border="1">
<tr><th><%= esc(l_mb.getString("NAME")) %></th><th><%= esc(l_mb.getString("PERM_READ")) %></th><th><%= esc(l_mb.getString("PERM_WRITE")) %></th><th><%= esc(l_mb.getString("PERM_DELETE")) %></th><th><%= esc(l_mb.getString("PERM_PERMISSIONS")) %></th></tr>
<%
	for (int i = 0; i < l_aces.length; i++)
	{
		String l_id = l_aces[i].getPrincipalID();
%><tr><td><%= WUIPermissions.getACEPrincipalDisplayName(l_entry, l_aces[i]) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(esc(l_id) + "@RF", l_aces[i].isReadable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(esc(l_id) + "@WF", l_aces[i].isWriteable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(esc(l_id) + "@DF", l_aces[i].isDeleteable(), l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(esc(l_id) + "@PF", l_aces[i].isPermissionable(), l_yes, l_no) %><%
		if (l_aces[i] instanceof DirectoryAccessControlEntry)
		{
			// the rights for new entries stay as they are; the inherit page changes them
			DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry) l_aces[i];
			boolean[] l_inherit = { l_dace.isChildInheritReadable(), l_dace.isChildInheritWriteable(), l_dace.isChildInheritDeleteable(), l_dace.isChildInheritPermissionable() };
			String[] l_inheritFlags = { "@MRF", "@MWF", "@MDF", "@MPF" };
			for (int j = 0; j < l_inheritFlags.length; j++) { %><input type="hidden" name="<%= esc(l_id) + l_inheritFlags[j] %>" value="<%= l_inherit[j] ? "YesUnchanged" : "NoUnchanged" %>"><% }
		}
%></td></tr>
<%
	}
	// new principals picked by a find (NEW_ACE_MODE): adduser0..n, without gaps
	Vector l_include = (Vector) request.getAttribute("includePrincipals");
	int l_added = 0;
	for (int i = 0; l_include != null && i < l_include.size(); i++)
	{
		Principal l_principal = (Principal) l_include.elementAt(i);
		boolean l_known = false;
		for (int j = 0; j < l_aces.length; j++)
		{
			l_known = l_known || l_aces[j].getPrincipalID().equals(l_principal.getPrincipalID());
		}
		if (l_known)
		{
			continue;
		}
		String l_id = esc(l_principal.getPrincipalID());
%><tr><td><input type="hidden" name="adduser<%= l_added++ %>" value="<%= l_id %>"><%= esc(l_principal.getDisplayName()) %> (<%= esc(l_principal.getID()) %>)</td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@RF", false, l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@WF", false, l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@DF", false, l_yes, l_no) %></td>
<td><%= WebuiServlet.getHtmlYesNoChanged(l_id + "@PF", false, l_yes, l_no) %></td></tr>
<%
	}
	if (!l_hasPublic)
	{
		// everyone, added through ADDALIAS; "X" leaves a right unset
%><tr><td><input type="hidden" name="ADDALIAS" value="ALL_PRINCIPALS@PUBLIC"><%= esc(l_mb.getString("PUBLIC")) %></td>
<% String[] l_flags = {"RF", "WF", "DF", "PF"};
	for (int j = 0; j < l_flags.length; j++) { %><td><select name="ADD@<%= l_flags[j] %>"><option value="X" selected><%= l_no %><option value="YesChanged"><%= l_yes %></select></td>
<% } %></tr>
<%
	}
%></table>
<% if (l_entry instanceof FileSystemDirectory) { %>
<p><%= esc(l_mb.getString("PERM_CASCADE")) %>
<select name="cascade">
<option value="cascadeNo" selected><%= esc(l_mb.getString("PERM_CASCADE_NO")) %>
<option value="cascadeMerge"><%= esc(l_mb.getString("PERM_CASCADE_MERGE")) %>
<option value="cascadeOverwrite"><%= esc(l_mb.getString("PERM_CASCADE_OVERWRITE")) %>
</select></p>
<% } %>
<p><input type="submit" value="<%= esc(l_mb.getString("SAVE")) %>"></p>
</form>
<p><a href="<%= esc(request.getAttribute("findUserTarget")) %>"><%= esc(l_mb.getString("PERM_ADD_USERS")) %></a>
| <a href="<%= esc(request.getAttribute("removePermissionsTarget")) %>"><%= esc(l_mb.getString("PERM_REMOVE_USERS")) %></a>
<% if (l_entry instanceof FileSystemDirectory) { %>| <a href="<%= esc(WebuiUtil.getWebuiPath(l_entry.getName(), "permissions", "viewInheritPermissions", l_goBackTo)) %>"><%= esc(l_mb.getString("PERM_INHERIT")) %></a>
<% } %>| <a href="<%= esc(request.getAttribute("backTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
