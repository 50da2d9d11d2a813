<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.PrivateGroup, com.bridelin.security.api.UserBase, com.bridelin.util.api.ServletUtil" %><%
	UserBase[] l_users = (UserBase[]) request.getAttribute("userList");
	PrivateGroup[] l_groups = (PrivateGroup[]) request.getAttribute("groupList");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("CONTACTS_AND_GROUPS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("CONTACTS_AND_GROUPS")) %>: <%= esc(request.getAttribute("userName")) %></h2>
<h3><%= esc(l_mb.getString("CONTACTS")) %></h3>
<table border="1">
<%
	for (int i = 0; i < l_users.length; i++)
	{
%><tr><td><%= esc(l_users[i].getDisplayName()) %></td><td><%= esc(l_users[i].getID()) %></td>
<td><a href="<%= esc(WebuiUtil.getWebuiPath("addressbook", "delete") + "&alias=" + ServletUtil.string2HttpSafe(l_users[i].getPrincipalID())) %>"><%= esc(l_mb.getString("DELETE")) %></a></td></tr>
<%
	}
%></table>
<p><a href="<%= esc(request.getAttribute("addNewUserLink")) %>"><%= esc(l_mb.getString("ADDRESSBOOK_ADD_CONTACT")) %></a></p>
<h3><%= esc(l_mb.getString("ADDRESSBOOK_LISTS")) %></h3>
<table border="1">
<%
	for (int i = 0; i < l_groups.length; i++)
	{
		String l_listID = ServletUtil.string2HttpSafe(l_groups[i].getPrincipalID());
%><tr><td><a href="<%= esc(WebuiUtil.getWebuiPath("addressbook", "viewlistpage") + "&listname=" + l_listID) %>"><%= esc(l_groups[i].getDisplayName()) %></a></td>
<td><a href="<%= esc(WebuiUtil.getWebuiPath("addressbook", "delete") + "&alias=" + l_listID) %>"><%= esc(l_mb.getString("DELETE")) %></a></td></tr>
<%
	}
%></table>
<p><a href="<%= esc(request.getAttribute("addNewListLink")) %>"><%= esc(l_mb.getString("ADDRESSBOOK_NEW_LIST")) %></a></p>
</body></html>
