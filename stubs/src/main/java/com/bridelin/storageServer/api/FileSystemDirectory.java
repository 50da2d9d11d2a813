// Small in-memory replacement of the file server's core: a folder (contents, quota, trash can setting, recursive permission changes).
package com.bridelin.storageServer.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public class FileSystemDirectory extends FileSystemEntry
{
	FileSystemDirectory(Node p_node, Context p_context)
	{
		super(p_node, p_context);
	}

	/**
	 * @return the trash can path set on this folder or the nearest folder above it, or null for none
	 */
	public String getTrashcanPath()
	{
		synchronized (FileSystem.LOCK)
		{
			String l_trashcan = m_node.getTrashcan();
			return l_trashcan.equals("") ? null : l_trashcan;
		}
	}

	public FileSystemEntry[] getDirectoryContents(boolean p_lock) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			Node[] l_children = (Node[]) m_node.m_children.values().toArray(new Node[0]);
			FileSystemEntry[] l_entries = new FileSystemEntry[l_children.length];
			for (int i = 0; i < l_children.length; i++)
				l_entries[i] = wrap(l_children[i], m_context);
			return l_entries;
		}
	}

	public FileSystemEntry[] getReadableDirectoryContents(boolean p_lock) throws BridelinException
	{
		FileSystemEntry[] l_children = getDirectoryContents(p_lock);
		List l_readable = new ArrayList();
		for (int i = 0; i < l_children.length; i++)
		{
			if (m_context.isEntryReadable(l_children[i]))
				l_readable.add(l_children[i]);
		}
		return (FileSystemEntry[]) l_readable.toArray(new FileSystemEntry[0]);
	}

	/**
	 * @return the readable files and folders at every depth below this folder
	 */
	public FileSystemEntry[] getFindableEntries() throws BridelinException
	{
		List l_found = new ArrayList();
		collectFindable(this, l_found);
		return (FileSystemEntry[]) l_found.toArray(new FileSystemEntry[0]);
	}

	private void collectFindable(FileSystemDirectory p_dir, List p_found) throws BridelinException
	{
		FileSystemEntry[] l_children = p_dir.getDirectoryContents(false);
		for (int i = 0; i < l_children.length; i++)
		{
			if (m_context.isEntryReadable(l_children[i]))
				p_found.add(l_children[i]);
			if (l_children[i] instanceof FileSystemDirectory)
				collectFindable((FileSystemDirectory) l_children[i], p_found);
		}
	}

	// ---- quota ----

	/**
	 * @param p_bytes the quota, -1 for none; the owner may set it unless the folder is quota-protected
	 */
	public void setQuota(long p_bytes) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!FileSystem.isAdmin(m_context) && (m_node.m_quotaProtected || !m_context.isEntryOwner(this)))
				throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
			final long l_old = m_node.m_quota;
			m_node.m_quota = p_bytes < 0 ? -1 : p_bytes;
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_quota = l_old;
				}
			});
		}
	}

	/**
	 * @return whether this folder or a folder above it has a quota
	 */
	public boolean isQuotaLimited()
	{
		synchronized (FileSystem.LOCK)
		{
			for (Node l_node = m_node; l_node != null; l_node = l_node.m_parent)
			{
				if (l_node.m_quota >= 0)
					return true;
			}
			return false;
		}
	}

	/**
	 * @return the bytes that may still be added here under every quota that applies
	 */
	public long getAvailableDirectoryQuota()
	{
		synchronized (FileSystem.LOCK)
		{
			long l_available = Long.MAX_VALUE;
			for (Node l_node = m_node; l_node != null; l_node = l_node.m_parent)
			{
				if (l_node.m_quota >= 0)
					l_available = Math.min(l_available, Math.max(0, l_node.m_quota - l_node.size()));
			}
			return l_available;
		}
	}

	public boolean isDirectoryQuotaProtected()
	{
		return m_node.m_quotaProtected;
	}

	public long getDirectoryQuota()
	{
		return m_node.m_quota;
	}

	public void changeQuotaProtectedFlag(boolean p_protected) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!FileSystem.isAdmin(m_context))
				throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
			final boolean l_old = m_node.m_quotaProtected;
			m_node.m_quotaProtected = p_protected;
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_quotaProtected = l_old;
				}
			});
		}
	}

	/**
	 * Sets the trash can for this folder's subtree; delete makes the folder when it is missing.
	 */
	public void changeTrashcan(String p_path) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryPermissionable(this))
				throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
			final String l_old = m_node.m_trashcan;
			m_node.m_trashcan = p_path == null ? null : FileSystem.normalize(p_path);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_trashcan = l_old;
				}
			});
		}
	}

	// ---- recursive permission changes ----

	/**
	 * Gives every entry below this folder the access control list it would inherit from this
	 * folder's list.
	 *
	 * @return the entries whose permissions the context may not change
	 */
	public FileSystemEntry[] recursivePermissionsOverwrite() throws BridelinException
	{
		List l_failed = new ArrayList();
		overwriteBelow(this, l_failed);
		return (FileSystemEntry[]) l_failed.toArray(new FileSystemEntry[0]);
	}

	private void overwriteBelow(FileSystemDirectory p_dir, List p_failed) throws BridelinException
	{
		FileSystemEntry[] l_children = p_dir.getDirectoryContents(false);
		for (int i = 0; i < l_children.length; i++)
		{
			if (!m_context.isEntryPermissionable(l_children[i]))
				p_failed.add(l_children[i]);
			else
			{
				final Node l_child = l_children[i].m_node;
				synchronized (l_child.m_aces)
				{
					final LinkedHashMap l_before = new LinkedHashMap(l_child.m_aces);
					l_child.m_aces.clear();
					synchronized (p_dir.m_node.m_aces)
					{
						FileSystem.inheritAces(l_child, p_dir.m_node);
					}
					FileSystem.undo(m_context, new Runnable()
					{
						public void run()
						{
							synchronized (l_child.m_aces)
							{
								l_child.m_aces.clear();
								l_child.m_aces.putAll(l_before);
							}
						}
					});
				}
			}
			if (l_children[i] instanceof FileSystemDirectory)
				overwriteBelow((FileSystemDirectory) l_children[i], p_failed);
		}
	}

	/**
	 * Removes the principal's entry here and on every entry below (where the context may).
	 */
	public void deleteAccessControlEntryRecursive(String p_principalID) throws BridelinException
	{
		deleteAccessControlEntry(p_principalID);
		FileSystemEntry[] l_found = getFindableEntries();
		for (int i = 0; i < l_found.length; i++)
		{
			try
			{
				l_found[i].deleteAccessControlEntry(p_principalID);
			}
			catch (EntryPermissionDeniedException l_epde)
			{
				// an entry the context may not change keeps its entry
			}
		}
	}
}
