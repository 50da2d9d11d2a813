<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.Parameters" %><%
	FileSystemEntry l_dir = l_rd.getEntry();
	String l_name = l_rd.getEntryName();
	String l_goBack = (String) request.getAttribute("goBackToNew");
	String l_quotaTarget = (String) request.getAttribute("quotaTarget");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("DETAILS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("DETAILS")) %>: <%= esc(l_name) %></h3>
<table>
<tr><td><%= esc(l_mb.getString("SIZE")) %></td><td><%= esc(request.getAttribute("size")) %></td></tr>
<tr><td><%= esc(l_mb.getString("QUOTA")) %></td><td><%= esc(request.getAttribute("quota")) %>
<% if (l_quotaTarget != null && !l_quotaTarget.equals("NONE")) { %> <a href="<%= esc(l_quotaTarget) %>"><%= esc(l_mb.getString("CHANGE")) %></a><% } %></td></tr>
<tr><td><%= esc(l_mb.getString("AVAILABLE_SPACE")) %></td><td><%= esc(request.getAttribute("availableSpace")) %></td></tr>
<tr><td><%= esc(l_mb.getString("CREATED_ON")) %></td><td><%= esc(request.getAttribute("createdOn")) %></td></tr>
<tr><td><%= esc(l_mb.getString("CREATED_BY")) %></td><td><%= esc(request.getAttribute("createdBy")) %></td></tr>
<tr><td><%= esc(l_mb.getString("LAST_MODIFIED_ON")) %></td><td><%= esc(request.getAttribute("lastModifiedOn")) %></td></tr>
<tr><td><%= esc(l_mb.getString("LAST_MODIFIED_BY")) %></td><td><%= esc(request.getAttribute("lastModifiedBy")) %></td></tr>
<tr><td><%= esc(l_mb.getString("SHARING")) %></td><td><%= esc(WUIPermissions.getPublicAccessString(l_rd)) %></td></tr>
</table>
<p>
<a href="<%= esc(WebuiServlet.getViewPath(l_name)) %>"><%= esc(l_mb.getString("VIEW_CONTENTS")) %></a>
<% if (Details.isEntryVersioningWritable(l_dir)) { %>| <a href="<%= esc(Details.getPrintDirectoryDefaultVersioningURL(l_name, l_goBack)) %>"><%= esc(l_mb.getString("DEFAULT_VERSIONING")) %></a>
<% } if (Details.isEntryEventLoggingWritable(l_dir)) { %>| <a href="<%= esc(Details.getPrintDirectoryDefaultLoggingURL(l_name, l_goBack)) %>"><%= esc(l_mb.getString("DEFAULT_LOGGING")) %></a>
<% } %>
</p>
<p>
<a href="<%= esc(request.getAttribute("commentsTarget")) %>"><%= esc(l_mb.getString("LINK_COMMENTS")) %></a> |
<a href="<%= esc(request.getAttribute("custPropsTarget")) %>"><%= esc(l_mb.getString("CUSTOM_PROPERTIES")) %></a> |
<a href="<%= esc(request.getAttribute("lockTarget")) %>"><%= esc(l_mb.getString("LOCKS")) %></a>
<% if (l_rd.getContext().isEntryPermissionable(l_dir)) { %>| <a href="<%= esc(WUIPermissions.getPrintChangePermissionsPath(l_name, l_goBack)) %>"><%= esc(l_mb.getString("PERMISSIONS")) %></a>
<% } if ("true".equals(request.getAttribute("showticketlink"))) { %>| <a href="<%= esc(WUIInvitationalGroups.getPrintTicketPath(l_name, l_goBack)) %>"><%= esc(l_mb.getString("TICKETS")) %></a>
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
<p><a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
