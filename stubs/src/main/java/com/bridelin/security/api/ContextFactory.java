// Small in-memory replacement of the file server's core: makes contexts and signs request users in.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.LocalUser;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.security.SecurityContext;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes contexts. For a request it works out the user: the login form (XY_username and
 * XY_password; success starts a session, failure sets the failed-login flag), else HTTP basic
 * authentication, else the session. An invitation link of a private group then makes an
 * anonymous visitor a PrivateGroupUser (with a session of its own) and makes a signed-in user a
 * member of the group. Everybody else is the unauthenticated principal.
 */
public class ContextFactory
{
	public static BridelinServletContext create(HttpServletRequest p_req, HttpServletResponse p_res, Properties p_props) throws BridelinException
	{
		Properties l_props = (p_props == null) ? new Properties() : p_props;
		UserBase l_user = null;
		boolean l_authFailed = false;

		String l_userID = ServletUtil.getStringParameter(p_req, "XY_username", null);
		String l_password = ServletUtil.getStringParameter(p_req, "XY_password", null);
		String l_basic = getBasicCredentials(p_req);
		if (l_userID != null && l_password != null)
		{
			l_user = authenticate(l_userID, l_password);
			l_authFailed = (l_user == null);
			if (l_user != null)
			{
				// the browser's earlier session ends with the new login
				SessionManager.deleteSession(SessionManager.getSessionID(p_req), p_req);
				SessionManager.addSessionToResponse(p_req, p_res, SessionManager.createSession(l_user, p_req));
			}
		}
		else if (l_basic != null)
		{
			int l_colon = l_basic.indexOf(':');
			l_user = (l_colon < 0) ? null : authenticate(l_basic.substring(0, l_colon), l_basic.substring(l_colon + 1));
			l_authFailed = (l_user == null);
		}
		else
		{
			l_user = SessionManager.restoreSession(p_req, p_res);
			if (l_user instanceof PrivateGroupUser && !isGroupLive(((PrivateGroupUser) l_user).getGroupPrincipalID()))
			{
				// the visitor's group expired: the session ends
				SessionManager.deleteSession(SessionManager.getSessionID(p_req), p_req);
				SessionManager.removeSessionFromResponse(p_req, p_res);
				p_req.setAttribute("sessionRemoved", Boolean.TRUE);
				l_user = null;
			}
		}

		if (!l_authFailed)
		{
			l_user = applyDirectoryTicket(p_req, p_res, l_props, l_user);
		}
		if (l_user == null)
		{
			l_user = PrincipalManager.getUnauthenticatedPrincipal();
		}
		return new SecurityContext(l_user, l_authFailed, p_req, p_res, l_props);
	}

	/** A context acting for the user, with no request. */
	public static Context create(UserBase p_user, Properties p_props) throws BridelinException
	{
		return new SecurityContext(p_user, false, null, null, p_props);
	}

	private ContextFactory()
	{
	}

	/** The registered user with that user ID (or principal ID) and password, or null. */
	private static UserBase authenticate(String p_userID, String p_password)
	{
		UserBase l_user = PrincipalManager.findUser(p_userID.indexOf('@') < 0 ? p_userID + PrincipalManager.USER_AUTH_SOURCE : p_userID);
		if (!(l_user instanceof LocalUser) || !l_user.isRegistered() || l_user.getAuthenticator() == null)
		{
			return null;
		}
		try
		{
			byte[] l_given = Parameters.getEncryptionRoutine().encrypt(p_password.getBytes("UTF-8"));
			return MessageDigest.isEqual(l_given, l_user.getAuthenticator()) ? l_user : null;
		}
		catch (java.io.UnsupportedEncodingException l_e)
		{
			return null;
		}
	}

	private static boolean isGroupLive(String p_groupPrincipalID)
	{
		PrivateGroup l_group = PrincipalManager.findPrivateGroup(p_groupPrincipalID);
		return l_group != null && !((LocalPrivateGroup) l_group).isExpired();
	}

	/** "user:password" from an "Authorization: Basic" header, or null. */
	private static String getBasicCredentials(HttpServletRequest p_req)
	{
		String l_header = p_req.getHeader("Authorization");
		if (l_header == null || !l_header.regionMatches(true, 0, "Basic ", 0, 6))
		{
			return null;
		}
		try
		{
			return new String(Base64.getDecoder().decode(l_header.substring(6).trim()), "UTF-8");
		}
		catch (Exception l_e)
		{
			return null;
		}
	}

	/**
	 * Applies the invitation link of the request (property "Bridelin.DirectoryTicket.GroupKey",
	 * or "Bridelin.DirectoryTicket.ShortID" with the group's password in the parameter "password").
	 */
	private static UserBase applyDirectoryTicket(HttpServletRequest p_req, HttpServletResponse p_res, Properties p_props, UserBase p_user) throws BridelinException
	{
		PrivateGroup l_group = null;
		String l_groupKey = p_props.getProperty("Bridelin.DirectoryTicket.GroupKey");
		String l_shortID = p_props.getProperty("Bridelin.DirectoryTicket.ShortID");
		if (l_groupKey != null)
		{
			l_group = PrincipalManager.findPrivateGroupByGroupKey(l_groupKey);
		}
		else if (l_shortID != null)
		{
			l_group = PrincipalManager.findPrivateGroupByShortID(l_shortID);
			if (l_group != null && !l_group.validatePassword(ServletUtil.getStringParameter(p_req, "password", null)))
			{
				l_group = null;
			}
		}
		if (l_group == null)
		{
			return p_user;
		}

		if (p_user == null || p_user instanceof PrivateGroupUser)
		{
			if (p_user != null && ((PrivateGroupUser) p_user).getGroupPrincipalID().equals(l_group.getPrincipalID()))
			{
				return p_user;
			}
			SessionManager.deleteSession(SessionManager.getSessionID(p_req), p_req);
			PrivateGroupUser l_guest = PrincipalManager.createGuest(l_group, p_req);
			SessionManager.addSessionToResponse(p_req, p_res, SessionManager.createSession(l_guest, p_req));
			return l_guest;
		}

		// a signed-in user joins the group
		if (!p_user.getPrincipalID().equals(l_group.getOwnerID()) && !((LocalPrivateGroup) l_group).isMember(p_user.getPrincipalID()))
		{
			try
			{
				l_group.addMember(p_user);
			}
			catch (DuplicatePrincipalException l_e)
			{
				// joined by another request meanwhile
			}
		}
		return p_user;
	}
}
