// Small in-memory replacement of the file server's core: the permission-check strategy that allows everything (admin work).
package com.bridelin.storageServer.security.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

public class FileSystemAdminSecurityManager implements FileSystemSecurityManager2
{
	private static final FileSystemAdminSecurityManager m_instance = new FileSystemAdminSecurityManager();

	public FileSystemAdminSecurityManager()
	{
	}

	public static FileSystemAdminSecurityManager getInstance()
	{
		return m_instance;
	}

	public boolean isAllowed(Context p_context, FileSystemEntry p_entry, int p_right)
	{
		return true;
	}
}
