// Small in-memory replacement of the file server's core: reading or writing content failed (the client went away).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class StorageServerIOException extends StorageServerException
{
	public StorageServerIOException(String p_message, Exception p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
