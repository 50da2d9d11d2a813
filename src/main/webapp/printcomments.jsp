<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.api.Comment" %><%
	String l_name = l_rd.getEntryName();
	Comment[] l_comments = l_rd.getEntry().getComments();
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("LINK_COMMENTS")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("LINK_COMMENTS")) %>: <%= esc(l_name) %></h3>
<% if (l_comments.length == 0) { %><p><%= esc(l_mb.getString("NO_COMMENTS")) %></p><% } %>
<% for (int i = 0; i < l_comments.length; i++) { %>
<hr><p><b><%= esc(WebuiUtil.getPrincipalDisplayName(l_rd, l_comments[i].getAuthorPrincipalID())) %></b>,
<%= esc(l_rd.getDateFormat().format(l_comments[i].getCreationDate())) %>
<a href="<%= esc(Details.getPrintDeleteCommentPath(l_rd, l_comments[i].getID())) %>"><%= esc(l_mb.getString("DELETE")) %></a></p>
<%= WebuiUtil.formatComment(l_comments[i].getText()) %>
<% } %>
<hr>
<p><a href="<%= esc(Details.getPrintAddCommentPath(l_name, l_rd.getGoBackTo())) %>"><%= esc(l_mb.getString("ADD_COMMENT")) %></a>
<% if (l_comments.length > 0) { %>| <a href="<%= esc(Details.getPrintDeleteAllCommentsPath(l_rd)) %>"><%= esc(l_mb.getString("DELETE_ALL_COMMENTS")) %></a><% } %>
| <a href="<%= esc(WebuiUtil.getBackPath(l_rd, l_name)) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
