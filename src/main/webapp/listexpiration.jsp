<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.text.DateFormat, com.bridelin.security.api.PrivateGroup" %><%
	PrivateGroup l_list = (PrivateGroup) request.getAttribute("list");
	DateFormat l_dateFormat = (DateFormat) request.getAttribute("dateformat");
	Object l_expiration = l_list.getExpiration();
	String l_msg = (String) request.getAttribute("msg");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("ADDRESSBOOK_LIST_EXPIRES")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_msg != null) { %><p><b><%= esc(l_mb.getString(l_msg)) %></b></p><% } %>
<h2><%= esc(l_mb.getString("ADDRESSBOOK_LIST_EXPIRES")) %>: <%= esc(l_list.getDisplayName()) %></h2>
<p><%= esc(l_mb.getString("ADDRESSBOOK_LIST_EXPIRES")) %>: <%= esc(l_expiration == null ? l_mb.getString("NEVER") : (l_expiration instanceof java.util.Date && l_dateFormat != null) ? l_dateFormat.format((java.util.Date) l_expiration) : l_expiration) %></p>
<form method="post" action="<%= esc(WUIAddressBook.getChangeContactListExpirationPath()) %>">
<input type="hidden" name="listname" value="<%= esc(l_list.getPrincipalID()) %>">
<p><input type="checkbox" name="expirationbox" value="true"<%= l_expiration != null ? " checked" : "" %>> <%= esc(l_mb.getString("ADDRESSBOOK_EXPIRES_IN")) %>
<input type="text" name="fromNow" size="4" value="1">
<select name="expiration_select">
<option value="3600"><%= esc(l_mb.getString("HOURS")) %>
<option value="86400" selected><%= esc(l_mb.getString("DAYS")) %>
<option value="604800"><%= esc(l_mb.getString("WEEKS")) %>
</select></p>
<p><input type="submit" value="<%= esc(l_mb.getString("SAVE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
