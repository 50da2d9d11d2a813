// Small in-memory replacement of the file server's core: the exception for a principal, contact or group member that already exists.
package com.bridelin.security.api;

/**
 * A principal, a contact or a group member already exists.
 */
public class DuplicatePrincipalException extends WFSSecurityException
{
	public DuplicatePrincipalException(String p_message)
	{
		super(p_message);
	}
}
