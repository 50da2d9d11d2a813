// Small in-memory replacement of the file server's core: the context may not delete the entry.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class EntryDeleteException extends EntryPermissionDeniedException
{
	public EntryDeleteException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
