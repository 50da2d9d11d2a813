// Small in-memory replacement of the file server's core: the template for new users' home folders (quota and bandwidth from the settings, a trash can).
package com.bridelin.storageServer.api.userTemplates;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemTopLevelDirectory;
import com.bridelin.storageServer.api.Parameters;

public class NewUserTemplate
{
	private HomeDirectoryTemplate m_homeDirectory = new HomeDirectoryTemplate();
	private Trash m_trash = new Trash("trash");

	private NewUserTemplate()
	{
	}

	public static NewUserTemplate getDefaultTemplate(Context p_context)
	{
		return new NewUserTemplate();
	}

	public HomeDirectoryTemplate getHomeDirectoryTemplate()
	{
		return m_homeDirectory;
	}

	public Trash getTrash()
	{
		return m_trash;
	}

	/**
	 * The trash can of a new home folder: a folder of this name directly in it.
	 */
	public static class Trash
	{
		private String m_name;

		Trash(String p_name)
		{
			m_name = p_name;
		}
	}

	public static class HomeDirectoryTemplate
	{
		HomeDirectoryTemplate()
		{
		}

		/**
		 * Creates the user's home folder as FileSystem.createTopLevelDirectory does, with the
		 * settings' quota and bandwidth quota, and sets its trash can.
		 */
		public FileSystemTopLevelDirectory createForNewUser(VirtualServer p_vs, UserBase p_user, String p_homeDirPath, Trash p_trash, Context p_context, String p_unused) throws BridelinException
		{
			CreateTopLevelDirectoryData l_data = new CreateTopLevelDirectoryData(p_vs, p_homeDirPath, Parameters.getNewUserDocumentStore(), p_user.getPrincipalID());
			l_data.setBandwidthQuota(Parameters.getNewUserBandwidthQuotaBytes());
			l_data.setQuota(Parameters.getNewUserDirectoryQuotaMBytes() * 1024L * 1024L);
			FileSystemTopLevelDirectory l_home = FileSystem.createTopLevelDirectory(l_data, p_context);
			if (p_trash != null)
				l_home.changeTrashcan(l_home.getName() + "/" + p_trash.m_name);
			return l_home;
		}
	}
}
