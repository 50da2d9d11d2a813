// Small in-memory replacement of the file server's core: a user account kept in memory by the user model.
package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrivateGroup;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;

import java.text.DateFormat;
import java.util.Vector;

/**
 * A user of the in-memory user model. A guest (the unauthenticated principal, or a visitor who
 * came through an invitation link) has the home directory for unauthenticated users and cannot
 * change its account or contacts.
 */
public class LocalUser implements UserBase
{
	public LocalUser(String p_id, String p_principalID, String p_location, byte[] p_authenticator,
		String p_displayName, String p_homeDirectoryName, VirtualServer p_homeDirectoryVirtualServer,
		int p_dateFormatCode, String p_timezoneCode, String p_languageCode, String p_email,
		String p_registerUserToken, boolean p_guest)
	{
		m_id = p_id;
		m_principalID = p_principalID;
		m_location = p_location;
		m_authenticator = p_authenticator;
		m_displayName = (p_displayName == null) ? "" : p_displayName;
		m_homeDirectoryName = p_homeDirectoryName;
		m_homeDirectoryVirtualServer = p_homeDirectoryVirtualServer;
		m_dateFormatCode = p_dateFormatCode;
		m_timezoneCode = p_timezoneCode;
		m_languageCode = p_languageCode;
		m_email = (p_email == null) ? "" : p_email;
		m_registerUserToken = p_registerUserToken;
		m_guest = p_guest;
	}

	public String getPrincipalID()
	{
		return m_principalID;
	}

	public String getID()
	{
		return m_id;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public String getTranslatedDisplayName(String p_languageCode)
	{
		return getDisplayName();
	}

	public FileSystemDirectory getHomeDirectory(Context p_context) throws BridelinException
	{
		String l_name = getHomeDirectoryName();
		VirtualServer l_virtualServer = getHomeDirectoryVirtualServer();
		if (l_name == null || l_name.length() == 0 || l_virtualServer == null)
		{
			return null;
		}
		FileSystemEntry l_entry = FileSystem.findEntry(l_virtualServer, l_name, false, p_context);
		return (l_entry instanceof FileSystemDirectory) ? (FileSystemDirectory) l_entry : null;
	}

	public String getHomeDirectoryName()
	{
		return m_guest ? Parameters.getHomeDirForUnauthUsers() : m_homeDirectoryName;
	}

	public VirtualServer getHomeDirectoryVirtualServer()
	{
		return m_guest ? VirtualServer.getDefaultVirtualServer() : m_homeDirectoryVirtualServer;
	}

	public String getLanguageCode() throws BridelinException
	{
		return m_languageCode;
	}

	public String getTimezoneCode()
	{
		return (m_timezoneCode == null) ? Parameters.getDefaultTimezone() : m_timezoneCode;
	}

	public DateFormat getDateFormat()
	{
		return new DateFormatCode(m_dateFormatCode).getDateFormat(m_languageCode, getTimezoneCode());
	}

	public int getDateFormatCode()
	{
		return m_dateFormatCode;
	}

	public boolean isRegistered()
	{
		return m_registerUserToken == null && !m_guest;
	}

	public String getRegisterUserToken()
	{
		return m_registerUserToken;
	}

	/** Registers the user if the token is the user's registration token. */
	public synchronized boolean register(String p_token)
	{
		if (m_registerUserToken == null || !m_registerUserToken.equals(p_token))
		{
			return false;
		}
		m_registerUserToken = null;
		return true;
	}

	public byte[] getAuthenticator()
	{
		return m_authenticator;
	}

	public void setAuthenticator(byte[] p_authenticator) throws BridelinException
	{
		checkChangeable();
		m_authenticator = p_authenticator;
	}

	public void setDisplayName(String p_displayName) throws BridelinException
	{
		checkChangeable();
		m_displayName = (p_displayName == null) ? "" : p_displayName;
	}

	public void setUserLanguageCode(String p_languageCode, Context p_context) throws BridelinException
	{
		checkChangeable();
		m_languageCode = p_languageCode;
	}

	public void setUserTimezoneCode(String p_timezoneCode, Context p_context) throws BridelinException
	{
		checkChangeable();
		if (p_timezoneCode != null && p_timezoneCode.length() > 0)
		{
			m_timezoneCode = p_timezoneCode;
		}
	}

	public void setUserDateTimeFormat(int p_dateFormatCode) throws BridelinException
	{
		checkChangeable();
		if (p_dateFormatCode < 0 || p_dateFormatCode > 19)
		{
			throw new WFSSecurityException("LocalUser: invalid date format code " + p_dateFormatCode);
		}
		m_dateFormatCode = p_dateFormatCode;
	}

	public void setEmailAddress(String p_email) throws BridelinException
	{
		checkChangeable();
		m_email = (p_email == null) ? "" : p_email;
	}

	/** The user's email address; "" if none. */
	public String getEmailAddress()
	{
		return m_email;
	}

	public Principal[] getContactList()
	{
		Vector l_contacts = new Vector();
		synchronized (m_contactIDs)
		{
			for (int i = 0; i < m_contactIDs.size(); i++)
			{
				Principal l_contact = PrincipalManager.findPrincipal((String) m_contactIDs.get(i));
				if (l_contact != null)
				{
					l_contacts.add(l_contact);
				}
			}
		}
		return (Principal[]) l_contacts.toArray(new Principal[l_contacts.size()]);
	}

	public void addContact(Principal p_contact) throws BridelinException
	{
		checkChangeable();
		synchronized (m_contactIDs)
		{
			if (m_contactIDs.contains(p_contact.getPrincipalID()))
			{
				throw new DuplicatePrincipalException("LocalUser: " + p_contact.getPrincipalID() + " is already a contact of " + m_principalID);
			}
			m_contactIDs.add(p_contact.getPrincipalID());
		}
	}

	public void removeContact(Principal p_contact) throws BridelinException
	{
		checkChangeable();
		m_contactIDs.remove(p_contact.getPrincipalID());
		if (p_contact instanceof PrivateGroup && m_principalID.equals(((PrivateGroup) p_contact).getOwnerID()))
		{
			// a private group lives in its owner's contact list (list or ticket): removing it there ends it
			PrincipalManager.deletePrivateGroup((PrivateGroup) p_contact);
		}
	}

	public String getLocation()
	{
		return m_location;
	}

	public boolean equals(Object p_other)
	{
		return (p_other instanceof Principal) && m_principalID.equals(((Principal) p_other).getPrincipalID());
	}

	public int hashCode()
	{
		return m_principalID.hashCode();
	}

	public String toString()
	{
		return m_principalID;
	}

	private void checkChangeable() throws WFSSecurityException
	{
		if (m_guest)
		{
			throw new WFSSecurityException("LocalUser: the account of " + m_principalID + " cannot be changed");
		}
	}

	private String m_id;
	private String m_principalID;
	private String m_location;
	private byte[] m_authenticator;
	private String m_displayName;
	private String m_homeDirectoryName;
	private VirtualServer m_homeDirectoryVirtualServer;
	private int m_dateFormatCode;
	private String m_timezoneCode;
	private String m_languageCode;
	private String m_email;
	private String m_registerUserToken;
	private boolean m_guest;
	private Vector m_contactIDs = new Vector();
}
