<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.common.api.Hex, com.bridelin.storageServer.api.Parameters" %><%
	String l_loadRight = (String) request.getAttribute("loadRightFrame");
	if (l_loadRight != null)
	{
		l_onLoad = "parent.WFS_Files.location.href=" + esc(js(l_loadRight)) + ";" + l_onLoad;
	}
	boolean l_isGroupUser = "TRUE".equals(request.getAttribute("isPrivateGroupUser"));
	String l_home = (String) request.getAttribute("homeDirectoryName");
	String l_applet = (String) request.getAttribute(Navigation.APPLET_NAVIGATION_ATTRIBUTE_NAME);
	boolean l_useApplet = "true".equalsIgnoreCase(l_applet);
%>
<html><head><meta charset="<%= l_charset %>">
<meta http-equiv="refresh" content="<%= request.getAttribute("pageTimeout") %>;url=<%= esc(Navigation.getPrintLeftFramePath(l_rd.getEntryName())) %>">
<title><%= esc(l_mb.getString("NAVIGATION")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<p><b><%= esc(l_rd.getUser().getDisplayName()) %></b>
 <a href="<%= esc(Login.getLogoutPath()) %>" target="_top"><%= esc(l_mb.getString("LOGOUT")) %></a></p>
<%-- The applet framework's client (code and archive) is not part of the project; it shows the tree of NavigationTree. --%>
<% if (l_useApplet) { %><applet name="navigationTree" code="NavigationTreeApplet.class" width="200" height="400">
<param name="appletParameter0" value="<%= esc(l_rd.getUser().getPrincipalID()) %>">
<param name="appletParameter1" value="<%= esc(l_rd.getVirtualServer().getName()) %>">
<param name="appletParameter2" value="<%= esc(NavigationTreeAuthenticator.getInstance().createAuthorizationCode(l_rd.getContext())) %>">
</applet><% } %>
<p>
<% if (l_home != null && l_home.length() > 0) { %><a href="<%= esc(WebuiServlet.getViewPath(l_home)) %>" target="WFS_Files"><%= esc(l_mb.getString("MY_HOME")) %></a><br><% } %>
<% if (l_rd.isRootReadable()) { %><a href="<%= esc(WebuiServlet.getViewPath("/")) %>" target="WFS_Files"><%= esc(l_mb.getString("ROOT")) %></a><br><% } %>
<a href="<%= esc(Navigation.getPrintFindDirectoryPath(l_rd)) %>" target="WFS_Files"><%= esc(l_mb.getString("FIND_FOLDER")) %></a>
</p>
<form method="post" action="<%= esc(Navigation.getGoToDirectoryPath()) %>">
<%= esc(l_mb.getString("GO_TO_FOLDER")) %><br><input type="text" name="targetpath" size="15"><br>
<input type="checkbox" name="bookmarkdir" value="Y"><%= esc(l_mb.getString("ADD_BOOKMARK")) %>
<input type="submit" value="<%= esc(l_mb.getString("GO")) %>">
</form>
<p><b><%= esc(l_mb.getString("MY_BOOKMARKS")) %></b>
 <a href="<%= esc(Navigation.getPrintAddBookmarkPath()) %>" target="WFS_Files"><%= esc(l_mb.getString("ADD_BOOKMARK")) %></a><br>
<%
	String[] l_bookmarks = BookmarkedDirs.getBookmarks(l_rd);
	for (int i = 0; i < l_bookmarks.length; i++)
	{
		String l_path = BookmarkedDirs.getBookmarkedDirectoryName(l_rd, l_bookmarks[i]);
%><a href="<%= esc(Navigation.getBookmarkPath(l_path)) %>" target="WFS_Files"><%= esc(l_path) %></a>
 <a href="<%= esc(Navigation.getDeleteBookmarkedDirPath(l_bookmarks[i])) %>">[<%= esc(l_mb.getString("DELETE")) %>]</a><br>
<% } %></p>
<p><b><%= esc(l_mb.getString("MY_SEARCHES")) %></b><br>
<a href="<%= esc(Search.getPrintSimpleSearchPath(l_rd)) %>" target="WFS_Files"><%= esc(l_mb.getString("FILE_SEARCH")) %></a><br>
<a href="<%= esc(Search.getPrintLastSearchPath(l_rd)) %>" target="WFS_Files"><%= esc(l_mb.getString("LAST_SEARCH")) %></a><br>
<%
	String[] l_searches = (l_rd.getUserHomeDirectory() == null) ? new String[0] : Search.getBookmarkedSearchNames(l_rd);
	for (int i = 0; i < l_searches.length; i++)
	{
		String l_name = new String(Hex.hexToBytes(l_searches[i]), "UTF-8");
%><a href="<%= esc(Search.getPrintSavedSearchPath(l_searches[i])) %>" target="WFS_Files"><%= esc(l_name) %></a>
 <a href="<%= esc(Search.getPrintEditSearchPath(l_searches[i], true)) %>" target="WFS_Files">[<%= esc(l_mb.getString("EDIT")) %>]</a>
 <a href="<%= esc(Search.getDeleteSavedSearchPath(l_searches[i])) %>">[<%= esc(l_mb.getString("DELETE")) %>]</a><br>
<% } %></p>
<p>
<% if (!l_isGroupUser) { %>
<a href="<%= esc(WebuiServlet.getPrintPreferencesPath()) %>" target="WFS_Files"><%= esc(l_mb.getString("PREFERENCES")) %></a><br>
<% if ("TRUE".equals(request.getAttribute("canGetAddressBook"))) { %><a href="<%= esc(WUIAddressBook.getPrintAddressBookPath()) %>" target="WFS_Files"><%= esc(l_mb.getString("CONTACTS_AND_GROUPS")) %></a><br><% } %>
<% if (Parameters.isSubscriptionsEnabled()) { %><a href="<%= esc(WUISubscriptions.getPrintSubscriptionsPath(l_rd)) %>" target="WFS_Files"><%= esc(l_mb.getString("SUBSCRIPTIONS")) %></a><br><% } %>
<% if (l_rd.getUserHomeDirectory() != null) { %><a href="<%= esc(WebuiServlet.getPrintEmptyTrashPath(l_rd)) %>" target="WFS_Files"><%= esc(l_mb.getString("EMPTY_TRASH")) %></a><br><% } %>
<% } %>
<% if (WebuiServlet.isNavTreeEnabled) { %><a href="<%= esc(Navigation.getSwitchNavigationPath(!l_useApplet)) %>"><%= esc(l_mb.getString(l_useApplet ? "HTML_NAVIGATION" : "APPLET_NAVIGATION")) %></a><br><% } %>
<a href="<%= esc(request.getAttribute("helpTarget")) %>" target="_blank"><%= esc(l_mb.getString("HELP")) %></a>
</p>
</body></html>
