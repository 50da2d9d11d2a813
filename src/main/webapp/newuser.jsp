<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.common.api.Language, java.util.Vector" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("NEW_USER")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("NEW_USER")) %></h3>
<form method="post" action="<%= esc(Login.getCreateUserPath(l_rd)) %>" target="_top">
<input type="hidden" name="dateformat" value="19">
<input type="hidden" name="basetimezone" value="GMT">
<table>
<tr><td><%= esc(l_mb.getString("USERNAME")) %></td><td><input type="text" name="newusername"></td></tr>
<tr><td><%= esc(l_mb.getString("PASSWORD")) %></td><td><input type="password" name="password"></td></tr>
<tr><td><%= esc(l_mb.getString("CONFIRM_PASSWORD")) %></td><td><input type="password" name="password2"></td></tr>
<tr><td><%= esc(l_mb.getString("FULL_NAME")) %></td><td><input type="text" name="full_name"></td></tr>
<tr><td><%= esc(l_mb.getString("EMAIL_ADDRESS")) %></td><td><input type="text" name="email"></td></tr>
<tr><td><%= esc(l_mb.getString("LANGUAGE")) %></td><td><select name="baselanguage">
<%
	Language[] l_languages = Language.getAllLanguages(l_rd.getContext());
	Vector l_names = WebuiUtil.getAllLanguageDisplayNames(l_rd);
	for (int i = 0; i < l_languages.length; i++)
	{
		String l_code = l_languages[i].getName();
%><option value="<%= esc(l_code) %>"<%= l_code.equals("en") ? " selected" : "" %>><%= esc(l_names.get(i)) %></option>
<% } %></select></td></tr>
</table>
<input type="submit" value="<%= esc(l_mb.getString("CREATE_ACCOUNT")) %>">
</form>
</body></html>
