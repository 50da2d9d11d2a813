// Small in-memory replacement of the file server's core: an entry of that name exists already.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class DuplicateEntryException extends FileSystemEntryException
{
	public DuplicateEntryException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
