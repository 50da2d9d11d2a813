// Small in-memory replacement of the file server's core: the exception for a failed authentication of a principal.
package com.bridelin.security.api;

/**
 * Authentication of a principal failed (unknown principal, virtual server or authorization code).
 */
public class AuthenticationException extends WFSSecurityException
{
	public AuthenticationException(String p_message)
	{
		super(p_message);
	}
}
