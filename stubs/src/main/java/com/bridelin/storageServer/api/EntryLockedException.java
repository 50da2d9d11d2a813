// Small in-memory replacement of the file server's core: another principal's lock keeps the entry from changing.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class EntryLockedException extends FileSystemEntryException
{
	public EntryLockedException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
