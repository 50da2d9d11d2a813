// Small in-memory replacement of the file server's core: the permission-check strategy a Context uses for entries.
package com.bridelin.storageServer.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

public interface FileSystemSecurityManager2
{
	// the rights asked for by isAllowed
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int DELETE = 3;
	public static final int PERMISSION = 4;
	public static final int OWNER = 5;

	/**
	 * Internal: whether the context's user has the right (READ ... OWNER) on the entry.
	 */
	public boolean isAllowed(Context p_context, FileSystemEntry p_entry, int p_right) throws BridelinException;
}
