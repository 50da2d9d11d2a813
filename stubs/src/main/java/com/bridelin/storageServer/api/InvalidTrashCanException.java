// Small in-memory replacement of the file server's core: the governing trash can path names no usable folder.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class InvalidTrashCanException extends FileSystemEntryException
{
	public InvalidTrashCanException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
