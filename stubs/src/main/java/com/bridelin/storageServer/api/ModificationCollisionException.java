// Small in-memory replacement of the file server's core: the value changed since the form was shown.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class ModificationCollisionException extends StorageServerException
{
	public ModificationCollisionException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
