// Small in-memory replacement of the file server's core: the request asks for the value that is stored already.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class ParameterValueUnchangedException extends StorageServerException
{
	public ParameterValueUnchangedException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
