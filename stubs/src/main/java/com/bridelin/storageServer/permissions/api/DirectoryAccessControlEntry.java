// Small in-memory replacement of the file server's core: one principal's rights on a folder, with the rights its new children inherit.
package com.bridelin.storageServer.permissions.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

public class DirectoryAccessControlEntry extends AccessControlEntry
{
	/**
	 * Internal (made by FileSystemEntry for folders), see AccessControlEntry.
	 */
	public DirectoryAccessControlEntry(FileSystemEntry p_entry, String p_principalID, Map p_table, int[] p_rights)
	{
		super(p_entry, p_principalID, p_table, p_rights);
	}

	public boolean isChildInheritReadable()
	{
		return (rights() & (READ << 4)) != 0;
	}

	public boolean isChildInheritWriteable()
	{
		return (rights() & (WRITE << 4)) != 0;
	}

	public boolean isChildInheritDeleteable()
	{
		return (rights() & (DELETE << 4)) != 0;
	}

	public boolean isChildInheritPermissionable()
	{
		return (rights() & (PERMISSION << 4)) != 0;
	}

	/**
	 * Sets the direct and the inherited rights (null leaves a right as it is). With p_recurse the
	 * inherited rights are merged into the principal's entry on every entry below.
	 *
	 * @return the entries below whose permissions the context may not change
	 */
	public FileSystemEntry[] setAccessControlEntry(boolean p_recurse, Boolean p_read, Boolean p_write, Boolean p_delete, Boolean p_permissions,
		Boolean p_readInherit, Boolean p_writeInherit, Boolean p_deleteInherit, Boolean p_permissionsInherit) throws BridelinException
	{
		checkPermissionable();
		int l_rights = apply(rights(), p_read, p_write, p_delete, p_permissions, 0);
		store(apply(l_rights, p_readInherit, p_writeInherit, p_deleteInherit, p_permissionsInherit, 4));
		List l_failed = new ArrayList();
		if (p_recurse)
			mergeBelow((FileSystemDirectory) m_entry, p_readInherit, p_writeInherit, p_deleteInherit, p_permissionsInherit, l_failed);
		return (FileSystemEntry[]) l_failed.toArray(new FileSystemEntry[0]);
	}

	private void mergeBelow(FileSystemDirectory p_dir, Boolean p_read, Boolean p_write, Boolean p_delete, Boolean p_permissions, List p_failed) throws BridelinException
	{
		FileSystemEntry[] l_children = p_dir.getDirectoryContents(false);
		for (int i = 0; i < l_children.length; i++)
		{
			if (!m_entry.getContext().isEntryPermissionable(l_children[i]))
				p_failed.add(l_children[i]);
			else
			{
				AccessControlEntry l_ace = l_children[i].getAccessControlEntry(getPrincipalID());
				int l_rights = apply(l_ace.rights(), p_read, p_write, p_delete, p_permissions, 0);
				if (l_ace instanceof DirectoryAccessControlEntry)
					l_rights = apply(l_rights, p_read, p_write, p_delete, p_permissions, 4);
				l_ace.store(l_rights);
			}
			if (l_children[i] instanceof FileSystemDirectory)
				mergeBelow((FileSystemDirectory) l_children[i], p_read, p_write, p_delete, p_permissions, p_failed);
		}
	}
}
