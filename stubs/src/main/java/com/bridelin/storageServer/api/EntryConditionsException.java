// Small in-memory replacement of the file server's core: the entry is not in a state that allows the change (e.g. checked out).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class EntryConditionsException extends FileSystemEntryException
{
	public EntryConditionsException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
