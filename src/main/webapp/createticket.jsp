<%@ include file="/WEB-INF/header.jspf" %><%
	boolean l_advanced = "1".equals(request.getParameter("createType"));
	String l_groupName = com.bridelin.util.api.ServletUtil.getStringParameter(request, "groupname", null);
	if (l_groupName == null)
	{
		l_groupName = (String) request.getAttribute("generatedName");
	}
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("TICKET_NEW")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("TICKET_NEW")) %>: <%= esc(request.getAttribute("entryName")) %></h2>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="createType" value="<%= l_advanced ? 1 : 0 %>">
<p><%= esc(l_mb.getString("TICKET_NAME")) %> <input type="text" name="groupname" size="50" value="<%= esc(l_groupName) %>"></p>
<p><% if (l_advanced) { %><input type="radio" name="EXPIRATION_LIMIT" value="LIMITED" checked><% } %><%= esc(l_mb.getString("TICKET_EXPIRES_IN")) %>
<select name="duration">
<option value="3600"><%= esc(l_mb.getString("ONE_HOUR")) %>
<option value="86400" selected><%= esc(l_mb.getString("ONE_DAY")) %>
<option value="604800"><%= esc(l_mb.getString("ONE_WEEK")) %>
<option value="2592000"><%= esc(l_mb.getString("THIRTY_DAYS")) %>
</select>
<% if (l_advanced) { %><br><input type="radio" name="EXPIRATION_LIMIT" value="UNLIMITED"><%= esc(l_mb.getString("TICKET_NEVER_EXPIRES")) %><% } %></p>
<% if (l_advanced) { %>
<p><%= esc(l_mb.getString("TICKET_ACCESS")) %>
<select name="permissions">
<option value="read" selected><%= esc(l_mb.getString("TICKET_READ")) %>
<option value="readwrite"><%= esc(l_mb.getString("TICKET_READ_WRITE")) %>
</select></p>
<p><%= esc(l_mb.getString("TICKET_PASSWORD")) %> <input type="password" name="newpassword"><br>
<%= esc(l_mb.getString("CONFIRM_PASSWORD")) %> <input type="password" name="confirmpassword"></p>
<% } %>
<p><input type="submit" value="<%= esc(l_mb.getString("CREATE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
<p><a href="<%= esc(request.getAttribute("creationTypeLinkTarget")) %>"><%= esc(l_mb.getString(l_advanced ? "TICKET_BASIC" : "TICKET_ADVANCED")) %></a></p>
</body></html>
