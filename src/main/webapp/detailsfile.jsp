<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemFile, com.bridelin.storageServer.api.Parameters" %><%
	FileSystemFile l_file = (FileSystemFile) request.getAttribute("fileEntry");
	String l_name = l_rd.getEntryName();
	String l_goBack = (String) request.getAttribute("goBackToNew");
	String l_back = l_rd.getGoBackTo().equals("") ? WebuiUtil.getCancelPath(l_file) : WebuiUtil.getBackPath(l_rd, l_name);
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("DETAILS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("DETAILS")) %>: <%= esc(l_name) %></h3>
<table>
<tr><td><%= esc(l_mb.getString("CONTENT_TYPE")) %></td><td><%= esc(l_file.getFileMimeType()) %></td></tr>
<tr><td><%= esc(l_mb.getString("SIZE")) %></td><td><%= esc(request.getAttribute("size")) %></td></tr>
<tr><td><%= esc(l_mb.getString("CREATED_ON")) %></td><td><%= esc(request.getAttribute("createdOn")) %></td></tr>
<tr><td><%= esc(l_mb.getString("CREATED_BY")) %></td><td><%= esc(request.getAttribute("createdBy")) %></td></tr>
<tr><td><%= esc(l_mb.getString("LAST_MODIFIED_ON")) %></td><td><%= esc(request.getAttribute("lastModifiedOn")) %></td></tr>
<tr><td><%= esc(l_mb.getString("LAST_MODIFIED_BY")) %></td><td><%= esc(request.getAttribute("lastModifiedBy")) %></td></tr>
<tr><td><%= esc(l_mb.getString("SHARING")) %></td><td><%= esc(WUIPermissions.getPublicAccessString(l_rd)) %></td></tr>
</table>
<p>
<a href="<%= esc(request.getAttribute("openTarget")) %>" target="_blank"><%= esc(l_mb.getString("OPEN")) %></a> |
<a href="<%= esc(Upload.getPrintUploadPath(l_name, l_goBack)) %>"><%= esc(l_mb.getString("UPLOAD_VERSION")) %></a> |
<a href="<%= esc(Details.getPrintEditFile(l_name, l_goBack)) %>"><%= esc(l_mb.getString("EDIT_FILE")) %></a> |
<a href="<%= esc(Details.getPrintEditContentTypePath(l_rd)) %>"><%= esc(l_mb.getString("EDIT_CONTENT_TYPE")) %></a> |
<a href="<%= esc(Details.getPrintVersionsURL(l_name, l_goBack)) %>"><%= esc(l_mb.getString("VERSIONS")) %></a> |
<a href="<%= esc(EventLogging.getPrintLogPath(l_rd)) %>"><%= esc(l_mb.getString("ACCESS_LOG")) %></a>
</p>
<p>
<a href="<%= esc(request.getAttribute("commentsTarget")) %>"><%= esc(l_mb.getString("LINK_COMMENTS")) %></a> |
<a href="<%= esc(request.getAttribute("custPropsTarget")) %>"><%= esc(l_mb.getString("CUSTOM_PROPERTIES")) %></a> |
<a href="<%= esc(request.getAttribute("lockTarget")) %>"><%= esc(l_mb.getString("LOCKS")) %></a>
<% if (l_rd.getContext().isEntryPermissionable(l_file)) { %>| <a href="<%= esc(WUIPermissions.getPrintChangePermissionsPath(l_name, l_goBack)) %>"><%= esc(l_mb.getString("PERMISSIONS")) %></a>
<% } if (Parameters.getTicketsEnabledFlag() && l_rd.getContext().isEntryPermissionable(l_file)) { %>| <a href="<%= esc(WUIInvitationalGroups.getPrintTicketPath(l_name, l_goBack)) %>"><%= esc(l_mb.getString("TICKETS")) %></a>
<% } if (Parameters.isSubscriptionsEnabled()) { %>| <a href="<%= esc(WUISubscriptions.getPrintResourceSubscriptionsPath(l_rd, l_goBack)) %>"><%= esc(l_mb.getString("LINK_SUBSCRIPTIONS")) %></a>
| <a href="<%= esc(WUISubscriptions.getPrintNewSubscriptionPath(l_rd)) %>"><%= esc(l_mb.getString("NEW_SUBSCRIPTION")) %></a>
<% } %>
</p>
<p>
<a href="<%= esc(request.getAttribute("moveTarget")) %>"><%= esc(l_mb.getString("MOVE")) %></a> |
<a href="<%= esc(request.getAttribute("copyTarget")) %>"><%= esc(l_mb.getString("COPY")) %></a> |
<a href="<%= esc(request.getAttribute("renameTarget")) %>"><%= esc(l_mb.getString("RENAME")) %></a> |
<a href="<%= esc(request.getAttribute("emailLink")) %>"><%= esc(l_mb.getString("EMAIL_LINKS")) %></a>
<% if (l_rd.canUserDelete(l_name)) { %>| <a href="<%= esc(Details.getDeleteURL(l_name, "")) %>"><%= esc(l_mb.getString("DELETE")) %></a><% } %>
</p>
<p><a href="<%= esc(l_back) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
