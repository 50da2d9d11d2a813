// Small in-memory replacement of the file server's core: an absolute URL built from scheme, host, port and encoded path.
package com.bridelin.common.api;

import java.net.MalformedURLException;

public class URL
{
	private String m_text;

	/**
	 * @param p_port the port, left out for -1 and for the scheme's default (80, 443)
	 * @param p_path "" or an already encoded path starting with "/"
	 */
	public URL(String p_scheme, String p_host, int p_port, String p_path) throws MalformedURLException
	{
		// Let the JDK check the parts.
		new java.net.URL(p_scheme, p_host, p_port, p_path);
		m_text = NetworkAddress.format(p_scheme, p_host, p_port) + p_path;
	}

	public String toString()
	{
		return m_text;
	}
}
