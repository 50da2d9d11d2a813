// Small in-memory replacement of the file server's core: a host and port a virtual server is reached at.
package com.bridelin.common.api;

import com.bridelin.security.api.Context;

public class NetworkAddress
{
	private String m_host;
	private int m_port;
	private VirtualServer m_virtualServer;

	NetworkAddress(String p_host, int p_port, VirtualServer p_virtualServer)
	{
		m_host = p_host;
		m_port = p_port;
		m_virtualServer = p_virtualServer;
	}

	/**
	 * The one virtual server answers every host and port; each address it is reached at is
	 * recorded, the first one becoming its primary address.
	 * @return the virtual server for that host and port, or null if there is none
	 */
	public static VirtualServer findVirtualServer(String p_host, int p_port)
	{
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		if (l_vs != null && p_host != null && !p_host.equals(""))
			l_vs.addNetworkAddress(p_host, p_port);
		return l_vs;
	}

	public boolean isPrimary(Context p_context)
	{
		NetworkAddress[] l_all = m_virtualServer.findAllNetworkAddresses0();
		return l_all.length > 0 && l_all[0] == this;
	}

	boolean isAt(String p_host, int p_port)
	{
		return m_host.equalsIgnoreCase(p_host) && m_port == p_port;
	}

	/**
	 * @return the base URL "scheme://host[:port]" with no trailing slash
	 */
	public String toString()
	{
		return format(m_port == 443 ? "https" : "http", m_host, m_port);
	}

	static String format(String p_scheme, String p_host, int p_port)
	{
		boolean l_defaultPort = p_port < 0
			|| (p_port == 80 && "http".equalsIgnoreCase(p_scheme))
			|| (p_port == 443 && "https".equalsIgnoreCase(p_scheme));
		String l_host = (p_host.indexOf(':') >= 0 && !p_host.startsWith("[")) ? "[" + p_host + "]" : p_host;
		return p_scheme + "://" + l_host + (l_defaultPort ? "" : ":" + p_port);
	}
}
