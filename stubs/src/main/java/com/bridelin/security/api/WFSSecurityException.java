// Small in-memory replacement of the file server's core: the parent of the security exceptions.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

/**
 * Thrown by the user model and the session layer when a security operation cannot be done.
 */
public class WFSSecurityException extends BridelinException
{
	public WFSSecurityException(String p_message)
	{
		super(p_message);
	}

	public WFSSecurityException(String p_message, Throwable p_cause)
	{
		super(p_message, p_cause);
	}
}
