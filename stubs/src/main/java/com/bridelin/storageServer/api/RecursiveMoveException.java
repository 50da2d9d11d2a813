// Small in-memory replacement of the file server's core: a recursive move failed on an entry of the subtree.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class RecursiveMoveException extends RecursiveException
{
	public RecursiveMoveException(String p_message, Exception p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
