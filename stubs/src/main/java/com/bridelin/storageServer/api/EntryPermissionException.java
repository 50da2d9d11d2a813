// Small in-memory replacement of the file server's core: the context may not change the entry's permissions.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class EntryPermissionException extends EntryPermissionDeniedException
{
	public EntryPermissionException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
