// Small in-memory replacement of the file server's core: one node of the principal URL space.
package com.bridelin.security.api;

import java.util.Hashtable;

/**
 * A node of the principal URL space: its URL and its properties.
 */
public class URLMap
{
	URLMap(String p_url)
	{
		m_url = p_url;
	}

	public String getURL()
	{
		return m_url;
	}

	/** The property, or null if the node does not have it. */
	public Property getProperty(String p_namespace, String p_name)
	{
		return (Property) m_properties.get(p_namespace + " " + p_name);
	}

	void setProperty(String p_namespace, String p_name, String p_value)
	{
		m_properties.put(p_namespace + " " + p_name, new Property(p_value));
	}

	private String m_url;
	private Hashtable m_properties = new Hashtable();
}
