// Small in-memory replacement of the file server's core: a per-user security and transaction context.
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager2;

/**
 * One unit of work for one user. The permission checks ask the context's security manager;
 * commitContext keeps the changes made through the context, rollbackContext undoes them. Both
 * leave the context usable.
 */
public interface Context
{
	UserBase getContextUser() throws BridelinException;

	void commitContext() throws BridelinException;

	void rollbackContext() throws BridelinException;

	boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException;

	boolean isEntryWriteable(FileSystemEntry p_entry) throws BridelinException;

	boolean isEntryDeleteable(FileSystemEntry p_entry) throws BridelinException;

	boolean isEntryPermissionable(FileSystemEntry p_entry) throws BridelinException;

	boolean isEntryOwner(FileSystemEntry p_entry) throws BridelinException;

	FileSystemSecurityManager2 getContextFileSystemSecurityManager() throws BridelinException;

	void setFileSystemSecurityManager(FileSystemSecurityManager2 p_manager) throws BridelinException;

	/** True if the bandwidth quota of the top-level directory still allows a transfer. */
	boolean verifyBandwidth(VirtualServer p_virtualServer, String p_topLevelDirName, Context p_context) throws BridelinException;
}
