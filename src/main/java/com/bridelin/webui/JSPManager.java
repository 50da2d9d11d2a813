package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.CustomLog;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.Parameters;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP Manager class to handle method calls to JSPs.
 *
 */
public class JSPManager {

	/**
	 * Sends a response using the given JSP, with the request data attributes set.
	 * <P>
	 * If sending fails, the context is rolled back and an attempt is made to
	 * print the error.jsp page, unless the failing page is error.jsp itself.
	 */
	public static void doJSP(String p_JSPName, RequestData p_rd)
	{ doJSP(p_JSPName, p_rd, null); }

	/**
	 * Sends a response using the given JSP, with the request data attributes set
	 * and the given error message.
	 * <P>
	 * If sending fails, the context is rolled back and an attempt is made to
	 * print the error.jsp page, unless the failing page is error.jsp itself.
	 */
	public static void doJSP(String p_JSPName, RequestData p_rd, String p_error)
	{ doJSP(p_JSPName, p_rd, p_error, null); }

	/**
	 * Sends a response using the given JSP, with the request data attributes set
	 * and the given error message and error arguments.
	 * <P>
	 * If sending fails, the context is rolled back and an attempt is made to
	 * print the error.jsp page, unless the failing page is error.jsp itself.
	 */
	public static void doJSP(String p_JSPName, RequestData p_rd, String p_error, String[] p_errorArgs)
	{
		// The bundle is set before anything else so error.jsp, reached through the catch below,
		// can still resolve messages.
		p_rd.getReq().setAttribute("messageBundle", p_rd.getMessageBundle());

		//now tell the jsp whether they're viewing anonymously or not.
		boolean l_isLoggedIn = (true &&
			p_rd.getUser() != null &&
			!p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID));
		// Stored as the strings "true" or "false" rather than a Boolean; pages compare against the
		// string form.
		p_rd.getReq().setAttribute("isLoggedIn", l_isLoggedIn ? "true" : "false");
		p_rd.getReq().setAttribute("requestData", p_rd);
		try
		{
			//put the tickets into cookies
			p_rd.putTicketsInCookies(p_rd.getReq(), p_rd.getRes());

			// Include, not forward, so the servlet keeps control of the response after the page is
			// written.
			internalDoJSP(p_JSPName, p_rd.getReq(), p_rd.getRes(), p_rd.getServletContext(), p_error, p_errorArgs, true);
		}
		catch (Exception e)
		{
			//need to rollback request data
			try { if (p_rd.getContext() != null) p_rd.getContext().rollbackContext(); } catch (Exception e2) {}

			//no more than one recursive call.
			if (p_JSPName.indexOf("error.jsp") == -1)
			{
				// The name check stops recursion: if error.jsp itself fails, only a log entry is
				// written. Any name merely containing "error.jsp" is treated the same way.
				WebuiServlet.printErrorPage(p_rd, "Error Printing "+p_JSPName, false);
				WebuiLog.logError("JSPManager:81", "Could not print "+p_JSPName, e);
			}
			else
				WebuiLog.logError("JSPManager:81", "Could not print error.jsp while reporting this error: " + p_error+"; action=["+p_rd.getAction()+"], subaction=["+p_rd.getSubaction()+"], entry=["+p_rd.getEntryName()+"]", e);
		}
	}

	/**
	 * Sends a response using the given JSP, without request data, using the
	 * default message bundle.
	 * <P>
	 * If sending fails, an attempt is made to print the error.jsp page, unless
	 * the failing page is error.jsp itself, in which case the error is only logged.
	 */
	public static void doJSP(String p_JSPName, HttpServletRequest p_req,
			HttpServletResponse p_res, ServletContext p_servletContext, String p_error,
			String[] p_errorArgs)
	{
		// No RequestData here, so the default bundle is used and there is no context to roll back
		// on failure.
		p_req.setAttribute("messageBundle", MessageUtil.getDefaultMessageBundle(p_req));

		try
		{ internalDoJSP(p_JSPName, p_req, p_res, p_servletContext, p_error, p_errorArgs, true); }
		catch (Exception e)
		{
			//no more than one recursive call.
			if (p_JSPName.indexOf("error.jsp") == -1)
			{
				// Goes through printErrorPage, which forwards and swallows its own exceptions, so
				// this catch block cannot throw.
				printErrorPage(p_req, p_res, p_servletContext, "Error Printing "+p_JSPName);
				WebuiLog.logError("JSPManager:96", "Could not print "+p_JSPName, e);
			}
			else
				WebuiLog.logError("JSPManager:99", "Could not print error.jsp while reporting this error: " + p_error);
		}
	}

	/**
	 * Print the error JSP page using the default message bundle.  Any errors
	 * that occur in this method are only logged.
	 */
	protected static void printErrorPage(HttpServletRequest p_req, HttpServletResponse p_res,
		ServletContext p_servletContext, String p_error)
	{ printErrorPage(p_req, p_res, p_servletContext, p_error, null); }

	/**
	 * Print the error JSP page using the default message bundle, forwarding
	 * the request to it.  Any errors that occur in this method are only logged.
	 */
	protected static void printErrorPage(HttpServletRequest p_req, HttpServletResponse p_res,
		ServletContext p_servletContext, String p_error, String[] p_errorArgs)
	{
		try
		{
			p_req.setAttribute("messageBundle", MessageUtil.getDefaultMessageBundle(p_req));
			// Forward rather than include: the error page replaces any partial output, which
			// requires that the response is not yet committed.
			internalDoJSP("error.jsp", p_req, p_res, p_servletContext, p_error, p_errorArgs, false);
		}
		catch (Exception e)
		{ WebuiLog.logError("JSPManager:103", "A web UI error ocurred that could not be reported to user (" + p_error + ")", e); }
	}

	/**
	 * Sends a response using the JSP, either by including or forwarding to it.
	 * Does nothing if the response is already committed.
	 */
	private static void internalDoJSP(String p_JSPName, HttpServletRequest p_req,
		HttpServletResponse p_res, ServletContext p_servletContext, String p_error,
		String[] p_errorArgs, boolean p_useInclude) throws
		Exception
	{
		// Once committed, neither include nor forward can change headers or charset, so the page
		// is skipped and only logged.
		if (p_res.isCommitted())
		{
			if (CustomLog.isInfoLogging())
			{
				String l_error = p_error == null ? "" : (", error = " + p_error);
				WebuiLog.logInfo("JSPManager:76", "Response already committed, can't send " + p_JSPName + l_error);
			}
			return;
		}

		//the JSP prefix is the servlet path without the web UI servlet name
		String l_JSPPrefix = "/";
		String l_servletPath = p_req.getServletPath();
		String l_servletName = Parameters.getWebUIServletName();
		if( l_servletPath != null && l_servletName != null && l_servletPath.endsWith(l_servletName) )
		{
			// Strips the servlet name from the end of the path. For example, servlet path
			// "/app/webui" with name "webui" gives prefix "/app/", and the JSP is resolved as
			// "/app/" + name.
			int l_endIndex = l_servletPath.length() - l_servletName.length();
			l_JSPPrefix = l_servletPath.substring(0, l_endIndex );
		}

		// Pages build static and link URLs from this prefix.
		p_req.setAttribute("outPrefix", Parameters.getServletOutPrefix());

		//figure out the encoding for this response, and get ready to set the output charset
		String l_encoding = "UTF-8";

		//the directory listing is sent as Shift_JIS for Japanese locales
		if( p_JSPName.equals("dirlistrightframe.jsp") )
		{
			//get the Locale from the request, this will be used to determine the aplication language,
			//be it japanese or not
			String l_locale = p_req.getLocale().getLanguage();
			//determine if this is running on windows XP, which does not need the Shift_JIS output
			String l_userAgent = p_req.getHeader("User-Agent");

			//only re-write the output as Shift_JIS if it is run on NOT on windows XP
			if(l_userAgent!= null && l_userAgent.indexOf("NT 5.1") == -1)
			{
				//run this re-write only if l_locale is ja
				if (l_locale!= null && l_locale.equals("ja"))
				{
					//set that the charset will be Shift_JIS
					l_encoding = "SJIS";
				}//if(l_locale.equals("ja")
			}//if(l_userAgent.indexOf....
		}
		// The charset goes both to the page and to the content type, so the bytes written match
		// the header.
		p_req.setAttribute("jsp_charset", l_encoding);
		p_res.setContentType("text/html; charset="+l_encoding);

		//set the error message, which might be null
		if (p_error != null && !p_error.equals(""))
			p_req.setAttribute("errormsg", p_error);
		if (p_errorArgs != null)
			p_req.setAttribute("errorArgs", p_errorArgs);

		//send the response with the JSP
		RequestDispatcher l_dispatcher = p_servletContext.getRequestDispatcher(l_JSPPrefix + p_JSPName);

		// The container returns null when no resource matches the path; throwing lets the caller
		// fall back to the error page.
		if (l_dispatcher == null) 
			throw new Exception("JSPManager:122 -- null RequestDispatcher, JSP Prefix = " + l_JSPPrefix + ", p_JSPName = " + p_JSPName);

		if(p_useInclude)
			l_dispatcher.include(p_req, p_res);
		else
			l_dispatcher.forward(p_req, p_res);
		WebuiLog.logTrace("JSPManager:126", "Sent JSP response: " + l_JSPPrefix + p_JSPName);
	}

	////////////////////////////////////////////////////////////////////////////
	// DATA MEMBERS
	////////////////////////////////////////////////////////////////////////////

	private final static String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/JSPManager.java,v 42.7 2004/09/29 18:03:28 builduser Exp $");
}
