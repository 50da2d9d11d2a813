<%@ include file="/WEB-INF/header.jspf" %><%
	String l_leftTarget = (String) request.getAttribute("leftFrameTarget");
	if ("true".equals(request.getAttribute("permissionError")) && l_leftTarget != null)
	{
		l_onLoad = "if (parent.WFS_Navigation) parent.WFS_Navigation.location.href=" + esc(js(l_leftTarget)) + ";" + l_onLoad;
	}
	String l_right = (String) request.getAttribute("rightframetarget");
	String l_frame = (String) request.getAttribute("frametarget");
	String l_failed = (String) request.getAttribute("failedEntry");
	String l_userName = (String) request.getAttribute("userName");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("ERROR")) %></title></head>
<body onload="<%= l_onLoad %>">
<h3><%= esc(l_mb.getString("ERROR")) %></h3>
<%= l_error %>
<% if (l_failed != null) { %><p><%= esc(l_mb.getString("FAILED_ENTRY")) %> <%= esc(l_failed) %></p><% } %>
<% if (l_userName != null) { %><p><%= esc(l_mb.getString("LOGGED_IN_AS")) %> <%= esc(l_userName) %></p><% } %>
<p>
<% if (l_right != null) { %><a href="<%= esc(l_right) %>"><%= esc(l_mb.getString("OK")) %></a><% } %>
<% if (l_frame != null) { %> <a href="<%= esc(l_frame) %>" target="_top"><%= esc(l_mb.getString("SHOW_FRAMESET")) %></a><% } %>
<% if (l_right == null && l_frame == null) { %><a href="<%= esc(WebuiServlet.getServletPath()) %>" target="_top"><%= esc(l_mb.getString("OK")) %></a><% } %>
</p>
<% if ("false".equals(request.getAttribute("isLoggedIn"))) { %>
<form method="post" action="<%= esc(Login.getLoginPath()) %>" target="_top">
<%= esc(l_mb.getString("USERNAME")) %> <input type="text" name="XY_username" size="15">
<%= esc(l_mb.getString("PASSWORD")) %> <input type="password" name="XY_password" size="15">
<input type="submit" value="<%= esc(l_mb.getString("LOGIN")) %>">
</form>
<% } %>
</body></html>
