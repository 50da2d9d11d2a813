// Small in-memory replacement of the file server's core: the request to create a top-level (home) folder.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

public class CreateTopLevelDirectoryData
{
	VirtualServer m_vs;
	String m_path;
	Object m_documentStore;
	String m_owner;
	long m_quota = -1;
	long m_bandwidthQuota = -1;

	public CreateTopLevelDirectoryData(VirtualServer p_vs, String p_path, Object p_documentStore, String p_ownerPrincipalID)
	{
		m_vs = p_vs;
		m_path = p_path;
		m_documentStore = p_documentStore;
		m_owner = p_ownerPrincipalID;
	}

	public void setBandwidthQuota(long p_bytes)
	{
		m_bandwidthQuota = p_bytes;
	}

	public void setQuota(long p_bytes)
	{
		m_quota = p_bytes;
	}
}
