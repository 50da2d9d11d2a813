// Small in-memory replacement of the file server's core: the parent folder does not exist.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class NoSuchParentDirectoryException extends FileSystemEntryException
{
	public NoSuchParentDirectoryException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
