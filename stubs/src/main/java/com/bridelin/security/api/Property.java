// Small in-memory replacement of the file server's core: a property of a node of the principal URL space.
package com.bridelin.security.api;

/**
 * A property value of a URLMap node, e.g. DAV:displayname or DAV:resourcetype.
 */
public class Property
{
	Property(String p_value)
	{
		m_value = p_value;
	}

	public String getValue()
	{
		return m_value;
	}

	private String m_value;
}
