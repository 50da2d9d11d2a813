// Small in-memory replacement of the file server's core: a file (content, content type, versions, check-out, access log).
package com.bridelin.storageServer.api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public class FileSystemFile extends FileSystemEntry
{
	// the version the next version operation acts on
	private int m_versionTarget = -1;

	FileSystemFile(Node p_node, Context p_context)
	{
		super(p_node, p_context);
	}

	/**
	 * Writes p_length bytes of the current content from p_offset on to p_out (which stays open).
	 *
	 * @param p_log record the read in the access log (once, for the slice at offset 0)
	 * @param p_countBandwidth count the bytes against the top-level folder's bandwidth
	 * @param p_unused no visible meaning
	 * @return the number of bytes written
	 */
	public long getFileContent(OutputStream p_out, long p_offset, long p_length, boolean p_log, boolean p_countBandwidth, boolean p_unused) throws BridelinException
	{
		byte[] l_content;
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryReadable(this))
				throw new EntryReadException(m_node.m_vs, getName(), m_context);
			l_content = m_node.current().m_content;
			if (p_log && p_offset == 0)
				FileSystem.log(m_node, "READ", null, m_context);
		}
		int l_start = (int) Math.max(0, Math.min(p_offset, l_content.length));
		int l_length = (int) Math.max(0, Math.min(p_length, l_content.length - l_start));
		try
		{
			p_out.write(l_content, l_start, l_length);
		}
		catch (IOException l_ioe)
		{
			throw new StorageServerIOException("writing the content failed", l_ioe, m_context);
		}
		if (p_countBandwidth)
		{
			synchronized (FileSystem.LOCK)
			{
				FileSystem.countBandwidth(m_node, l_length, false, m_context);
			}
		}
		return l_length;
	}

	public String getFileMimeType() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.current().m_contentType;
		}
	}

	public void setFileContentType(String p_contentType) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			checkUnlocked(false);
			Node.Version l_current = m_node.current();
			FileSystem.saveFileState(m_node, m_context);
			m_node.m_versions.set(m_node.m_versions.size() - 1, new Node.Version(l_current.m_id, l_current.m_content, p_contentType, l_current.m_time, l_current.m_by));
		}
	}

	// ---- flags ----

	public boolean isRevisionable()
	{
		return m_node.m_revisionable;
	}

	public void setFileRevisionable(boolean p_revisionable) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			final boolean l_old = m_node.m_revisionable;
			m_node.m_revisionable = p_revisionable;
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_revisionable = l_old;
				}
			});
		}
	}

	public boolean isLogging()
	{
		return m_node.m_logging;
	}

	public void setFileLogging(boolean p_logging) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryOwner(this) && !m_context.isEntryPermissionable(this))
				checkWrite();
			final boolean l_old = m_node.m_logging;
			m_node.m_logging = p_logging;
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_logging = l_old;
				}
			});
		}
	}

	// ---- versions ----

	public int[] getFileVersionIDs()
	{
		synchronized (FileSystem.LOCK)
		{
			int[] l_ids = new int[m_node.m_versions.size()];
			for (int i = 0; i < l_ids.length; i++)
				l_ids[i] = ((Node.Version) m_node.m_versions.get(i)).m_id;
			return l_ids;
		}
	}

	public void setFileVersionTarget(int p_versionID)
	{
		m_versionTarget = p_versionID;
	}

	/**
	 * Deletes the version chosen with setFileVersionTarget; the last remaining version stays.
	 */
	public void deleteFileVersion() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			checkUnlocked(false);
			for (int i = 0; i < m_node.m_versions.size(); i++)
			{
				if (((Node.Version) m_node.m_versions.get(i)).m_id == m_versionTarget)
				{
					if (m_node.m_versions.size() == 1 || (m_node.m_checkedOut && i == m_node.m_versions.size() - 1))
						throw new EntryConditionsException(m_node.m_vs, getName(), m_context);
					FileSystem.saveFileState(m_node, m_context);
					m_node.m_versions = new ArrayList(m_node.m_versions);
					m_node.m_versions.remove(i);
					FileSystem.log(m_node, "DELETEVERSION", Integer.toString(m_versionTarget), m_context);
					return;
				}
			}
			throw new StorageServerException("no version " + m_versionTarget + " of " + getName(), m_context);
		}
	}

	// ---- check-out in place ----

	public boolean isCheckedOut()
	{
		return m_node.m_checkedOut;
	}

	public boolean isCheckedOutInPlace()
	{
		return m_node.m_checkedOut;
	}

	/**
	 * Starts a check-out: changes until the check-in replace the working content, and unCheckOut drops them.
	 */
	public void doCheckOutInPlace() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			checkUnlocked(false);
			if (m_node.m_checkedOut)
				throw new EntryConditionsException(m_node.m_vs, getName(), m_context);
			FileSystem.saveFileState(m_node, m_context);
			m_node.m_checkedOut = true;
			m_node.m_checkoutBase = m_node.current();
			FileSystem.log(m_node, "CHECKOUT", null, m_context);
		}
	}

	/**
	 * Ends the check-out and keeps the changes, as a new version when versioning is on.
	 */
	public void doCheckInInPlace() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			checkUnlocked(false);
			if (!m_node.m_checkedOut)
				throw new EntryConditionsException(m_node.m_vs, getName(), m_context);
			FileSystem.saveFileState(m_node, m_context);
			Node.Version l_working = m_node.current();
			Node.Version l_base = m_node.m_checkoutBase;
			if (m_node.m_revisionable && l_working != l_base)
			{
				m_node.m_versions = new ArrayList(m_node.m_versions);
				m_node.m_versions.set(m_node.m_versions.size() - 1, l_base);
				m_node.m_versions.add(new Node.Version(m_node.m_nextVersion++, l_working.m_content, l_working.m_contentType, l_working.m_time, l_working.m_by));
			}
			m_node.m_checkedOut = false;
			m_node.m_checkoutBase = null;
			FileSystem.log(m_node, "CHECKIN", null, m_context);
		}
	}

	/**
	 * Ends the check-out and drops the changes made since it began.
	 */
	public void unCheckOut() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			checkUnlocked(false);
			if (!m_node.m_checkedOut)
				throw new EntryConditionsException(m_node.m_vs, getName(), m_context);
			FileSystem.saveFileState(m_node, m_context);
			m_node.m_versions = new ArrayList(m_node.m_versions);
			m_node.m_versions.set(m_node.m_versions.size() - 1, m_node.m_checkoutBase);
			m_node.m_lastUpdated = m_node.m_checkoutBase.m_time;
			m_node.m_lastUpdatedBy = m_node.m_checkoutBase.m_by;
			m_node.m_checkedOut = false;
			m_node.m_checkoutBase = null;
			FileSystem.log(m_node, "UNCHECKOUT", null, m_context);
		}
	}

	// ---- access log ----

	public LogEntry[] getAccessLogs()
	{
		synchronized (FileSystem.LOCK)
		{
			return (LogEntry[]) m_node.m_log.toArray(new LogEntry[0]);
		}
	}

	public void deleteFileAccessLogEntries() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryOwner(this) && !m_context.isEntryPermissionable(this))
				throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
			final ArrayList l_old = m_node.m_log;
			m_node.m_log = new ArrayList();
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_log = l_old;
				}
			});
		}
	}
}
