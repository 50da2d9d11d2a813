// Small in-memory replacement of the file server's core: the request to create a folder.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

public class CreateDirectoryData
{
	VirtualServer m_vs;
	String m_parentPath;
	String m_name;
	String m_creator;

	public CreateDirectoryData(VirtualServer p_vs, String p_parentPath, String p_name, String p_creatorPrincipalID)
	{
		m_vs = p_vs;
		m_parentPath = p_parentPath;
		m_name = p_name;
		m_creator = p_creatorPrincipalID;
	}
}
