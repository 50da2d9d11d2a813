// Small in-memory replacement of the file server's core: a file ticket, a password-less link that grants read (or read and write) access to an entry and what lies below it.
package com.bridelin.storageServer.permissions.api;

import java.sql.Timestamp;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

public class Ticket
{
	private FileSystemEntry m_entry;
	private String m_id;
	private boolean m_write;
	private Timestamp m_expiration;

	/**
	 * Internal (made by FileSystemEntry).
	 */
	public Ticket(FileSystemEntry p_entry, String p_ticketID, boolean p_write, Timestamp p_expiration)
	{
		m_entry = p_entry;
		m_id = p_ticketID;
		m_write = p_write;
		m_expiration = p_expiration;
	}

	public String getTicketID()
	{
		return m_id;
	}

	public boolean isWriteTicket()
	{
		return m_write;
	}

	/**
	 * Internal: the end of the ticket's validity, or null for never.
	 */
	public Timestamp getExpiration()
	{
		return m_expiration;
	}

	public void delete() throws BridelinException
	{
		m_entry.removeTicket(m_id);
	}
}
