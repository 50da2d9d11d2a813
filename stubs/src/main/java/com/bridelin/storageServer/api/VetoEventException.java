// Small in-memory replacement of the file server's core: a change refused; the message is a message-bundle key.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class VetoEventException extends StorageServerException
{
	public VetoEventException(String p_messageKey, Context p_context)
	{
		super(p_messageKey, p_context);
	}
}
