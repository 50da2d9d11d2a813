<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.Subscription" %><%
	Subscription[] l_subs = (Subscription[]) request.getAttribute("userSubs");
	boolean l_forResource = "resourceType".equals(request.getAttribute("type"));
	String l_goBackTo = l_rd.getGoBackTo();
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("SUBSCRIPTIONS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("SUBSCRIPTIONS")) %>: <%= esc(l_forResource ? l_rd.getEntryName() : request.getAttribute("userName")) %></h2>
<% if (l_subs == null || l_subs.length == 0) { %><p><%= esc(l_mb.getString("SUBS_NONE")) %></p><% } %>
<table border="1">
<%
	for (int i = 0; l_subs != null && i < l_subs.length; i++)
	{
		String l_path = l_forResource ? l_rd.getEntryName() : l_subs[i].getEntryName();
		String l_unsubscribe = l_forResource
			? WUISubscriptions.getDeleteResourceSubscriptionPath(l_subs[i].getID(), l_path, l_goBackTo)
			: WUISubscriptions.getDeleteSubscriptionPath(l_subs[i].getID(), l_path);
%><tr><td><%= esc(l_path) %></td><td><%= esc(l_mb.getString("SUBS_TYPE_" + l_subs[i].getType())) %></td>
<td><a href="<%= esc(l_unsubscribe) %>"><%= esc(l_mb.getString("SUBS_UNSUBSCRIBE")) %></a></td></tr>
<%
	}
%></table>
<p><%= esc(l_mb.getFormattedString("SUBS_REPORT_OFFSET", String.valueOf(WUISubscriptions.getReportOffset()))) %></p>
<p><% if (l_forResource && "true".equals(request.getAttribute("allowcreate"))) { %><a href="<%= esc(WUISubscriptions.getPrintNewSubscriptionPath(l_rd)) %>"><%= esc(l_mb.getString("SUBS_NEW")) %></a> | <% } %>
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
