<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.util.api.ServletUtil" %><%
	String l_doingWhat = request.getParameter("doingWhat");
	boolean l_portlet = "changePortletDirectory".equals(l_doingWhat);
	boolean l_bookmark = "addBookmark".equals(l_doingWhat);
	String l_browse = WebuiUtil.getBrowseURL(l_rd.getEntryName(), null);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString(l_bookmark ? "ADD_BOOKMARK" : "FIND_FOLDER")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString(l_bookmark ? "ADD_BOOKMARK" : "FIND_FOLDER")) %></h3>
<% if (l_portlet) { %>
<form method="post" action="<%= esc(Portal.getDoChangeDirectoryPath()) %>">
<input type="hidden" name="wfsdirID" value="<%= esc(ServletUtil.getStringParameter(request, "wfsdirID", "")) %>">
<input type="hidden" name="XY_sessionid" value="<%= esc(ServletUtil.getStringParameter(request, "XY_sessionid", "")) %>">
<% } else { %>
<form method="post" action="<%= esc(Navigation.getGoToDirectoryPath()) %>" target="WFS_Navigation">
<input type="hidden" name="bookmarkdir" value="<%= l_bookmark ? "Y" : "N" %>">
<% } %>
<%= esc(l_mb.getString("FOLDER")) %> <input type="text" name="targetpath" size="40" value="<%= esc(l_rd.getEntryName()) %>">
<% if (Boolean.TRUE.equals(request.getAttribute("canBrowse"))) { %>
<input type="button" value="<%= esc(l_mb.getString("BROWSE")) %>" onclick="window.open(<%= esc(js(l_browse)) %>, 'browse', 'width=400,height=500,scrollbars=yes,resizable=yes')">
<% } %>
<input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
</form>
</body></html>
