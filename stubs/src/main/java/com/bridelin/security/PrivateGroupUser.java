// Small in-memory replacement of the file server's core: the visitor an invitation link lets in as a private group.
package com.bridelin.security;

/**
 * A visitor who came in through an invitation link ("/_xy-t_&lt;group key&gt;", or
 * "/_xy-s_&lt;short ID&gt;" with the password). The visitor has the rights of the private group.
 */
public class PrivateGroupUser extends LocalUser
{
	public PrivateGroupUser(String p_id, String p_principalID, String p_displayName, String p_languageCode, String p_groupPrincipalID)
	{
		super(p_id, p_principalID, null, null, p_displayName, null, null, DEFAULT_DATE_FORMAT_CODE, null, p_languageCode, null, null, true);
		m_groupPrincipalID = p_groupPrincipalID;
	}

	/** The principal ID of the private group the visitor acts for. */
	public String getGroupPrincipalID()
	{
		return m_groupPrincipalID;
	}

	private static final int DEFAULT_DATE_FORMAT_CODE = 19;
	private String m_groupPrincipalID;
}
