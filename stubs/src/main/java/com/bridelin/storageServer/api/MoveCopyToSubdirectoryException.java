// Small in-memory replacement of the file server's core: a folder cannot be moved or copied into itself.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class MoveCopyToSubdirectoryException extends FileSystemEntryException
{
	public MoveCopyToSubdirectoryException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
