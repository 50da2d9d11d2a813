<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.security.api.PrivateGroup" %><%
	PrivateGroup l_list = (PrivateGroup) request.getAttribute("list");
	String l_msg = (String) request.getAttribute("msg");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("ADDRESSBOOK_LIST_PASSWORD")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_msg != null) { %><p><b><%= esc(l_mb.getString(l_msg)) %></b></p><% } %>
<h2><%= esc(l_mb.getString("ADDRESSBOOK_LIST_PASSWORD")) %>: <%= esc(l_list.getDisplayName()) %></h2>
<form method="post" action="<%= esc(WUIAddressBook.getChangeContactListPasswordPath()) %>">
<input type="hidden" name="listname" value="<%= esc(l_list.getPrincipalID()) %>">
<p><input type="checkbox" name="passwordbox" value="true"<%= l_list.isPasswordSet() ? " checked" : "" %>> <%= esc(l_mb.getString("ADDRESSBOOK_USE_PASSWORD")) %></p>
<p><%= esc(l_mb.getString("NEW_PASSWORD")) %> <input type="password" name="newpassword"><br>
<%= esc(l_mb.getString("CONFIRM_PASSWORD")) %> <input type="password" name="confirmpassword"></p>
<p><input type="submit" value="<%= esc(l_mb.getString("SAVE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
