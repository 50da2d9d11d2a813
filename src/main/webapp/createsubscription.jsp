<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("SUBS_NEW")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h2><%= esc(l_mb.getString("SUBS_NEW")) %>: <%= esc(request.getAttribute("subscribeTo")) %></h2>
<form method="post" action="<%= esc(WUISubscriptions.getCreateSubscriptionFormTarget(l_rd)) %>">
<p><%= esc(l_mb.getString("SUBS_NOTIFY_ON")) %><br>
<input type="checkbox" name="eventType" value="0" checked> <%= esc(l_mb.getString("SUBS_TYPE_1")) %><br>
<input type="checkbox" name="eventType" value="1"> <%= esc(l_mb.getString("SUBS_TYPE_3")) %><br>
<input type="checkbox" name="eventType" value="2"> <%= esc(l_mb.getString("SUBS_TYPE_2")) %></p>
<p><%= esc(l_mb.getString("SUBS_FREQUENCY")) %>
<select name="frequency">
<option value="0" selected><%= esc(l_mb.getString("SUBS_FREQUENCY_0")) %>
<option value="1"><%= esc(l_mb.getString("SUBS_FREQUENCY_1")) %>
<option value="7"><%= esc(l_mb.getString("SUBS_FREQUENCY_7")) %>
</select></p>
<p><input type="submit" value="<%= esc(l_mb.getString("SUBS_SUBSCRIBE")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
