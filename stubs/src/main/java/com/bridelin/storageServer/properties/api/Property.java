// Small in-memory replacement of the file server's core: a property (namespace + name, string value) of one entry.
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.SecurityContext;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

public class Property
{
	private FileSystemEntry m_entry;
	private PropertyDefinition m_def;
	private final String[] m_value;

	/**
	 * Internal (made by FileSystemEntry): p_value is the stored value holder.
	 */
	public Property(FileSystemEntry p_entry, PropertyDefinition p_def, String[] p_value)
	{
		m_entry = p_entry;
		m_def = p_def;
		m_value = p_value;
	}

	public String getName()
	{
		return m_def.getPropertyName();
	}

	public String getNamespaceName()
	{
		return m_def.getPropertyNamespaceName();
	}

	public PropertyDefinition getPropertyDefinition()
	{
		return m_def;
	}

	public String getValue() throws BridelinException
	{
		synchronized (m_value)
		{
			return m_value[0];
		}
	}

	public void setPropertyValue(String p_value, boolean p_lock) throws BridelinException
	{
		Context l_context = m_entry.getContext();
		m_entry.checkPropertyChange();
		String l_value = p_value == null ? "" : p_value;
		if (m_def.getPropertyType() == 7)
			l_value = String.valueOf(Boolean.valueOf(l_value.trim()));
		final String l_old;
		synchronized (m_value)
		{
			l_old = m_value[0];
			m_value[0] = l_value;
		}
		if (l_context instanceof SecurityContext)
		{
			((SecurityContext) l_context).addUndo(new Runnable()
			{
				public void run()
				{
					synchronized (m_value)
					{
						m_value[0] = l_old;
					}
				}
			});
		}
	}
}
