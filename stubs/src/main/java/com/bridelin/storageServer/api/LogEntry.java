// Small in-memory replacement of the file server's core: one access-log record of a file (a value object).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

public class LogEntry
{
	private String m_principalID;
	private String m_action;
	private Timestamp m_time;
	private String m_ipAddress;
	private String m_extraInfo;
	private int m_version;

	LogEntry(String p_principalID, String p_action, Timestamp p_time, String p_ipAddress, String p_extraInfo, int p_version)
	{
		m_principalID = p_principalID;
		m_action = p_action;
		m_time = p_time;
		m_ipAddress = p_ipAddress;
		m_extraInfo = p_extraInfo;
		m_version = p_version;
	}

	public String getAccessingUserPrincipalID()
	{
		return m_principalID;
	}

	/**
	 * @return READ, WRITE, MOVE, COPY, DELETE, LOCK, UNLOCK, CHECKOUT, CHECKIN, UNCHECKOUT,
	 *         DELETEVERSION or COMMENT (the message key is "LOG_" + action)
	 */
	public String getAction()
	{
		return m_action;
	}

	public Timestamp getAccessTimestamp()
	{
		return m_time;
	}

	public String getAccessIPAddress()
	{
		return m_ipAddress;
	}

	public String getExtraInfo()
	{
		return m_extraInfo;
	}

	public int getEntryVersion()
	{
		return m_version;
	}
}
