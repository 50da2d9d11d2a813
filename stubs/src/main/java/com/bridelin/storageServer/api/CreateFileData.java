// Small in-memory replacement of the file server's core: the request to create (or overwrite) a file from a stream.
package com.bridelin.storageServer.api;

import java.io.InputStream;

import com.bridelin.common.api.VirtualServer;

public class CreateFileData
{
	VirtualServer m_vs;
	String m_parentPath;
	String m_name;
	String m_contentType;
	String m_creator;
	InputStream m_content;
	boolean m_overwrite;
	boolean m_countBandwidth;

	public CreateFileData(VirtualServer p_vs, String p_parentPath, String p_name, String p_contentType, String p_creatorPrincipalID, InputStream p_content)
	{
		m_vs = p_vs;
		m_parentPath = p_parentPath;
		m_name = p_name;
		m_contentType = p_contentType;
		m_creator = p_creatorPrincipalID;
		m_content = p_content;
	}

	public void setOverwriteFlag(boolean p_overwrite)
	{
		m_overwrite = p_overwrite;
	}

	public void setBandwidthUsedFlag(boolean p_countBandwidth)
	{
		m_countBandwidth = p_countBandwidth;
	}
}
