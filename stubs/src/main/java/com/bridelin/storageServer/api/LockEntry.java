// Small in-memory replacement of the file server's core: one lock on an entry (a value object).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

public class LockEntry
{
	private String m_id;
	private String m_owner;
	private int m_type;
	private int m_depth;
	private Timestamp m_expiration;
	private String m_webdavOwner;

	LockEntry(String p_id, String p_owner, int p_type, int p_depth, Timestamp p_expiration, String p_webdavOwner)
	{
		m_id = p_id;
		m_owner = p_owner;
		m_type = p_type;
		m_depth = p_depth;
		m_expiration = p_expiration;
		m_webdavOwner = p_webdavOwner;
	}

	public String getID()
	{
		return m_id;
	}

	public String getLockOwnerPrincipalID()
	{
		return m_owner;
	}

	/**
	 * @return 1 exclusive, 2 shared
	 */
	public int getType()
	{
		return m_type;
	}

	public String getWebdavLockOwner()
	{
		return m_webdavOwner;
	}

	public Timestamp getExpirationDate()
	{
		return m_expiration;
	}

	int getDepth()
	{
		return m_depth;
	}
}
