// Small in-memory replacement of the file server's core: the exception for a password the password policy rejects.
package com.bridelin.security.api;

/**
 * A new password is rejected by the password policy.
 */
public class PasswordException extends WFSSecurityException
{
	public PasswordException(String p_message)
	{
		super(p_message);
	}
}
