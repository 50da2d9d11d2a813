<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.*, com.bridelin.util.api.ServletUtil" %><%
	FileSystemDirectory l_dir = (FileSystemDirectory) l_rd.getEntry();
	String l_dirName = l_dir.getName();
	FileSystemEntry[] l_entries = l_dir.getReadableDirectoryContents(false);
	DirectorySort l_sort = new DirectorySort();
	l_sort.setSortOrder(l_rd);
	l_sort.sort(l_entries);
	String l_view = WebuiServlet.getViewPath(l_dirName);
	String l_post = WebuiUtil.getFullFilePath(l_dirName);
	String l_parent = (String) request.getAttribute("parentAddress");
	if ("true".equals(request.getAttribute("refreshLeft")))
	{
		l_onLoad = "parent.WFS_Navigation.location.href=" + esc(js(Navigation.getPrintLeftFramePath(l_dirName))) + ";" + l_onLoad;
	}
	String l_deleted = (String) request.getAttribute("deleted");
	String l_multipleDelete = (String) request.getAttribute("multipledelete");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_dirName) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_deleted != null) { %><p><%= esc(l_mb.getString("MOVED_TO_TRASH")) %> <%= esc(l_deleted) %></p><% } %>
<% if (l_multipleDelete != null) { %><p><%= esc(l_mb.getString("MOVED_TO_TRASH")) %> <%= esc(l_multipleDelete) %></p><% } %>
<p><%= WebuiUtil.getDirectoryPathLinks(l_rd, l_dir) %> <%= BookmarkedDirs.getBookmarkIconDisplayHtml(l_rd, false) %></p>
<p>
<% if (l_parent != null && !l_parent.equals("NONE") && !l_dirName.equals("/")) { %><a href="<%= esc(l_parent) %>"><%= esc(l_mb.getString("UP")) %></a> |<% } %>
<a href="<%= esc(Upload.getPrintUploadPath(l_dirName, "")) %>"><%= esc(l_mb.getString("UPLOAD")) %></a> |
<a href="<%= esc(Upload.getPrintNewFolderPath(l_dirName, "")) %>"><%= esc(l_mb.getString("NEW_FOLDER")) %></a> |
<% if (Boolean.TRUE.equals(request.getAttribute("canSearch"))) { %><a href="<%= esc(Search.getPrintSimpleSearchPath(l_rd, l_dirName)) %>"><%= esc(l_mb.getString("FILE_SEARCH")) %></a> |<% } %>
<a href="<%= esc(Details.getPrintDetailsPath(l_dirName, "")) %>"><%= esc(l_mb.getString("FOLDER_INFO")) %></a>
<% if (l_rd.getUserHomeDirectory() != null) { %> | <a href="<%= esc(WebuiServlet.getPrintEmptyTrashPath(l_rd)) %>"><%= esc(l_mb.getString("EMPTY_TRASH")) %></a><% } %>
</p>
<form method="post" action="<%= esc(l_post) %>">
<input type="hidden" name="numFiles" value="<%= l_entries.length %>">
<input type="hidden" name="jsp_charset" value="<%= esc(l_charset) %>">
<input type="hidden" name="workingdir" value="<%= esc(l_dirName) %>">
<table border="0" cellpadding="2">
<tr><th></th><th></th>
<th><a href="<%= esc(l_view + l_sort.getHrefQuery('N')) %>"><%= esc(l_mb.getString("NAME")) %></a></th>
<th><a href="<%= esc(l_view + l_sort.getHrefQuery('M')) %>"><%= esc(l_mb.getString("MODIFIED")) %></a></th>
<th><a href="<%= esc(l_view + l_sort.getHrefQuery('S')) %>"><%= esc(l_mb.getString("SIZE")) %></a></th>
<th></th><th></th><th></th></tr>
<%
	for (int i = 0; i < l_entries.length; i++)
	{
		FileSystemEntry l_e = l_entries[i];
		String l_name = l_e.getName();
		boolean l_isFile = l_e instanceof FileSystemFile;
%><tr>
<td><input type="checkbox" name="file<%= i %>" value="<%= esc(l_name) %>"></td>
<td><img src="<%= esc(WebuiServlet.getImageURL(l_e, l_rd)) %>" width="<%= WebuiIcon.getIconWidth() %>" height="<%= WebuiIcon.getIconHeight() %>" alt=""></td>
<td><a href="<%= esc(WebuiServlet.getOpenPath(l_rd, l_e)) %>"<%= l_isFile ? " target=\"_blank\"" : "" %>><%= esc(FileSystemUtil.getBaseName(l_name)) %></a></td>
<td><%= esc(l_rd.getDateFormat().format(l_e.getLastUpdateTimestamp())) %></td>
<td align="right"><%= l_isFile ? esc(ServletUtil.getPrintableNumberBytes(l_e.getEntrySize(), l_mb)) : "" %></td>
<td><%= Lock.getLockIconDisplayHtml(l_rd, l_e, false) %></td>
<td><%= WUIPermissions.getShareIcon(l_rd, l_e) %></td>
<td><a href="<%= esc(WebuiServlet.getInfoPath(l_e)) %>"><%= esc(l_mb.getString("INFO")) %></a>
 <a href="<%= esc(Details.getPrintMoveSingleURL(l_name, "dirList-")) %>"><%= esc(l_mb.getString("MOVE")) %></a>
 <a href="<%= esc(Details.getPrintCopySingleURL(l_name, "dirList-")) %>"><%= esc(l_mb.getString("COPY")) %></a>
 <a href="<%= esc(Details.getPrintRenameSingleURL(l_name, "dirList-")) %>"><%= esc(l_mb.getString("RENAME")) %></a>
 <a href="<%= esc(Details.getPrintEmailSingleURL(l_name, "dirList-")) %>"><%= esc(l_mb.getString("EMAIL")) %></a>
 <a href="<%= esc(Details.getDeleteURL(l_name, "dirList-")) %>"><%= esc(l_mb.getString("DELETE")) %></a></td>
</tr>
<% } %>
</table>
<% if (l_entries.length == 0) { %><p><%= esc(l_mb.getString("EMPTY_FOLDER")) %></p><% } %>
<p><%= esc(l_mb.getString("WITH_SELECTED")) %>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("multiple", "printmove")) %>"><%= esc(l_mb.getString("MOVE")) %></button>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("multiple", "printcopy")) %>"><%= esc(l_mb.getString("COPY")) %></button>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("multiple", "printrename")) %>"><%= esc(l_mb.getString("RENAME")) %></button>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("multiple", "printemail")) %>"><%= esc(l_mb.getString("EMAIL")) %></button>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("multiple", "delete")) %>"><%= esc(l_mb.getString("DELETE")) %></button>
<button type="submit" formaction="<%= esc(WebuiUtil.getFullFilePath(l_dirName + ".zip") + WebuiUtil.getActionSubactionQueryBegin("download", "zip")) %>"><%= esc(l_mb.getString("DOWNLOAD")) %></button>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("upload", "print")) %>"><%= esc(l_mb.getString("UPLOAD_INTO_FOLDER")) %></button>
<button type="submit" formaction="<%= esc(l_post + WebuiUtil.getActionSubactionQueryBegin("upload", "directory")) %>"><%= esc(l_mb.getString("NEW_FOLDER_IN_FOLDER")) %></button>
</p>
</form>
</body></html>
