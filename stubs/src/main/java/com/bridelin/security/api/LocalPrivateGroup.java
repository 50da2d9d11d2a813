// Small in-memory replacement of the file server's core: a private group kept in memory by the user model.
package com.bridelin.security.api;

import com.bridelin.storageServer.api.Parameters;

import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * A private group: owner, name, members, optional password (kept encrypted), optional expiration,
 * and the two link tokens.
 */
class LocalPrivateGroup implements PrivateGroup
{
	LocalPrivateGroup(String p_ownerID, String p_name, String p_shortID, String p_groupKey, Timestamp p_expiration)
	{
		m_ownerID = p_ownerID;
		m_name = p_name;
		m_shortID = p_shortID;
		m_groupKey = p_groupKey;
		m_expiration = p_expiration;
	}

	public String getPrincipalID()
	{
		return m_shortID + PrincipalManager.GROUP_AUTH_SOURCE;
	}

	public String getID()
	{
		return m_name;
	}

	public String getDisplayName()
	{
		return m_name;
	}

	public String getTranslatedDisplayName(String p_languageCode)
	{
		return m_name;
	}

	public String getOwnerID()
	{
		return m_ownerID;
	}

	public String getShortID()
	{
		return m_shortID;
	}

	public String getGroupKey()
	{
		return m_groupKey;
	}

	public synchronized boolean validatePassword(String p_password)
	{
		if (m_password == null)
		{
			return true;
		}
		return p_password != null && MessageDigest.isEqual(m_password, encrypt(p_password));
	}

	public synchronized void setPassword(String p_password)
	{
		m_password = (p_password == null) ? null : encrypt(p_password);
	}

	public synchronized boolean isPasswordSet()
	{
		return m_password != null;
	}

	public void addMember(UserBase p_user) throws DuplicatePrincipalException
	{
		synchronized (m_memberIDs)
		{
			if (m_memberIDs.contains(p_user.getPrincipalID()))
			{
				throw new DuplicatePrincipalException("PrivateGroup: " + p_user.getPrincipalID() + " is already a member of " + getPrincipalID());
			}
			m_memberIDs.add(p_user.getPrincipalID());
		}
	}

	public void removeMember(String p_principalID)
	{
		m_memberIDs.remove(p_principalID);
	}

	public Principal[] getMembers()
	{
		Vector l_members = new Vector();
		synchronized (m_memberIDs)
		{
			for (int i = 0; i < m_memberIDs.size(); i++)
			{
				Principal l_member = PrincipalManager.findPrincipal((String) m_memberIDs.get(i));
				if (l_member != null)
				{
					l_members.add(l_member);
				}
			}
		}
		return (Principal[]) l_members.toArray(new Principal[l_members.size()]);
	}

	public synchronized void setExpiration(Timestamp p_expiration)
	{
		m_expiration = p_expiration;
	}

	public synchronized Timestamp getExpiration()
	{
		return m_expiration;
	}

	boolean isMember(String p_principalID)
	{
		return m_memberIDs.contains(p_principalID);
	}

	synchronized boolean isExpired()
	{
		return m_expiration != null && m_expiration.getTime() <= System.currentTimeMillis();
	}

	public boolean equals(Object p_other)
	{
		return (p_other instanceof Principal) && getPrincipalID().equals(((Principal) p_other).getPrincipalID());
	}

	public int hashCode()
	{
		return getPrincipalID().hashCode();
	}

	public String toString()
	{
		return getPrincipalID();
	}

	private static byte[] encrypt(String p_password)
	{
		try
		{
			return Parameters.getEncryptionRoutine().encrypt(p_password.getBytes("UTF-8"));
		}
		catch (java.io.UnsupportedEncodingException l_e)
		{
			throw new IllegalStateException("PrivateGroup: UTF-8 is not supported");
		}
	}

	private String m_ownerID;
	private String m_name;
	private String m_shortID;
	private String m_groupKey;
	private Timestamp m_expiration;
	private byte[] m_password = null;
	private Vector m_memberIDs = new Vector();
}
