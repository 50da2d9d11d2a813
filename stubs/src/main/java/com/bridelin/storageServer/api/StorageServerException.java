// Small in-memory replacement of the file server's core: the root of the store's checked exceptions.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public class StorageServerException extends BridelinException
{
	public StorageServerException(String p_message, Context p_context)
	{
		super(p_message);
	}

	public StorageServerException(String p_message, Exception p_cause, Context p_context)
	{
		super(p_message, p_cause);
	}
}
