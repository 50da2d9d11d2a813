// Small in-memory replacement of the file server's core: writes WebDAV status answers (authentication challenge, error) for a request context.
package com.bridelin.webdav;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.SecurityContext;
import com.bridelin.security.api.BridelinServletContext;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Sends status answers through the response of a request context.
 */
public class WebdavStatusImpl
{
	public WebdavStatusImpl(Object p_owner)
	{
	}

	/** Answers 401 with an HTTP basic authentication challenge. */
	public void doMustAuthenticateResponse(BridelinServletContext p_context) throws BridelinException
	{
		HttpServletResponse l_res = getResponse(p_context);
		l_res.setHeader("WWW-Authenticate", "Basic realm=\"" + p_context.getHttpServletRequest().getServerName() + "\"");
		send(l_res, HttpServletResponse.SC_UNAUTHORIZED, null);
	}

	public void doError(BridelinServletContext p_context, int p_status, String p_message) throws BridelinException
	{
		send(getResponse(p_context), p_status, p_message);
	}

	private static HttpServletResponse getResponse(BridelinServletContext p_context) throws BridelinException
	{
		HttpServletResponse l_res = (p_context instanceof SecurityContext) ? ((SecurityContext) p_context).getHttpServletResponse() : null;
		if (l_res == null || p_context.getHttpServletRequest() == null)
		{
			throw new BridelinException("WebdavStatusImpl: the context has no request or response");
		}
		return l_res;
	}

	private static void send(HttpServletResponse p_res, int p_status, String p_message) throws BridelinException
	{
		try
		{
			if (p_message == null)
			{
				p_res.sendError(p_status);
			}
			else
			{
				p_res.sendError(p_status, p_message);
			}
		}
		catch (IOException l_e)
		{
			throw new BridelinException("WebdavStatusImpl: cannot send status " + p_status, l_e);
		}
	}
}
