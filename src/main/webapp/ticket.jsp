<%@ include file="/WEB-INF/header.jspf" %><%
	String l_link = (String) request.getAttribute("ticketlink");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("TICKET_TITLE")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("TICKET_TITLE")) %> <%= esc(request.getAttribute("ticket")) %></h2>
<p><%= esc(l_mb.getString("INVITATION_LINK")) %><br>
<a href="<%= esc(l_link) %>" target="_blank"><%= esc(l_link) %></a><br>
<a href="<%= esc(request.getAttribute("emailTicketLink")) %>"><%= esc(l_mb.getString("INVITATION_EMAIL")) %></a></p>
<p><a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
