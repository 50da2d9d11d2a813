<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.Principal, com.bridelin.security.api.PrincipalManager, com.bridelin.security.api.PropertyName" %><%
	Principal[] l_contacts = (Principal[]) request.getAttribute("userContactList");
	String[][] l_scopes;
	try
	{
		l_scopes = WUIPermissions.getScopeList(l_rd.getContext(), WUIPermissions.MAX_DEPTH, "/");
	}
	catch (Exception e)
	{
		l_scopes = new String[0][0];
	}
	String[] l_locations = PrincipalManager.getSearchableUserAndGroupLocations();
	PropertyName[] l_props = PrincipalManager.getSearchableProperties();
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PERM_ADD_USERS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("PERM_ADD_USERS")) %>: <%= esc(l_rd.getEntryName()) %></h2>

<form method="post" action="<%= esc(request.getAttribute("useridTarget")) %>">
<%= esc(l_mb.getString("FIND_BY_USERID")) %> <input type="text" name="userid">
<input type="submit" value="<%= esc(l_mb.getString("ADD")) %>">
</form>

<form method="post" action="<%= esc(request.getAttribute("searchTarget")) %>">
<p><%= esc(l_mb.getString("FIND_SEARCH")) %>
<% for (int i = 0; i < l_props.length; i++) { %>
<input type="radio" name="property" value="<%= i %>"<%= i == 0 ? " checked" : "" %>><%= esc(l_props[i].getName()) %>
<input type="hidden" name="propname<%= i %>" value="<%= esc(l_props[i].getName()) %>">
<input type="hidden" name="propns<%= i %>" value="<%= esc(l_props[i].getNamespaceName()) %>">
<% } %>
<%= esc(l_mb.getString("FIND_CONTAINS")) %> <input type="text" name="contains"></p>
<p><%= esc(l_mb.getString("FIND_LOCATION")) %> <select name="vserver">
<option value="XY_ALL_LOCATIONS" selected><%= esc(l_mb.getString("FIND_ALL_LOCATIONS")) %>
<% for (int i = 0; l_locations != null && i < l_locations.length; i++) { %><option value="<%= esc(l_locations[i]) %>"><%= esc(l_locations[i]) %>
<% } %></select>
<% if (l_scopes.length > 0) { %><%= esc(l_mb.getString("FIND_SCOPE")) %> <select name="scope">
<% for (int i = 0; i < l_scopes.length; i++) { if (l_scopes[i][1] == null) continue; %><option value="<%= esc(l_scopes[i][1]) %>"><%= esc(l_scopes[i][0]) %>
<% } %></select><% } %></p>
<p><input type="submit" value="<%= esc(l_mb.getString("SEARCH")) %>"></p>
</form>

<% if (l_contacts != null && l_contacts.length > 0) { %>
<form method="post" action="<%= esc(request.getAttribute("contactTarget")) %>">
<p><%= esc(l_mb.getString("FIND_FROM_CONTACTS")) %><br>
<select name="contact" multiple size="<%= Math.min(10, l_contacts.length) %>">
<% for (int i = 0; i < l_contacts.length; i++) { %><option value="<%= esc(l_contacts[i].getPrincipalID()) %>"><%= esc(l_contacts[i].getDisplayName()) %> (<%= esc(l_contacts[i].getID()) %>)
<% } %></select></p>
<p><input type="submit" value="<%= esc(l_mb.getString("ADD")) %>"></p>
</form>
<% } %>
<p><a href="<%= esc(WUIPermissions.getPrintChangePermissionsPath(l_rd)) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</body></html>
