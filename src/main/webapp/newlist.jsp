<%@ include file="/WEB-INF/header.jspf" %><%
	String l_newName = (String) request.getAttribute("newListName");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("ADDRESSBOOK_NEW_LIST")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("ADDRESSBOOK_NEW_LIST")) %></h2>
<form method="post" action="<%= esc(WUIAddressBook.getAddContactListPath()) %>">
<p><%= esc(l_mb.getString("ADDRESSBOOK_LIST_NAME")) %> <input type="text" name="newlistname" value="<%= esc(l_newName == null ? "" : com.bridelin.util.api.ServletUtil.httpSafe2String(l_newName)) %>">
<input type="submit" value="<%= esc(l_mb.getString("CREATE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
