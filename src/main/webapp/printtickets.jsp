<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.Vector, com.bridelin.security.api.PrincipalManager, com.bridelin.security.api.PrivateGroup, com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.permissions.api.AccessControlEntry, com.bridelin.storageServer.permissions.api.Ticket" %><%
	FileSystemEntry l_entry = l_rd.getEntry();
	String l_goBackTo = l_rd.getGoBackTo();
	Vector l_tickets = WUIInvitationalGroups.getCombinedTickets(l_entry);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("TICKETS_TITLE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("TICKETS_TITLE")) %>: <%= esc(l_entry.getName()) %></h2>
<% if (l_tickets.size() == 0) { %><p><%= esc(l_mb.getString("TICKETS_NONE")) %></p><% } %>
<table border="1">
<%
	for (int i = 0; i < l_tickets.size(); i++)
	{
		Object l_item = l_tickets.elementAt(i);
		if (l_item instanceof Ticket)
		{
			String l_id = ((Ticket) l_item).getTicketID();
%><tr><td><%= esc(l_id) %></td>
<td><a href="<%= esc(WUIInvitationalGroups.getShowOldTicketPath(l_rd, l_id)) %>"><%= esc(l_mb.getString("SHOW")) %></a></td>
<td><a href="<%= esc(WUIInvitationalGroups.getDeleteOldTicketPath(l_rd, l_id)) %>"><%= esc(l_mb.getString("DELETE")) %></a></td></tr>
<%
		}
		else
		{
			AccessControlEntry l_ace = (AccessControlEntry) l_item;
			PrivateGroup l_group = PrincipalManager.findPrivateGroup(l_ace.getPrincipalID());
%><tr><td><%= esc(l_group.getDisplayName()) %> (<%= esc(l_mb.getString(l_ace.isWriteable() ? "TICKET_READ_WRITE" : "TICKET_READ")) %>)<br>
<a href="<%= esc(WUIInvitationalGroups.getNonPasswordEnabledURL(l_rd, l_ace)) %>" target="_blank"><%= esc(WUIInvitationalGroups.getNonPasswordEnabledURL(l_rd, l_ace)) %></a>
<% if (l_group.isPasswordSet()) { %><br><a href="<%= esc(WUIInvitationalGroups.getPasswordEnabledURL(l_rd, l_ace)) %>" target="_blank"><%= esc(WUIInvitationalGroups.getPasswordEnabledURL(l_rd, l_ace)) %></a> (<%= esc(l_mb.getString("TICKET_WITH_PASSWORD")) %>)<% } %></td>
<td><%= WUIInvitationalGroups.getAceEmailShareLink(l_entry, l_ace, esc(l_mb.getString("TICKET_SEND_INVITATION")), "", l_goBackTo) %></td>
<td><a href="<%= esc(WUIInvitationalGroups.getDeleteTicketPath(l_entry.getName(), l_goBackTo, l_ace)) %>"><%= esc(l_mb.getString("DELETE")) %></a></td></tr>
<%
		}
	}
%></table>
<p><% if ("true".equals(request.getAttribute("allowcreate"))) { %><a href="<%= esc(WUIInvitationalGroups.getPrintAddTicketURL(l_entry.getName(), l_goBackTo)) %>"><%= esc(l_mb.getString("TICKET_NEW")) %></a> |
<% } %><a href="<%= esc(WebuiUtil.getBackPath(l_rd, l_entry.getName())) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
