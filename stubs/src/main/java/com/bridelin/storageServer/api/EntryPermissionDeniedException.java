// Small in-memory replacement of the file server's core: the context may not do this to the entry.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class EntryPermissionDeniedException extends FileSystemEntryException
{
	public EntryPermissionDeniedException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
