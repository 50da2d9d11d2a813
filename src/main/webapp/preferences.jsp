<%@ include file="/WEB-INF/header.jspf" %><%@ page import="com.bridelin.common.api.DateFormatCode, com.bridelin.common.api.Language, com.bridelin.security.api.PrincipalManager, com.bridelin.security.api.UserBase, com.bridelin.util.api.ServletUtil, java.util.Vector" %><%
	UserBase l_user = l_rd.getUser();
	String l_lang = l_user.getLanguageCode();
	String l_tz = l_user.getTimezoneCode();
	if (Boolean.TRUE.equals(request.getAttribute("refresh")) && request.getAttribute("errormsg") == null)
	{
		String l_top = WebuiServlet.getServletPath() + "?rightTargetPath=" + ServletUtil.string2HttpSafe(WebuiServlet.getPrintPreferencesPath());
		l_onLoad = "top.location.href=" + esc(js(l_top)) + ";" + l_onLoad;
	}
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("PREFERENCES")) %></title></head>
<body onload="<%= l_onLoad %>">
<%= l_error %>
<h3><%= esc(l_mb.getString("PREFERENCES")) %></h3>
<form method="post" action="<%= esc(WebuiServlet.getUpdatePreferencesPath()) %>">
<% if (!PrincipalManager.isSetUserLanguageCodeEnabled()) { %><input type="hidden" name="baselanguage" value="<%= esc(l_lang) %>"><% } %>
<table>
<% if (PrincipalManager.isSetDisplayNameEnabled()) { %>
<tr><td><%= esc(l_mb.getString("FULL_NAME")) %></td><td><input type="text" name="fullname" size="30" value="<%= esc(l_user.getDisplayName()) %>"></td></tr>
<% } %>
<% if (PrincipalManager.isSetEmailEnabled()) { %>
<tr><td><%= esc(l_mb.getString("EMAIL_ADDRESS")) %></td><td><input type="text" name="emailaddress" size="30" value="<%= esc(l_user.getEmailAddress()) %>"></td></tr>
<% } %>
<% if (PrincipalManager.isSetUserLanguageCodeEnabled()) { %>
<tr><td><%= esc(l_mb.getString("LANGUAGE")) %></td><td><select name="baselanguage">
<%
	Language[] l_languages = Language.getAllLanguages(l_rd.getContext());
	Vector l_names = WebuiUtil.getAllLanguageDisplayNames(l_rd);
	for (int i = 0; i < l_languages.length; i++)
	{
		String l_code = l_languages[i].getName();
%><option value="<%= esc(l_code) %>"<%= l_code.equals(l_lang) ? " selected" : "" %>><%= esc(l_names.get(i)) %></option>
<% } %></select></td></tr>
<% } %>
<% if (PrincipalManager.isSetUserTimezoneCodeEnabled()) { %>
<tr><td><%= esc(l_mb.getString("TIMEZONE")) %></td><td><input type="text" name="basetimezone" size="30" value="<%= esc(l_tz) %>"></td></tr>
<% } %>
<% if (PrincipalManager.isSetUserDateTimeFormatEnabled()) { %>
<tr><td><%= esc(l_mb.getString("DATE_FORMAT")) %></td><td><select name="dateformat">
<%
	java.util.Date l_now = new java.util.Date();
	for (int i = 0; i < 20; i++)
	{
		String l_sample;
		try
		{
			l_sample = new DateFormatCode(i).getDateFormat(l_lang, l_tz).format(l_now);
		}
		catch (Exception e)
		{
			l_sample = Integer.toString(i);
		}
%><option value="<%= i %>"<%= i == l_user.getDateFormatCode() ? " selected" : "" %>><%= esc(l_sample) %></option>
<% } %></select></td></tr>
<% } %>
</table>
<input type="submit" value="<%= esc(l_mb.getString("SAVE")) %>">
</form>
<p><a href="<%= esc(WebuiServlet.getPrintPasswordPath()) %>"><%= esc(l_mb.getString("CHANGE_PASSWORD")) %></a></p>
</body></html>
