<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.storageServer.properties.api.BooleanPropertyInfo, com.bridelin.storageServer.properties.api.Property, com.bridelin.storageServer.properties.api.PropertyDefinition, com.bridelin.storageServer.properties.api.PropertyDefinitionManager, com.bridelin.storageServer.properties.api.PropertyInfos" %><%
	// the folder's current default, as the handler compares it
	BooleanPropertyInfo l_info = PropertyInfos.DEFAULT_ACCESS_LOGGING;
	boolean l_on = "true".equalsIgnoreCase(l_info.getDefaultValue());
	PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_info.getPropertyNamespaceName(), l_info.getPropertyName(), l_rd.getContext());
	Property l_prop = (l_def == null) ? null : l_rd.getEntry().getProperty(l_def, true);
	if (l_prop != null)
	{
		l_on = "true".equalsIgnoreCase(l_prop.getValue());
	}
	String l_msg = (String) request.getAttribute("msg");
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("DEFAULT_LOGGING")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<% if (l_msg != null) { %><p><%= esc(l_mb.getString(l_msg)) %></p><% } %>
<h3><%= esc(l_mb.getString("DEFAULT_LOGGING")) %>: <%= esc(request.getAttribute("entryName")) %></h3>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>">
<input type="hidden" name="forcedaccesslogging_original" value="<%= l_on ? "ON" : "OFF" %>">
<p><%= esc(l_mb.getString("NEW_FILES_LOGGED")) %>
<label><input type="radio" name="forcedaccesslogging" value="ON"<%= l_on ? " checked" : "" %>><%= esc(l_mb.getString("ON")) %></label>
<label><input type="radio" name="forcedaccesslogging" value="OFF"<%= l_on ? "" : " checked" %>><%= esc(l_mb.getString("OFF")) %></label></p>
<p><label><input type="radio" name="logging_scope" value="directory" checked><%= esc(l_mb.getString("THIS_FOLDER_ONLY")) %></label><br>
<label><input type="radio" name="logging_scope" value="directory_and_subresources"><%= esc(l_mb.getString("FOLDER_AND_CONTENTS")) %></label></p>
<p><input type="submit" value="<%= esc(l_mb.getString("OK")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
</body></html>
