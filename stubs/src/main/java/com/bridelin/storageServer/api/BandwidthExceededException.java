// Small in-memory replacement of the file server's core: the top-level folder's bandwidth quota is used up.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class BandwidthExceededException extends StorageServerException
{
	public BandwidthExceededException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
