// Small in-memory replacement of the file server's core: the user model (users, private groups, the unauthenticated principal) and principal search.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.LocalUser;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.Parameters;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The in-memory user model. Users have principal IDs "&lt;user ID&gt;@LOCALDB" and belong to the
 * location (virtual server name) they were made on; private groups have "&lt;short ID&gt;@PRIVATE";
 * visitors who came through an invitation link have "guest&lt;n&gt;@GUEST". The principal URL
 * space is "/" (all), "/&lt;location&gt;/" and "/&lt;location&gt;/&lt;user ID&gt;".
 */
public class PrincipalManager
{
	public static final String UNAUTHENTICATED_PRINCIPAL_ID = "NO_USER@PUBLIC";

	public static boolean isWebUICompatibleUser()
	{
		return true;
	}

	public static boolean isCreateEnabled()
	{
		return true;
	}

	public static boolean isSetDisplayNameEnabled()
	{
		return true;
	}

	public static boolean isSetUserLanguageCodeEnabled()
	{
		return true;
	}

	public static boolean isSetUserTimezoneCodeEnabled()
	{
		return true;
	}

	public static boolean isSetUserDateTimeFormatEnabled()
	{
		return true;
	}

	public static boolean isSetEmailEnabled()
	{
		return true;
	}

	public static boolean isContactListEnabled()
	{
		return Parameters.getSetting("contactlists.enabled", "true").equalsIgnoreCase("true");
	}

	public static boolean isSearchForUsersEnabled()
	{
		return true;
	}

	public static UserBase getUnauthenticatedPrincipal()
	{
		return m_unauthenticated;
	}

	/** True if no user of the location has the email address (case is ignored). */
	public static boolean validateEmailUnique(String p_email, String p_virtualServerName)
	{
		synchronized (m_principals)
		{
			for (Iterator l_it = m_principals.values().iterator(); l_it.hasNext();)
			{
				Object l_principal = l_it.next();
				if (isLocalUser(l_principal) && sameLocation((LocalUser) l_principal, p_virtualServerName)
					&& ((LocalUser) l_principal).getEmailAddress().equalsIgnoreCase(p_email))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates a user that still has to be registered with the token getRegisterUserToken gives.
	 */
	public static UserBase createUnregisteredUser(String p_userID, String p_virtualServerName, byte[] p_encryptedPassword,
		String p_fullName, String p_homeDirPath, VirtualServer p_homeDirVirtualServer, Integer p_dateFormatCode,
		String p_timezoneCode, String p_languageCode, String p_email, Object p_extra) throws BridelinException
	{
		if (p_userID == null || p_userID.length() > 64 || !p_userID.matches("[A-Za-z0-9][A-Za-z0-9._-]*"))
		{
			throw new InvalidIDException("PrincipalManager: invalid user ID " + p_userID);
		}
		if (p_encryptedPassword == null || p_encryptedPassword.length == 0
			|| MessageDigest.isEqual(p_encryptedPassword, Parameters.getEncryptionRoutine().encrypt(new byte[0])))
		{
			throw new PasswordException("PrincipalManager: empty password for " + p_userID);
		}
		String l_principalID = p_userID + USER_AUTH_SOURCE;
		LocalUser l_user = new LocalUser(p_userID, l_principalID, p_virtualServerName, p_encryptedPassword, p_fullName,
			p_homeDirPath, p_homeDirVirtualServer, (p_dateFormatCode == null) ? DEFAULT_DATE_FORMAT_CODE : p_dateFormatCode.intValue(),
			p_timezoneCode, (p_languageCode == null) ? "en" : p_languageCode, p_email, newToken(16), false);
		synchronized (m_principals)
		{
			if (m_principals.containsKey(l_principalID))
			{
				throw new DuplicatePrincipalException("PrincipalManager: user " + l_principalID + " exists");
			}
			m_principals.put(l_principalID, l_user);
		}
		return l_user;
	}

	/** Registers the user if the token is right; false for a wrong token or an unknown user. */
	public static boolean registerUser(String p_principalID, String p_token) throws BridelinException
	{
		Object l_user = m_principals.get(p_principalID);
		return isLocalUser(l_user) && ((LocalUser) l_user).register(p_token);
	}

	public static UserBase findUser(String p_principalID)
	{
		Object l_principal = (p_principalID == null) ? null : m_principals.get(p_principalID);
		return (l_principal instanceof UserBase) ? (UserBase) l_principal : null;
	}

	/** The user with that user ID in that location (null: any location), or null. */
	public static UserBase findUser(String p_userID, String p_location)
	{
		Object l_principal = (p_userID == null) ? null : m_principals.get(p_userID + USER_AUTH_SOURCE);
		if (isLocalUser(l_principal) && (p_location == null || sameLocation((LocalUser) l_principal, p_location)))
		{
			return (UserBase) l_principal;
		}
		return null;
	}

	public static Principal findPrincipal(String p_principalID)
	{
		return (p_principalID == null) ? null : (Principal) m_principals.get(p_principalID);
	}

	public static PrivateGroup findPrivateGroup(String p_principalID)
	{
		Object l_principal = (p_principalID == null) ? null : m_principals.get(p_principalID);
		return (l_principal instanceof PrivateGroup) ? (PrivateGroup) l_principal : null;
	}

	/** The unexpired private group with that group key, or null. */
	public static PrivateGroup findPrivateGroupByGroupKey(String p_groupKey)
	{
		return findPrivateGroupByToken(p_groupKey, true);
	}

	/** The unexpired private group with that short ID, or null. */
	public static PrivateGroup findPrivateGroupByShortID(String p_shortID)
	{
		return findPrivateGroupByToken(p_shortID, false);
	}

	/**
	 * Creates a private group of the owner and puts it into the owner's contact list. The owner
	 * may not have two groups of the same name.
	 */
	public static PrivateGroup createPrivateGroup(UserBase p_owner, String p_name, Object p_extra, Timestamp p_expiration) throws BridelinException
	{
		if (!(p_owner instanceof LocalUser) || !p_owner.isRegistered())
		{
			throw new WFSSecurityException("PrincipalManager: " + p_owner + " cannot own private groups");
		}
		LocalPrivateGroup l_group;
		synchronized (m_principals)
		{
			for (Iterator l_it = m_principals.values().iterator(); l_it.hasNext();)
			{
				Object l_principal = l_it.next();
				if (l_principal instanceof LocalPrivateGroup && ((LocalPrivateGroup) l_principal).getOwnerID().equals(p_owner.getPrincipalID())
					&& ((LocalPrivateGroup) l_principal).getDisplayName().equals(p_name))
				{
					throw new DuplicatePrincipalException("PrincipalManager: " + p_owner.getPrincipalID() + " already has a group named " + p_name);
				}
			}
			String l_shortID;
			do
			{
				l_shortID = newToken(5);
			}
			while (m_principals.containsKey(l_shortID + GROUP_AUTH_SOURCE));
			l_group = new LocalPrivateGroup(p_owner.getPrincipalID(), p_name, l_shortID, newToken(16), p_expiration);
			m_principals.put(l_group.getPrincipalID(), l_group);
		}
		p_owner.addContact(l_group);
		return l_group;
	}

	public static PropertyName[] getSearchableProperties()
	{
		return (PropertyName[]) m_searchableProperties.clone();
	}

	/**
	 * The node of the principal URL space at the URL (depth "0"), or the node and its children
	 * (depth "1"); an empty array when there is no such node.
	 */
	public static URLMap[] mapPrincipalURLSpace(String p_url, String p_depth, BridelinServletContext p_context)
	{
		Vector l_maps = new Vector();
		String[] l_path = parseScope(p_url);
		String l_base = getURLBase(p_context);
		if (l_path == null)
		{
			return new URLMap[0];
		}
		if (l_path.length == 0)
		{
			l_maps.add(newCollectionMap(l_base + "/", null));
			if ("1".equals(p_depth))
			{
				String[] l_locations = getLocations();
				for (int i = 0; i < l_locations.length; i++)
				{
					l_maps.add(newCollectionMap(l_base + "/" + l_locations[i] + "/", l_locations[i]));
				}
			}
		}
		else if (l_path.length == 1 && isLocation(l_path[0]))
		{
			l_maps.add(newCollectionMap(l_base + "/" + l_path[0] + "/", l_path[0]));
			if ("1".equals(p_depth))
			{
				LocalUser[] l_users = getUsers(l_path[0]);
				for (int i = 0; i < l_users.length; i++)
				{
					l_maps.add(newUserMap(l_base, l_users[i]));
				}
			}
		}
		else if (l_path.length == 2)
		{
			UserBase l_user = findUser(l_path[1], l_path[0]);
			if (l_user != null && l_user.isRegistered())
			{
				l_maps.add(newUserMap(l_base, (LocalUser) l_user));
			}
		}
		return (URLMap[]) l_maps.toArray(new URLMap[l_maps.size()]);
	}

	public static String[] getSearchableUserAndGroupLocations()
	{
		return getLocations();
	}

	public static String[] getGroupLocations()
	{
		return getLocations();
	}

	/**
	 * The registered users under the scope and in the location whose properties contain the
	 * values (case is ignored), at most p_maxResults of them (0 or less: no limit).
	 */
	public static PrincipalArray searchPrincipalURLSpace(String p_scopeUrl, PropertyName[] p_properties, String[] p_containsValues,
		int p_maxResults, BridelinServletContext p_context, String p_location)
	{
		PrincipalArray l_result = new PrincipalArray();
		String[] l_scope = parseScope(p_scopeUrl);
		if (l_scope == null || l_scope.length > 1)
		{
			return l_result;
		}
		String l_location = (p_location == null || p_location.length() == 0) ? null : p_location;
		if (l_scope.length == 1)
		{
			if (l_location != null && !l_location.equals(l_scope[0]))
			{
				return l_result;
			}
			l_location = l_scope[0];
		}
		LocalUser[] l_users = getUsers(l_location);
		int l_found = 0;
		for (int i = 0; i < l_users.length; i++)
		{
			if (matches(l_users[i], p_properties, p_containsValues))
			{
				if (p_maxResults > 0 && l_found == p_maxResults)
				{
					l_result.setQueryStopped();
					break;
				}
				l_result.add(l_users[i]);
				l_found++;
			}
		}
		return l_result;
	}

	/** Internal (for LocalUser.removeContact): ends a private group; its links and access control entries grant nothing more. */
	public static void deletePrivateGroup(PrivateGroup p_group)
	{
		m_principals.remove(p_group.getPrincipalID());
		FileSystem.dropAccessControlEntries(p_group.getPrincipalID());
	}

	/** Drops every user, group and session. */
	public static void shutdown()
	{
		m_principals.clear();
		SessionManager.dropAll();
	}

	/** A new visitor for the private group, with the request's language. */
	static PrivateGroupUser createGuest(PrivateGroup p_group, HttpServletRequest p_req)
	{
		String l_language = (p_req.getLocale() == null) ? "en" : p_req.getLocale().getLanguage();
		PrivateGroupUser l_guest;
		synchronized (m_principals)
		{
			String l_id = "guest" + (++m_guestCount);
			l_guest = new PrivateGroupUser(l_id, l_id + "@GUEST", p_group.getDisplayName(), l_language, p_group.getPrincipalID());
			m_principals.put(l_guest.getPrincipalID(), l_guest);
		}
		return l_guest;
	}

	/** A random hex string of p_bytes random bytes. */
	static String newToken(int p_bytes)
	{
		byte[] l_bytes = new byte[p_bytes];
		m_random.nextBytes(l_bytes);
		StringBuffer l_token = new StringBuffer();
		for (int i = 0; i < l_bytes.length; i++)
		{
			l_token.append(Character.forDigit((l_bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(l_bytes[i] & 0xf, 16));
		}
		return l_token.toString();
	}

	private PrincipalManager()
	{
	}

	private static PrivateGroup findPrivateGroupByToken(String p_token, boolean p_isGroupKey)
	{
		if (p_token == null)
		{
			return null;
		}
		synchronized (m_principals)
		{
			for (Iterator l_it = m_principals.values().iterator(); l_it.hasNext();)
			{
				Object l_principal = l_it.next();
				if (l_principal instanceof LocalPrivateGroup)
				{
					LocalPrivateGroup l_group = (LocalPrivateGroup) l_principal;
					if (p_token.equals(p_isGroupKey ? l_group.getGroupKey() : l_group.getShortID()))
					{
						return l_group.isExpired() ? null : l_group;
					}
				}
			}
		}
		return null;
	}

	private static boolean isLocalUser(Object p_principal)
	{
		return (p_principal instanceof LocalUser) && !(p_principal instanceof PrivateGroupUser);
	}

	private static boolean sameLocation(LocalUser p_user, String p_location)
	{
		return p_location != null && p_location.equals(p_user.getLocation());
	}

	/** The registered users of the location (null: all), ordered by principal ID. */
	private static LocalUser[] getUsers(String p_location)
	{
		TreeMap l_users = new TreeMap();
		synchronized (m_principals)
		{
			for (Iterator l_it = m_principals.values().iterator(); l_it.hasNext();)
			{
				Object l_principal = l_it.next();
				if (isLocalUser(l_principal) && ((LocalUser) l_principal).isRegistered()
					&& (p_location == null || sameLocation((LocalUser) l_principal, p_location)))
				{
					l_users.put(((LocalUser) l_principal).getPrincipalID(), l_principal);
				}
			}
		}
		return (LocalUser[]) l_users.values().toArray(new LocalUser[l_users.size()]);
	}

	private static String[] getLocations()
	{
		VirtualServer[] l_servers = null;
		try
		{
			l_servers = VirtualServer.findVirtualServers();
		}
		catch (Exception l_e)
		{
			// no virtual server, no location
		}
		if (l_servers == null)
		{
			return new String[0];
		}
		String[] l_locations = new String[l_servers.length];
		for (int i = 0; i < l_servers.length; i++)
		{
			l_locations[i] = l_servers[i].getName();
		}
		return l_locations;
	}

	private static boolean isLocation(String p_name)
	{
		String[] l_locations = getLocations();
		for (int i = 0; i < l_locations.length; i++)
		{
			if (l_locations[i].equals(p_name))
			{
				return true;
			}
		}
		return false;
	}

	/** The segments of a scope such as "/", "/loc/" or "/loc/user"; null for null. */
	private static String[] parseScope(String p_url)
	{
		if (p_url == null)
		{
			return null;
		}
		Vector l_segments = new Vector();
		String[] l_parts = p_url.split("/");
		for (int i = 0; i < l_parts.length; i++)
		{
			if (l_parts[i].length() > 0)
			{
				l_segments.add(l_parts[i]);
			}
		}
		return (String[]) l_segments.toArray(new String[l_segments.size()]);
	}

	/** "scheme://host[:port]" of the context's request, followed by the principal URL prefix. */
	private static String getURLBase(BridelinServletContext p_context)
	{
		String l_prefix = Parameters.getPrincipalServletOutPrefix();
		HttpServletRequest l_req = (p_context == null) ? null : p_context.getHttpServletRequest();
		if (l_req == null)
		{
			return l_prefix;
		}
		int l_port = l_req.getServerPort();
		boolean l_defaultPort = l_port == -1 || (l_port == 80 && l_req.getScheme().equals("http"))
			|| (l_port == 443 && l_req.getScheme().equals("https"));
		return l_req.getScheme() + "://" + l_req.getServerName() + (l_defaultPort ? "" : ":" + l_port) + l_prefix;
	}

	private static URLMap newCollectionMap(String p_url, String p_displayName)
	{
		URLMap l_map = new URLMap(p_url);
		l_map.setProperty("DAV:", "resourcetype", "<D:collection/>");
		if (p_displayName != null)
		{
			l_map.setProperty("DAV:", "displayname", p_displayName);
		}
		return l_map;
	}

	private static URLMap newUserMap(String p_base, LocalUser p_user)
	{
		URLMap l_map = new URLMap(p_base + "/" + p_user.getLocation() + "/" + p_user.getID());
		l_map.setProperty("DAV:", "resourcetype", "");
		l_map.setProperty("DAV:", "displayname", p_user.getDisplayName());
		return l_map;
	}

	private static boolean matches(LocalUser p_user, PropertyName[] p_properties, String[] p_containsValues)
	{
		for (int i = 0; p_properties != null && i < p_properties.length; i++)
		{
			String l_contains = (p_containsValues == null || p_containsValues.length == 0) ? ""
				: p_containsValues[Math.min(i, p_containsValues.length - 1)];
			String l_value;
			if (p_properties[i].getName().equals("userid"))
			{
				l_value = p_user.getID();
			}
			else if (p_properties[i].getName().equals("email"))
			{
				l_value = p_user.getEmailAddress();
			}
			else
			{
				l_value = p_user.getDisplayName();
			}
			if (l_contains != null && l_value.toLowerCase().indexOf(l_contains.toLowerCase()) < 0)
			{
				return false;
			}
		}
		return true;
	}

	static final String USER_AUTH_SOURCE = "@LOCALDB";
	static final String GROUP_AUTH_SOURCE = "@PRIVATE";
	private static final int DEFAULT_DATE_FORMAT_CODE = 19;
	private static final String NAMESPACE = "http://www.bridelin.com/namespaces/StorageServer";
	private static final PropertyName[] m_searchableProperties = {
		new PropertyName("userid", NAMESPACE), new PropertyName("displayname", "DAV:"), new PropertyName("email", NAMESPACE) };
	private static final UserBase m_unauthenticated = new LocalUser("NO_USER", UNAUTHENTICATED_PRINCIPAL_ID, null, null, "",
		null, null, DEFAULT_DATE_FORMAT_CODE, null, "en", null, null, true);
	private static final Hashtable m_principals = new Hashtable();
	private static final SecureRandom m_random = new SecureRandom();
	private static int m_guestCount = 0;
}
