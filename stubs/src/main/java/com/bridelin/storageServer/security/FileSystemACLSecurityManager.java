// Small in-memory replacement of the file server's core: the default permission checks (ownership, access control entries, private groups, file tickets).
package com.bridelin.storageServer.security;

import java.util.Date;
import java.util.Properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.security.SecurityContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrivateGroup;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.Ticket;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager2;

/**
 * The owner of an entry, or of its top-level folder, may do everything. Anyone else gets the
 * rights of the entry's access control entries whose principal matches: the user's own ID,
 * ALL_PRINCIPALS@PUBLIC, AUTHENTICATED@PUBLIC (signed-in users), OWNER@PUBLIC (the entry's
 * owner) and the private groups the user belongs to or came in through. A live file ticket of
 * the entry or of a folder above it, named by the context property
 * "Bridelin.Ticket.TicketID", grants read (and write for a write ticket).
 */
public class FileSystemACLSecurityManager implements FileSystemSecurityManager2
{
	public FileSystemACLSecurityManager()
	{
	}

	public boolean isAllowed(Context p_context, FileSystemEntry p_entry, int p_right) throws BridelinException
	{
		if (p_entry == null)
			return false;
		UserBase l_user = p_context.getContextUser();
		String l_principalID = l_user == null ? PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID : l_user.getPrincipalID();
		boolean l_authenticated = !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_principalID) && !(l_user instanceof PrivateGroupUser);
		if (l_authenticated && isOwner(p_entry, l_principalID))
			return true;
		if (p_right == OWNER)
			return false;
		AccessControlEntry[] l_aces = p_entry.getPrincipalAccessControlEntries();
		for (int i = 0; i < l_aces.length; i++)
		{
			if (hasRight(l_aces[i], p_right) && matches(l_aces[i].getPrincipalID(), l_principalID, l_user, l_authenticated, p_entry))
				return true;
		}
		return (p_right == READ || p_right == WRITE) && isTicketAllowed(p_context, p_entry, p_right);
	}

	private static boolean isOwner(FileSystemEntry p_entry, String p_principalID) throws BridelinException
	{
		if (p_principalID.equals(p_entry.getEntryOwnerPrincipalID()))
			return true;
		FileSystemEntry l_top = FileSystem.findEntry(p_entry.getVirtualServer(), FileSystemUtil.getTopLevelDirectory(p_entry.getName()), false, p_entry.getContext());
		return l_top != null && p_principalID.equals(l_top.getEntryOwnerPrincipalID());
	}

	private static boolean hasRight(AccessControlEntry p_ace, int p_right)
	{
		switch (p_right)
		{
			case READ: return p_ace.isReadable();
			case WRITE: return p_ace.isWriteable();
			case DELETE: return p_ace.isDeleteable();
			case PERMISSION: return p_ace.isPermissionable();
			default: return false;
		}
	}

	private static boolean matches(String p_acePrincipalID, String p_principalID, UserBase p_user, boolean p_authenticated, FileSystemEntry p_entry)
	{
		if (p_acePrincipalID.equals(p_principalID) || p_acePrincipalID.equals("ALL_PRINCIPALS@PUBLIC"))
			return true;
		if (p_acePrincipalID.equals("AUTHENTICATED@PUBLIC"))
			return p_authenticated;
		if (p_acePrincipalID.equals("OWNER@PUBLIC"))
			return p_authenticated && p_principalID.equals(p_entry.getEntryOwnerPrincipalID());
		PrivateGroup l_group;
		try
		{
			l_group = PrincipalManager.findPrivateGroup(p_acePrincipalID);
			if (l_group == null)
				return false;
			Date l_expiration = l_group.getExpiration();
			if (l_expiration != null && l_expiration.getTime() <= System.currentTimeMillis())
				return false;
			if (p_user instanceof PrivateGroupUser)
				return p_acePrincipalID.equals(((PrivateGroupUser) p_user).getGroupPrincipalID());
			Principal[] l_members = l_group.getMembers();
			for (int i = 0; l_members != null && i < l_members.length; i++)
			{
				if (l_members[i] != null && p_principalID.equals(l_members[i].getPrincipalID()))
					return true;
			}
		}
		catch (Exception l_e)
		{
			// a group that cannot be read grants nothing
		}
		return false;
	}

	private static boolean isTicketAllowed(Context p_context, FileSystemEntry p_entry, int p_right) throws BridelinException
	{
		Properties l_props = p_context instanceof SecurityContext ? ((SecurityContext) p_context).getProperties() : null;
		String l_ticketID = l_props == null ? null : l_props.getProperty("Bridelin.Ticket.TicketID");
		if (l_ticketID == null || l_ticketID.equals(""))
			return false;
		for (String l_path = p_entry.getName(); !l_path.equals(""); l_path = FileSystemUtil.getParentFullName(l_path))
		{
			FileSystemEntry l_entry = FileSystem.findEntry(p_entry.getVirtualServer(), l_path, false, p_context);
			Ticket[] l_tickets = l_entry == null ? new Ticket[0] : l_entry.getTickets();
			for (int i = 0; i < l_tickets.length; i++)
			{
				Date l_expiration = l_tickets[i].getExpiration();
				if (l_tickets[i].getTicketID().equals(l_ticketID)
					&& (l_expiration == null || l_expiration.getTime() > System.currentTimeMillis())
					&& (p_right == READ || l_tickets[i].isWriteTicket()))
					return true;
			}
		}
		return false;
	}
}
