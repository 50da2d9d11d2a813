<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.text.DateFormat, com.bridelin.security.api.Principal, com.bridelin.security.api.PrivateGroup, com.bridelin.util.api.ServletUtil" %><%
	PrivateGroup l_list = (PrivateGroup) request.getAttribute("list");
	Principal[] l_members = (Principal[]) request.getAttribute("listmembers");
	DateFormat l_dateFormat = (DateFormat) request.getAttribute("dateformat");
	Object l_expiration = l_list.getExpiration();
	String l_msg = (String) request.getAttribute("msg");
	String l_listID = ServletUtil.string2HttpSafe(l_list.getPrincipalID());
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_list.getDisplayName()) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_msg != null) { %><p><b><%= esc(l_mb.getString(l_msg)) %></b></p><% } %>
<h2><%= esc(l_mb.getString("ADDRESSBOOK_LIST")) %>: <%= esc(l_list.getDisplayName()) %></h2>
<p><%= esc(l_mb.getString("ADDRESSBOOK_LIST_PASSWORD")) %>: <%= esc(l_mb.getString(l_list.isPasswordSet() ? "YES" : "NO")) %>
(<a href="<%= esc(request.getAttribute("listpasswordtarget")) %>"><%= esc(l_mb.getString("CHANGE")) %></a>)<br>
<%= esc(l_mb.getString("ADDRESSBOOK_LIST_EXPIRES")) %>: <%= esc(l_expiration == null ? l_mb.getString("NEVER") : (l_expiration instanceof java.util.Date && l_dateFormat != null) ? l_dateFormat.format((java.util.Date) l_expiration) : l_expiration) %>
(<a href="<%= esc(request.getAttribute("listexpirationtarget")) %>"><%= esc(l_mb.getString("CHANGE")) %></a>)</p>
<h3><%= esc(l_mb.getString("ADDRESSBOOK_MEMBERS")) %></h3>
<table border="1">
<%
	for (int i = 0; l_members != null && i < l_members.length; i++)
	{
%><tr><td><%= esc(l_members[i].getDisplayName()) %></td><td><%= esc(l_members[i].getID()) %></td>
<td><a href="<%= esc(WebuiUtil.getWebuiPath("addressbook", "deletelistmember") + "&listname=" + l_listID + "&member=" + ServletUtil.string2HttpSafe(l_members[i].getPrincipalID())) %>"><%= esc(l_mb.getString("REMOVE")) %></a></td></tr>
<%
	}
%></table>
<p><a href="<%= esc(request.getAttribute("newMemberTarget")) %>"><%= esc(l_mb.getString("ADDRESSBOOK_ADD_MEMBERS")) %></a>
| <a href="<%= esc(request.getAttribute("goBackTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
