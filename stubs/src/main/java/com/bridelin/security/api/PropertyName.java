// Small in-memory replacement of the file server's core: the name of a principal property that users can be searched by.
package com.bridelin.security.api;

/**
 * A principal property name (namespace and local name).
 */
public class PropertyName
{
	PropertyName(String p_name, String p_namespaceName)
	{
		m_name = p_name;
		m_namespaceName = p_namespaceName;
	}

	public String getName()
	{
		return m_name;
	}

	public String getNamespaceName()
	{
		return m_namespaceName;
	}

	private String m_name;
	private String m_namespaceName;
}
