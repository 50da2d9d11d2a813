<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.PrincipalManager, com.bridelin.security.api.PropertyName, com.bridelin.security.api.UserBase" %><%
	String l_target = esc(request.getAttribute("target"));
	String l_listName = (String) request.getAttribute("listname");
	boolean l_listAdd = "true".equals(request.getAttribute("listadd")) && l_listName != null;
	String l_listField = l_listAdd ? "<input type=\"hidden\" name=\"listname\" value=\"" + esc(l_listName) + "\">" : "";
	UserBase[] l_contacts = (UserBase[]) request.getAttribute("userContactList");
	String[] l_locations = PrincipalManager.getGroupLocations();
	PropertyName[] l_props = PrincipalManager.getSearchableProperties();
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString(l_listAdd ? "ADDRESSBOOK_ADD_MEMBERS" : "ADDRESSBOOK_ADD_CONTACT")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString(l_listAdd ? "ADDRESSBOOK_ADD_MEMBERS" : "ADDRESSBOOK_ADD_CONTACT")) %></h2>

<form method="post" action="<%= l_target %>">
<input type="hidden" name="action" value="addressbook">
<input type="hidden" name="subaction" value="addContactNoSearch">
<%= l_listField %>
<%= esc(l_mb.getString("FIND_BY_USERID")) %> <input type="text" name="userid">
<input type="submit" value="<%= esc(l_mb.getString("ADD")) %>">
</form>

<% if (PrincipalManager.isSearchForUsersEnabled()) { %>
<form method="post" action="<%= l_target %>">
<input type="hidden" name="action" value="addressbook">
<input type="hidden" name="subaction" value="findcontacts">
<%= l_listField %>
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
<% } %></select></p>
<p><input type="submit" value="<%= esc(l_mb.getString("SEARCH")) %>"></p>
</form>
<% } %>

<% if (l_listAdd && l_contacts != null && l_contacts.length > 0) { %>
<form method="post" action="<%= l_target %>">
<input type="hidden" name="action" value="addressbook">
<input type="hidden" name="subaction" value="addlistmembers">
<%= l_listField %>
<p><%= esc(l_mb.getString("FIND_FROM_CONTACTS")) %><br>
<select name="contact" multiple size="<%= Math.min(10, l_contacts.length) %>">
<% for (int i = 0; i < l_contacts.length; i++) { %><option value="<%= esc(l_contacts[i].getPrincipalID()) %>"><%= esc(l_contacts[i].getDisplayName()) %> (<%= esc(l_contacts[i].getID()) %>)
<% } %></select></p>
<p><input type="submit" value="<%= esc(l_mb.getString("ADD")) %>"></p>
</form>
<% } %>
<p><a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</body></html>
