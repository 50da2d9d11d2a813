// Small in-memory replacement of the file server's core: a store failure about one named entry.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

public class FileSystemEntryException extends StorageServerException
{
	private String m_entryName;

	public FileSystemEntryException(VirtualServer p_vs, String p_entryName, Context p_context)
	{
		super(p_entryName, p_context);
		m_entryName = p_entryName;
	}

	public String getEntryName()
	{
		return m_entryName;
	}
}
