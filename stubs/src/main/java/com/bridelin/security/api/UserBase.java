// Small in-memory replacement of the file server's core: a user account as the user model sees it.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystemDirectory;

import java.text.DateFormat;

/**
 * A user account: home directory, preferences, password and contact list. The setters keep the
 * change at once.
 */
public interface UserBase extends Principal
{
	/** The home directory looked up through the given context, or null if there is none. */
	FileSystemDirectory getHomeDirectory(Context p_context) throws BridelinException;

	/** The full path of the home directory, e.g. "/alice". */
	String getHomeDirectoryName();

	VirtualServer getHomeDirectoryVirtualServer();

	String getLanguageCode() throws BridelinException;

	/** A Java time zone ID. */
	String getTimezoneCode();

	/** The user's date-time format in the user's language and time zone. */
	DateFormat getDateFormat();

	/** The date format code, 0..19. */
	int getDateFormatCode();

	boolean isRegistered();

	/** The token that registers the user, or null once registered. */
	String getRegisterUserToken();

	/** The encrypted password, or null if there is none. */
	byte[] getAuthenticator();

	void setAuthenticator(byte[] p_authenticator) throws BridelinException;

	void setDisplayName(String p_displayName) throws BridelinException;

	void setUserLanguageCode(String p_languageCode, Context p_context) throws BridelinException;

	void setUserTimezoneCode(String p_timezoneCode, Context p_context) throws BridelinException;

	void setUserDateTimeFormat(int p_dateFormatCode) throws BridelinException;

	void setEmailAddress(String p_email) throws BridelinException;

	/** The user's email address; "" if none. */
	String getEmailAddress();

	/** The contacts (users and private groups); never null. */
	Principal[] getContactList();

	void addContact(Principal p_contact) throws BridelinException;

	void removeContact(Principal p_contact) throws BridelinException;

	/** The location the user belongs to (the name of the virtual server the user was made on). */
	String getLocation();
}
