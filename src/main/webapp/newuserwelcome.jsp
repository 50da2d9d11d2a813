<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("WELCOME")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("WELCOME")) %> <%= esc(request.getAttribute("fullName")) %></h3>
<p><%= esc(l_mb.getFormattedString("NEW_USER_EMAIL_SENT", (String) request.getAttribute("email"))) %></p>
<p><a href="<%= esc(WebuiServlet.getServletPath()) %>" target="_top"><%= esc(l_mb.getString("OK")) %></a></p>
</body></html>
