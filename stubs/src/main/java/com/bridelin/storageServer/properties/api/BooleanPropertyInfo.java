// Small in-memory replacement of the file server's core: the description of a built-in boolean folder property.
package com.bridelin.storageServer.properties.api;

public class BooleanPropertyInfo
{
	private String m_namespace;
	private String m_name;
	private String m_default;

	BooleanPropertyInfo(String p_namespace, String p_name, String p_default)
	{
		m_namespace = p_namespace;
		m_name = p_name;
		m_default = p_default;
	}

	public String getPropertyNamespaceName()
	{
		return m_namespace;
	}

	public String getPropertyName()
	{
		return m_name;
	}

	/**
	 * @return "true" or "false"
	 */
	public String getDefaultValue()
	{
		return m_default;
	}
}
