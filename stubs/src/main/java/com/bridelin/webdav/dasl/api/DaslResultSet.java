// Small in-memory replacement of the file server's core: the entries a search found, read with a cursor.
package com.bridelin.webdav.dasl.api;

import java.util.List;

import com.bridelin.storageServer.api.FileSystemEntry;

public class DaslResultSet
{
	private List m_entries;
	private boolean m_stopped;
	private int m_position = -1;

	DaslResultSet(List p_entries, boolean p_stopped)
	{
		m_entries = p_entries;
		m_stopped = p_stopped;
	}

	/**
	 * Moves to the next entry; false when there is none.
	 */
	public boolean nextEntry()
	{
		if (m_position < m_entries.size())
			m_position++;
		return m_position < m_entries.size();
	}

	public FileSystemEntry getCurrentEntry()
	{
		return m_position >= 0 && m_position < m_entries.size() ? (FileSystemEntry) m_entries.get(m_position) : null;
	}

	/**
	 * @return true when the result was cut off at the maximum number of results
	 */
	public boolean wasQueryStopped()
	{
		return m_stopped;
	}
}
