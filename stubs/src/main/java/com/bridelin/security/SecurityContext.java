// Small in-memory replacement of the file server's core: the context every ContextFactory call returns (user, permission checks, undo log).
package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.security.FileSystemACLSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager2;

import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A context: the user it acts for, the request it was made for (if any), the properties given
 * to ContextFactory, and the security manager the permission checks ask. The store records the
 * inverse of each change with addUndo; commitContext forgets them, rollbackContext runs them
 * from the newest to the oldest.
 */
public class SecurityContext implements BridelinServletContext
{
	public SecurityContext(UserBase p_user, boolean p_authFailed, HttpServletRequest p_req, HttpServletResponse p_res, Properties p_properties)
	{
		m_user = p_user;
		m_authFailed = p_authFailed;
		m_req = p_req;
		m_res = p_res;
		m_properties = (p_properties == null) ? new Properties() : p_properties;
	}

	public UserBase getContextUser()
	{
		return m_user;
	}

	public void commitContext()
	{
		m_undo.clear();
	}

	public void rollbackContext() throws BridelinException
	{
		RuntimeException l_failure = null;
		synchronized (m_undo)
		{
			for (int i = m_undo.size() - 1; i >= 0; i--)
			{
				try
				{
					((Runnable) m_undo.get(i)).run();
				}
				catch (RuntimeException l_e)
				{
					if (l_failure == null)
					{
						l_failure = l_e;
					}
				}
			}
			m_undo.clear();
		}
		if (l_failure != null)
		{
			throw new BridelinException("SecurityContext: rollback failed for " + m_user.getPrincipalID(), l_failure);
		}
	}

	/** Records how to undo a change made through this context. */
	public void addUndo(Runnable p_undo)
	{
		m_undo.add(p_undo);
	}

	public boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException
	{
		return isAllowed(p_entry, FileSystemSecurityManager2.READ);
	}

	public boolean isEntryWriteable(FileSystemEntry p_entry) throws BridelinException
	{
		return isAllowed(p_entry, FileSystemSecurityManager2.WRITE);
	}

	public boolean isEntryDeleteable(FileSystemEntry p_entry) throws BridelinException
	{
		return isAllowed(p_entry, FileSystemSecurityManager2.DELETE);
	}

	public boolean isEntryPermissionable(FileSystemEntry p_entry) throws BridelinException
	{
		return isAllowed(p_entry, FileSystemSecurityManager2.PERMISSION);
	}

	public boolean isEntryOwner(FileSystemEntry p_entry) throws BridelinException
	{
		return isAllowed(p_entry, FileSystemSecurityManager2.OWNER);
	}

	public FileSystemSecurityManager2 getContextFileSystemSecurityManager()
	{
		return m_securityManager;
	}

	public void setFileSystemSecurityManager(FileSystemSecurityManager2 p_manager)
	{
		m_securityManager = p_manager;
	}

	public boolean verifyBandwidth(VirtualServer p_virtualServer, String p_topLevelDirName, Context p_context) throws BridelinException
	{
		return FileSystem.isBandwidthAvailable(p_virtualServer, p_topLevelDirName);
	}

	public boolean getAuthFailed()
	{
		return m_authFailed;
	}

	public HttpServletRequest getHttpServletRequest()
	{
		return m_req;
	}

	public HttpServletResponse getHttpServletResponse()
	{
		return m_res;
	}

	/** The properties given to ContextFactory, e.g. "Bridelin.Ticket.TicketID"; never null. */
	public Properties getProperties()
	{
		return m_properties;
	}

	private boolean isAllowed(FileSystemEntry p_entry, int p_right) throws BridelinException
	{
		return p_entry != null && m_securityManager.isAllowed(this, p_entry, p_right);
	}

	private UserBase m_user;
	private boolean m_authFailed;
	private HttpServletRequest m_req;
	private HttpServletResponse m_res;
	private Properties m_properties;
	private FileSystemSecurityManager2 m_securityManager = new FileSystemACLSecurityManager();
	private Vector m_undo = new Vector();
}
