// Small in-memory replacement of the file server's core: an owner-defined group (address-book list or invitation group).
package com.bridelin.security.api;

import java.sql.Timestamp;

/**
 * A group owned by a user: an address-book list, or the group behind invitation links
 * ("/_xy-t_&lt;group key&gt;" without password, "/_xy-s_&lt;short ID&gt;" with password).
 */
public interface PrivateGroup extends Group
{
	/** The owner's principal ID. */
	String getOwnerID();

	/** The token of password links; contains no '-'. */
	String getShortID();

	/** The token of links that need no password; contains no '-'. */
	String getGroupKey();

	/** True when no password is set or the given one is right. */
	boolean validatePassword(String p_password);

	/** Sets the password, "" too; null removes it. */
	void setPassword(String p_password);

	boolean isPasswordSet();

	void addMember(UserBase p_user) throws DuplicatePrincipalException;

	void removeMember(String p_principalID);

	Principal[] getMembers();

	/** Sets when the group's links stop working; null means never. */
	void setExpiration(Timestamp p_expiration);

	Timestamp getExpiration();
}
