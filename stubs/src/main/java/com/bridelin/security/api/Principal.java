// Small in-memory replacement of the file server's core: a principal (user, group or private group).
package com.bridelin.security.api;

/**
 * A user, group or private group. Principal IDs look like "userid@LOCALDB"; two principals are
 * equal when their principal IDs are.
 */
public interface Principal
{
	/** The full principal ID, e.g. "alice@LOCALDB". */
	String getPrincipalID();

	/** The short ID: the user ID for users, the name for groups. */
	String getID();

	/** The display name; may be "". */
	String getDisplayName();

	/** The display name for the given language. */
	String getTranslatedDisplayName(String p_languageCode);
}
