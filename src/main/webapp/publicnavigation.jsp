<%@ include file="/WEB-INF/header.jspf" %><%
	String l_loadRight = (String) request.getAttribute("loadRightFrame");
	if (l_loadRight != null)
	{
		l_onLoad = "parent.WFS_Files.location.href=" + esc(js(l_loadRight)) + ";" + l_onLoad;
	}
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("NAVIGATION")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<form method="post" action="<%= esc(Login.getLoginPath()) %>" target="_top">
<%= esc(l_mb.getString("USERNAME")) %><br><input type="text" name="XY_username" size="15"><br>
<%= esc(l_mb.getString("PASSWORD")) %><br><input type="password" name="XY_password" size="15"><br>
<input type="submit" value="<%= esc(l_mb.getString("LOGIN")) %>">
</form>
<% if (Boolean.TRUE.equals(request.getAttribute("canCreateUser"))) { %>
<p><a href="<%= esc(WebuiUtil.getWebuiPath(Login.ACTION_LOGIN, "newuser")) %>" target="WFS_Files"><%= esc(l_mb.getString("NEW_USER")) %></a></p>
<% } %>
<form method="post" action="<%= esc(Navigation.getGoToDirectoryPath()) %>">
<%= esc(l_mb.getString("GO_TO_FOLDER")) %><br><input type="text" name="targetpath" size="15">
<input type="hidden" name="bookmarkdir" value="N"><input type="submit" value="<%= esc(l_mb.getString("GO")) %>">
</form>
<p><a href="<%= esc(request.getAttribute("helpTarget")) %>" target="_blank"><%= esc(l_mb.getString("HELP")) %></a></p>
</body></html>
