<%@ include file="/WEB-INF/header.jspf" %><%!
	// Returns the request attribute as a String, "" when it is not set.
	static String attr(javax.servlet.http.HttpServletRequest p_req, String p_name)
	{
		Object l_value = p_req.getAttribute(p_name);
		return (l_value == null) ? "" : l_value.toString();
	}

	// Returns an <option> whose value equals p_current as selected.
	static String option(String p_value, String p_label, String p_current)
	{
		return "<option value=\"" + esc(p_value) + "\"" + (p_value.equals(p_current) ? " selected" : "") + ">" + esc(p_label) + "\n";
	}
%><%
	boolean l_advanced = "1".equals(request.getParameter("searchType"));
	String l_targetPath = (String) request.getAttribute("targetpath");
	if (l_targetPath == null)
	{
		l_targetPath = attr(request, "searchFrom");
	}
	// dateMonth is 1-based, the form's datemon 0-based
	String l_dateMonth = attr(request, "dateMonth");
	String l_dateMon = l_dateMonth.equals("") ? "" : String.valueOf(Integer.parseInt(l_dateMonth) - 1);
	String l_browse = (String) request.getAttribute("browseTarget");
	String[] l_months = new java.text.DateFormatSymbols(l_mb.getLocale()).getMonths();
%>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("FILE_SEARCH")) %></title></head>
<body onload="<%= l_onLoad %>if (parent != self &amp;&amp; parent.WFS_Navigation) parent.WFS_Navigation.location.href=<%= esc(js(request.getAttribute("leftFrame") + "&preventRefreshRight=true")) %>;">
<%= l_error %>
<h2><%= esc(l_mb.getString("FILE_SEARCH")) %></h2>
<form method="post" action="<%= esc(request.getAttribute("formTarget")) %>" target="_top">
<p><%= esc(l_mb.getString("SEARCH_IN_FOLDER")) %> <input type="text" name="targetpath" size="40" value="<%= esc(l_targetPath) %>">
<input type="button" value="<%= esc(l_mb.getString("BROWSE")) %>" onclick="window.open(<%= esc(js(l_browse)) %>, 'browse', 'width=400,height=500,scrollbars=yes,resizable=yes')"></p>
<p><%= esc(l_mb.getString("SEARCH_NAME")) %> <select name="fileoper">
<%= option("contains", l_mb.getString("SEARCH_CONTAINS"), attr(request, "nameOper")) %><%= option("equals", l_mb.getString("SEARCH_EQUALS"), attr(request, "nameOper")) %></select>
<input type="text" name="filename" value="<%= esc(attr(request, "name")) %>"></p>
<% if (l_advanced) { %>
<p><%= esc(l_mb.getString("SEARCH_CONTENT")) %> <input type="text" name="content" value="<%= esc(attr(request, "contains")) %>"></p>
<p><%= esc(l_mb.getString("SEARCH_COMMENT")) %> <input type="text" name="commentcontent" value="<%= esc(attr(request, "commentContains")) %>"></p>
<p><select name="datemod"><%= option("lastmod", l_mb.getString("SEARCH_MODIFIED"), attr(request, "dateMod")) %><%= option("creation", l_mb.getString("SEARCH_CREATED"), attr(request, "dateMod")) %></select>
<select name="dateoper"><%= option("on", l_mb.getString("SEARCH_ON"), attr(request, "dateOper")) %><%= option("before", l_mb.getString("SEARCH_BEFORE"), attr(request, "dateOper")) %><%= option("after", l_mb.getString("SEARCH_AFTER"), attr(request, "dateOper")) %></select>
<%= esc(l_mb.getString("SEARCH_DAY")) %> <input type="text" name="dateday" size="2" value="<%= esc(attr(request, "dateDay")) %>">
<%= esc(l_mb.getString("SEARCH_MONTH")) %> <select name="datemon"><%= option("", "", l_dateMon) %><% for (int i = 0; i < 12; i++) { %><%= option(String.valueOf(i), l_months[i], l_dateMon) %><% } %></select>
<%= esc(l_mb.getString("SEARCH_YEAR")) %> <input type="text" name="dateyear" size="4" value="<%= esc(attr(request, "dateYear")) %>"></p>
<p><select name="prinmod"><%= option("creator", l_mb.getString("SEARCH_CREATED_BY"), attr(request, "prinMod")) %><%= option("lastmodby", l_mb.getString("SEARCH_MODIFIED_BY"), attr(request, "prinMod")) %></select>
<input type="text" name="principal" value="<%= esc(attr(request, "principal")) %>"></p>
<p><%= esc(l_mb.getString("SIZE")) %> <select name="sizeoper"><%= option("equalto", l_mb.getString("SEARCH_EQUALS"), attr(request, "sizeOper")) %><%= option("lessthan", l_mb.getString("SEARCH_LESS_THAN"), attr(request, "sizeOper")) %><%= option("morethan", l_mb.getString("SEARCH_MORE_THAN"), attr(request, "sizeOper")) %></select>
<input type="text" name="size" size="10" value="<%= esc(attr(request, "size")) %>"> <%= esc(l_mb.getString("SEARCH_BYTES")) %></p>
<p><%= esc(l_mb.getString("SEARCH_PROPERTY")) %> <input type="text" name="custname" value="<%= esc(attr(request, "custName")) %>">
<select name="custoper"><%= option("equals", l_mb.getString("SEARCH_EQUALS"), attr(request, "custOper")) %><%= option("contains", l_mb.getString("SEARCH_CONTAINS"), attr(request, "custOper")) %></select>
<input type="text" name="custval" value="<%= esc(attr(request, "custVal")) %>"></p>
<% } %>
<p><input type="checkbox" name="bookmarksearch" value="Y"> <%= esc(l_mb.getString("SEARCH_SAVE_AS")) %> <input type="text" name="searchname" value="<%= esc(attr(request, "searchName")) %>"></p>
<p><input type="submit" value="<%= esc(l_mb.getString("SEARCH")) %>">
<a href="<%= esc(request.getAttribute("cancelTarget")) %>"><%= esc(l_mb.getString("CANCEL")) %></a></p>
</form>
<p><a href="<%= esc(request.getAttribute("searchTypeLinkTarget")) %>"><%= esc(l_mb.getString(l_advanced ? "SEARCH_BASIC" : "SEARCH_ADVANCED")) %></a></p>
</body></html>
