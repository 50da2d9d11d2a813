// Small in-memory replacement of the file server's core: the change would go over a folder's quota.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class QuotaExceededException extends FileSystemEntryException
{
	public QuotaExceededException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
