// Small in-memory replacement of the file server's core: the virtual server (one, named "default") and the addresses it is reached at.
package com.bridelin.common.api;

import java.util.Vector;

public class VirtualServer
{
	private static final VirtualServer m_default = new VirtualServer(1, "default");
	/** At most this many addresses are recorded, so odd Host headers cannot fill the memory. */
	private static final int MAX_ADDRESSES = 16;

	private int m_id;
	private String m_name;
	private Vector m_addresses = new Vector();

	private VirtualServer(int p_id, String p_name)
	{
		m_id = p_id;
		m_name = p_name;
	}

	public static VirtualServer find(String p_name)
	{
		return m_default.m_name.equals(p_name) ? m_default : null;
	}

	public static VirtualServer[] findVirtualServers()
	{
		return new VirtualServer[] { m_default };
	}

	public static VirtualServer getDefaultVirtualServer()
	{
		return m_default;
	}

	public String getName()
	{
		return m_name;
	}

	public int getID()
	{
		return m_id;
	}

	/**
	 * @return the addresses this server was reached at, the primary one first
	 */
	public NetworkAddress[] findAllNetworkAddresses() throws BridelinException
	{
		return findAllNetworkAddresses0();
	}

	NetworkAddress[] findAllNetworkAddresses0()
	{
		synchronized (m_addresses)
		{
			return (NetworkAddress[]) m_addresses.toArray(new NetworkAddress[0]);
		}
	}

	void addNetworkAddress(String p_host, int p_port)
	{
		synchronized (m_addresses)
		{
			for (int i = 0; i < m_addresses.size(); i++)
			{
				if (((NetworkAddress) m_addresses.get(i)).isAt(p_host, p_port))
					return;
			}
			if (m_addresses.size() < MAX_ADDRESSES)
				m_addresses.add(new NetworkAddress(p_host, p_port, this));
		}
	}

	public boolean equals(Object p_other)
	{
		return p_other instanceof VirtualServer && ((VirtualServer) p_other).m_name.equals(m_name);
	}

	public int hashCode()
	{
		return m_name.hashCode();
	}
}
