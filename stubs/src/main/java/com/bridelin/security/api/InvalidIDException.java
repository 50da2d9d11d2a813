// Small in-memory replacement of the file server's core: the exception for an unacceptable new user ID.
package com.bridelin.security.api;

/**
 * A new user ID is not acceptable.
 */
public class InvalidIDException extends WFSSecurityException
{
	public InvalidIDException(String p_message)
	{
		super(p_message);
	}
}
