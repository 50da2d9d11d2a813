// Small in-memory replacement of the file server's core: a principal's subscription to the events of an entry.
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

import com.bridelin.common.api.BridelinException;

public class Subscription
{
	public static final Timestamp DOES_NOT_EXPIRE = null;

	private static int m_next = 1;

	private int m_id;
	private String m_principalID;
	private int m_type;
	private int m_frequency;
	private Timestamp m_expiration;
	private FileSystemEntry m_entry; // the entry it was read through; null for the stored record

	Subscription(String p_principalID, int p_type, int p_frequency, Timestamp p_expiration)
	{
		synchronized (Subscription.class)
		{
			m_id = m_next++;
		}
		m_principalID = p_principalID;
		m_type = p_type;
		m_frequency = p_frequency;
		m_expiration = p_expiration;
	}

	Subscription view(FileSystemEntry p_entry)
	{
		Subscription l_view = new Subscription(m_principalID, m_type, m_frequency, m_expiration);
		l_view.m_id = m_id;
		l_view.m_entry = p_entry;
		return l_view;
	}

	boolean isLive()
	{
		return m_expiration == null || m_expiration.getTime() > System.currentTimeMillis();
	}

	public int getID()
	{
		return m_id;
	}

	String getPrincipalID()
	{
		return m_principalID;
	}

	/**
	 * @return 1 upload/move/delete, 2 comment, 3 copy/download
	 */
	public int getType()
	{
		return m_type;
	}

	/**
	 * @return the path of the subscribed entry (for the listing's unsubscribe links)
	 */
	public String getEntryName()
	{
		return m_entry.getName();
	}

	public void delete() throws BridelinException
	{
		m_entry.deleteSubscription(m_id, m_principalID);
	}
}
