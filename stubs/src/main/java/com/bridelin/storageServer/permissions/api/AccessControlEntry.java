// Small in-memory replacement of the file server's core: one principal's rights on one entry.
package com.bridelin.storageServer.permissions.api;

import java.util.Map;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.SecurityContext;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemEntry;

public class AccessControlEntry
{
	// the store's rights layout: the four direct rights, the same shifted by 4 for what new
	// children inherit, and FIXED for an entry that cannot be removed
	static final int READ = 1;
	static final int WRITE = 2;
	static final int DELETE = 4;
	static final int PERMISSION = 8;
	static final int FIXED = 256;

	final FileSystemEntry m_entry;
	private final String m_principalID;
	private final Map m_table;
	private final int[] m_own;

	/**
	 * Internal (made by FileSystemEntry): p_table is the entry's stored list (principal ID to
	 * int[1] rights); p_rights holds the rights, and is stored in the list when they are set.
	 */
	public AccessControlEntry(FileSystemEntry p_entry, String p_principalID, Map p_table, int[] p_rights)
	{
		m_entry = p_entry;
		m_principalID = p_principalID;
		m_table = p_table;
		m_own = p_rights;
	}

	public String getPrincipalID()
	{
		return m_principalID;
	}

	public boolean isReadable()
	{
		return (rights() & READ) != 0;
	}

	public boolean isWriteable()
	{
		return (rights() & WRITE) != 0;
	}

	public boolean isDeleteable()
	{
		return (rights() & DELETE) != 0;
	}

	public boolean isPermissionable()
	{
		return (rights() & PERMISSION) != 0;
	}

	/**
	 * Sets the four direct rights; null leaves a right as it is.
	 */
	public void setAccessControlEntry(Boolean p_read, Boolean p_write, Boolean p_delete, Boolean p_permissions) throws BridelinException
	{
		checkPermissionable();
		store(apply(rights(), p_read, p_write, p_delete, p_permissions, 0));
	}

	/**
	 * false marks the entry as one that cannot be removed (the owner entry of a home folder);
	 * its rights stay as they are.
	 */
	public void setDeleteable(boolean p_removable) throws BridelinException
	{
		checkPermissionable();
		store(p_removable ? rights() & ~FIXED : rights() | FIXED);
	}

	int rights()
	{
		synchronized (m_table)
		{
			int[] l_stored = (int[]) m_table.get(m_principalID);
			return (l_stored != null ? l_stored : m_own)[0];
		}
	}

	static int apply(int p_rights, Boolean p_read, Boolean p_write, Boolean p_delete, Boolean p_permissions, int p_shift)
	{
		int l_rights = apply(p_rights, READ << p_shift, p_read);
		l_rights = apply(l_rights, WRITE << p_shift, p_write);
		l_rights = apply(l_rights, DELETE << p_shift, p_delete);
		return apply(l_rights, PERMISSION << p_shift, p_permissions);
	}

	private static int apply(int p_rights, int p_bit, Boolean p_value)
	{
		if (p_value == null)
			return p_rights;
		return p_value.booleanValue() ? p_rights | p_bit : p_rights & ~p_bit;
	}

	void checkPermissionable() throws BridelinException
	{
		Context l_context = m_entry.getContext();
		if (!l_context.isEntryPermissionable(m_entry))
			throw new EntryPermissionException(m_entry.getVirtualServer(), m_entry.getName(), l_context);
	}

	/**
	 * Stores the rights (and the entry itself, if it was not stored yet); a rollback restores them.
	 */
	void store(int p_rights)
	{
		final int[] l_stored;
		final int l_old;
		final boolean l_added;
		synchronized (m_table)
		{
			int[] l_current = (int[]) m_table.get(m_principalID);
			l_added = l_current == null;
			if (l_added)
			{
				l_current = m_own;
				m_table.put(m_principalID, l_current);
			}
			l_stored = l_current;
			l_old = l_stored[0];
			l_stored[0] = p_rights;
		}
		Context l_context = m_entry.getContext();
		if (l_context instanceof SecurityContext)
		{
			((SecurityContext) l_context).addUndo(new Runnable()
			{
				public void run()
				{
					synchronized (m_table)
					{
						l_stored[0] = l_old;
						if (l_added && m_table.get(m_principalID) == l_stored)
							m_table.remove(m_principalID);
					}
				}
			});
		}
	}
}
