// Small in-memory replacement of the file server's core: the definition of a property (namespace, name, type), shared by all entries.
package com.bridelin.storageServer.properties.api;

public class PropertyDefinition
{
	private String m_namespace;
	private String m_name;
	private int m_type;
	private boolean[] m_flags;

	PropertyDefinition(String p_namespace, String p_name, int p_type, boolean[] p_flags)
	{
		m_namespace = p_namespace;
		m_name = p_name;
		m_type = p_type;
		m_flags = p_flags;
	}

	public String getPropertyNamespaceName()
	{
		return m_namespace;
	}

	/**
	 * Internal: the property's local name.
	 */
	public String getPropertyName()
	{
		return m_name;
	}

	/**
	 * Internal: 1 string, 7 boolean.
	 */
	public int getPropertyType()
	{
		return m_type;
	}
}
