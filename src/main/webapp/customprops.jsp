<%@ include file="/WEB-INF/header.jspf" %><%
	String[][] l_props = (String[][]) request.getAttribute("deadPropsInfo");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("CUSTOM_PROPERTIES")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("CUSTOM_PROPERTIES")) %>: <%= esc(l_rd.getEntryName()) %></h3>
<% if (l_props.length == 0) { %><p><%= esc(l_mb.getString("NO_CUSTOM_PROPERTIES")) %></p><% } else { %>
<table border="1">
<tr><th><%= esc(l_mb.getString("PROPERTY_NAME")) %></th><th><%= esc(l_mb.getString("PROPERTY_VALUE")) %></th><th></th></tr>
<% for (int i = 0; i < l_props.length; i++) { %>
<tr><td><%= esc(l_props[i][0]) %></td><td><%= esc(l_props[i][1]) %></td>
<td><a href="<%= esc(Details.getPrintChangeCustomPropsURL(l_rd, l_props[i][0])) %>"><%= esc(l_mb.getString("CHANGE")) %></a>
| <a href="<%= esc(Details.getDeleteCustomPropURL(l_rd, l_props[i][0])) %>"><%= esc(l_mb.getString("DELETE")) %></a></td></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= esc(Details.getPrintNewCustomPropURL(l_rd)) %>"><%= esc(l_mb.getString("NEW_PROPERTY")) %></a>
| <a href="<%= esc(Details.getPrintDetailsPath(l_rd)) %>"><%= esc(l_mb.getString("BACK")) %></a></p>
</body></html>
