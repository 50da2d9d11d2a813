// Small in-memory replacement of the file server's core: the name is not a legal entry name.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class InvalidEntryNameException extends FileSystemEntryException
{
	public InvalidEntryNameException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_vs, p_entryName, p_context);
	}
}
