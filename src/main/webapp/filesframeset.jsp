<%@ include file="/WEB-INF/header.jspf" %>
<html><head><meta charset="<%= l_charset %>"><title><%= esc(l_mb.getString("WEBUI_TITLE")) %></title></head>
<frameset cols="230,*">
<frame name="<%= WebuiUtil.BRIDELIN_LEFT_FRAME %>" src="<%= esc(request.getAttribute("leftTarget")) %>">
<frame name="<%= WebuiUtil.BRIDELIN_RIGHT_FRAME %>" src="<%= esc(request.getAttribute("rightTarget")) %>">
<noframes><body><a href="<%= esc(request.getAttribute("rightTarget")) %>"><%= esc(l_mb.getString("WEBUI_TITLE")) %></a></body></noframes>
</frameset>
</html>
