<%@ include file="/WEB-INF/header.jspf" %><%@ page import="java.util.HashMap, java.util.Iterator, java.util.Vector" %><%
	Boolean l_success = (Boolean) request.getAttribute("successMsg");
	String l_msg = (String) request.getAttribute("errormsg");
	HashMap l_uploadErrors = (HashMap) request.getAttribute("uploadErrors");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PORTAL_MESSAGE")) %></title></head>
<body onload="<%= l_onLoad %>">
<% if (l_success != null && l_success.booleanValue()) { %><p><%= esc(l_msg == null ? "" : l_mb.getString(l_msg)) %></p><% } else { %><%= l_error %><% } %>
<% if (l_uploadErrors != null && !l_uploadErrors.isEmpty()) { %><ul>
<% for (Iterator l_keys = l_uploadErrors.keySet().iterator(); l_keys.hasNext(); ) { String l_key = (String) l_keys.next(); if (l_key.equals("NO_ERROR")) continue; %>
<% Vector l_names = (Vector) l_uploadErrors.get(l_key); for (int i = 0; i < l_names.size(); i++) { %><li><%= esc(l_names.elementAt(i)) %>: <%= esc(l_mb.getString(l_key)) %></li><% } %>
<% } %>
</ul><% } %>
</body></html>
