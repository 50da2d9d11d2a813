// Small in-memory replacement of the file server's core: the login sessions and their cookie.
package com.bridelin.security.api;

import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Login sessions kept in memory. The session ID travels in the cookie "XY_sessionid" or in the
 * request parameter of the same name. A session ends after Parameters.getSessionIdleTimeoutSeconds
 * without use or Parameters.getSessionTimeoutSeconds after its start (0 or less: never).
 */
public class SessionManager
{
	/** The ID of a valid session of the user (the one used last), or null. */
	public static String findValidSession(UserBase p_user)
	{
		long l_now = System.currentTimeMillis();
		LoginSession l_found = null;
		synchronized (m_sessions)
		{
			for (Iterator l_it = m_sessions.values().iterator(); l_it.hasNext();)
			{
				LoginSession l_session = (LoginSession) l_it.next();
				if (l_session.m_user.equals(p_user) && !l_session.isExpired(l_now)
					&& (l_found == null || l_session.m_lastUse > l_found.m_lastUse))
				{
					l_found = l_session;
				}
			}
		}
		return (l_found == null) ? null : l_found.m_id;
	}

	public static void deleteSession(String p_sessionID, HttpServletRequest p_req)
	{
		if (p_sessionID == null)
		{
			return;
		}
		m_sessions.remove(p_sessionID);
		if (p_req != null && p_sessionID.equals(getSessionID(p_req)))
		{
			p_req.setAttribute(SESSION_ATTRIBUTE, "");
		}
	}

	/** Makes the client drop its session cookie. */
	public static void removeSessionFromResponse(HttpServletRequest p_req, HttpServletResponse p_res)
	{
		Cookie l_cookie = newCookie(p_req, "");
		l_cookie.setMaxAge(0);
		p_res.addCookie(l_cookie);
	}

	/** Creates a session for the user; the request counts as belonging to it from now on. */
	public static String createSession(UserBase p_user, HttpServletRequest p_req)
	{
		long l_now = System.currentTimeMillis();
		LoginSession l_session = new LoginSession(PrincipalManager.newToken(20), p_user, l_now);
		synchronized (m_sessions)
		{
			for (Iterator l_it = m_sessions.values().iterator(); l_it.hasNext();)
			{
				if (((LoginSession) l_it.next()).isExpired(l_now - PURGE_AFTER_MILLIS))
				{
					l_it.remove();
				}
			}
			m_sessions.put(l_session.m_id, l_session);
		}
		if (p_req != null)
		{
			p_req.setAttribute(SESSION_ATTRIBUTE, l_session.m_id);
		}
		return l_session.m_id;
	}

	public static void addSessionToResponse(HttpServletRequest p_req, HttpServletResponse p_res, String p_sessionID)
	{
		p_res.addCookie(newCookie(p_req, p_sessionID));
	}

	/** The session ID of the request (cookie or XY_sessionid parameter), or null. */
	public static String getSessionID(HttpServletRequest p_req)
	{
		String l_id = (String) p_req.getAttribute(SESSION_ATTRIBUTE);
		if (l_id == null)
		{
			Cookie[] l_cookies = p_req.getCookies();
			for (int i = 0; l_cookies != null && i < l_cookies.length; i++)
			{
				if (l_cookies[i].getName().equals(COOKIE_NAME) && l_cookies[i].getValue().length() > 0)
				{
					l_id = l_cookies[i].getValue();
				}
			}
		}
		if (l_id == null)
		{
			l_id = ServletUtil.getStringParameter(p_req, COOKIE_NAME, null);
		}
		return (l_id == null || l_id.length() == 0) ? null : l_id;
	}

	/** Moves the idle expiry of the session to the given time. */
	public static void setIdleExpiry(String p_sessionID, long p_idleExpiryMillis)
	{
		LoginSession l_session = (LoginSession) m_sessions.get(p_sessionID);
		if (l_session != null)
		{
			synchronized (l_session)
			{
				l_session.m_idleExpiry = p_idleExpiryMillis;
			}
		}
	}

	/**
	 * The user of the request's session, or null. An expired session is dropped, its cookie
	 * cleared and the request attribute "sessionRemoved" set to TRUE.
	 */
	static UserBase restoreSession(HttpServletRequest p_req, HttpServletResponse p_res)
	{
		String l_id = getSessionID(p_req);
		if (l_id == null)
		{
			return null;
		}
		LoginSession l_session = (LoginSession) m_sessions.get(l_id);
		long l_now = System.currentTimeMillis();
		if (l_session == null || l_session.isExpired(l_now))
		{
			if (l_session != null)
			{
				m_sessions.remove(l_id);
				p_req.setAttribute("sessionRemoved", Boolean.TRUE);
			}
			p_req.setAttribute(SESSION_ATTRIBUTE, "");
			removeSessionFromResponse(p_req, p_res);
			return null;
		}
		l_session.use(l_now);
		p_req.setAttribute(SESSION_ATTRIBUTE, l_id);
		return l_session.m_user;
	}

	static void dropAll()
	{
		m_sessions.clear();
	}

	private SessionManager()
	{
	}

	private static Cookie newCookie(HttpServletRequest p_req, String p_value)
	{
		Cookie l_cookie = new Cookie(COOKIE_NAME, p_value);
		String l_contextPath = p_req.getContextPath();
		l_cookie.setPath((l_contextPath == null || l_contextPath.length() == 0) ? "/" : l_contextPath);
		l_cookie.setSecure(p_req.isSecure());
		l_cookie.setHttpOnly(true);
		return l_cookie;
	}

	/** One login session. */
	private static class LoginSession
	{
		LoginSession(String p_id, UserBase p_user, long p_now)
		{
			m_id = p_id;
			m_user = p_user;
			int l_timeout = Parameters.getSessionTimeoutSeconds();
			m_absoluteExpiry = (l_timeout > 0) ? p_now + l_timeout * 1000L : Long.MAX_VALUE;
			use(p_now);
		}

		synchronized void use(long p_now)
		{
			int l_idleTimeout = Parameters.getSessionIdleTimeoutSeconds();
			m_idleExpiry = (l_idleTimeout > 0) ? p_now + l_idleTimeout * 1000L : Long.MAX_VALUE;
			m_lastUse = p_now;
		}

		synchronized boolean isExpired(long p_now)
		{
			return p_now >= m_absoluteExpiry || p_now >= m_idleExpiry;
		}

		String m_id;
		UserBase m_user;
		long m_absoluteExpiry;
		long m_idleExpiry;
		long m_lastUse;
	}

	private static final String COOKIE_NAME = "XY_sessionid";
	private static final String SESSION_ATTRIBUTE = "com.bridelin.security.api.SessionManager.sessionID";
	private static final long PURGE_AFTER_MILLIS = 24L * 3600L * 1000L;
	private static final Hashtable m_sessions = new Hashtable();
}
