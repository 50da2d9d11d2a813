// Small in-memory replacement of the file server's core: starts (settings, seeded users and their home folders) and stops the server.
package com.bridelin.storageServer.admin.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.CustomLog;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;

import java.util.StringTokenizer;

/**
 * Server start and stop. loadParameters reads the settings and creates the users they list
 * ("users", "user.&lt;id&gt;.password", ".name", ".email", ".language", ".timezone") on the default virtual server, each with
 * the home folder "/&lt;id&gt;" and its trash "/&lt;id&gt;/trash", the way a new user gets them.
 */
public class AdminUtil
{
	public static void loadParameters()
	{
		Parameters.load();
		StringTokenizer l_users = new StringTokenizer(Parameters.getSetting("users", ""), ", ");
		while (l_users.hasMoreTokens())
		{
			String l_userID = l_users.nextToken();
			try
			{
				createSeededUser(l_userID);
			}
			catch (Exception l_e)
			{
				CustomLog.logError("Security", "AdminUtil:loadParameters", "Cannot create the user " + l_userID, l_e);
				throw new IllegalStateException("AdminUtil: cannot create the user " + l_userID + ": " + l_e);
			}
		}
	}

	/** Drops all users, sessions and stored data. */
	public static void shutdownServer()
	{
		PrincipalManager.shutdown();
		FileSystem.shutdown();
	}

	/** A new context with admin rights; the caller ends it. */
	public static Context getContextForAdmin(String p_callerTag) throws BridelinException
	{
		Context l_context = ContextFactory.create(PrincipalManager.getUnauthenticatedPrincipal(), null);
		l_context.setFileSystemSecurityManager(FileSystemAdminSecurityManager.getInstance());
		return l_context;
	}

	private AdminUtil()
	{
	}

	private static void createSeededUser(String p_userID) throws Exception
	{
		VirtualServer l_virtualServer = VirtualServer.getDefaultVirtualServer();
		if (l_virtualServer == null)
		{
			throw new IllegalStateException("no default virtual server");
		}
		String l_home = "/" + p_userID;
		String l_prefix = "user." + p_userID + ".";
		UserBase l_user = PrincipalManager.findUser(p_userID, l_virtualServer.getName());
		if (l_user == null)
		{
			l_user = PrincipalManager.createUnregisteredUser(p_userID, l_virtualServer.getName(),
				Parameters.getEncryptionRoutine().encrypt(Parameters.getSetting(l_prefix + "password", "").getBytes("UTF-8")),
				Parameters.getSetting(l_prefix + "name", p_userID), l_home, l_virtualServer, null,
				Parameters.getSetting(l_prefix + "timezone", Parameters.getDefaultTimezone()),
				Parameters.getSetting(l_prefix + "language", "en"), Parameters.getSetting(l_prefix + "email", ""), null);
			PrincipalManager.registerUser(l_user.getPrincipalID(), l_user.getRegisterUserToken());
		}

		Context l_context = ContextFactory.create(l_user, null);
		try
		{
			l_context.setFileSystemSecurityManager(FileSystemAdminSecurityManager.getInstance());
			if (FileSystem.findEntry(l_virtualServer, l_home, true, l_context) == null)
			{
				CreateTopLevelDirectoryData l_createData = new CreateTopLevelDirectoryData(l_virtualServer, l_home,
					Parameters.getNewUserDocumentStore(), l_user.getPrincipalID());
				l_createData.setBandwidthQuota(Parameters.getNewUserBandwidthQuotaBytes());
				l_createData.setQuota(Parameters.getNewUserDirectoryQuotaMBytes() * 1024L * 1024L);
				FileSystem.createTopLevelDirectory(l_createData, l_context);

				FileSystemEntry l_dir = FileSystem.findEntry(l_virtualServer, l_home, true, l_context);
				l_dir.getAccessControlEntry("OWNER@PUBLIC").setDeleteable(false);
				((FileSystemDirectory) l_dir).changeTrashcan(l_home + "/trash");
				((FileSystemDirectory) l_dir).changeQuotaProtectedFlag(true);
			}
			l_context.commitContext();
			l_context = null;
		}
		finally
		{
			if (l_context != null)
			{
				l_context.rollbackContext();
			}
		}
	}
}
