// Small in-memory replacement of the file server's core: the registry of property definitions, keyed by namespace and name.
package com.bridelin.storageServer.properties.api;

import java.util.HashMap;
import java.util.Map;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.SecurityContext;
import com.bridelin.security.api.Context;

public class PropertyDefinitionManager
{
	private static final Map m_definitions = new HashMap();

	static
	{
		define(PropertyInfos.DEFAULT_VERSIONING);
		define(PropertyInfos.DEFAULT_ACCESS_LOGGING);
		define(PropertyInfos.DEFAULT_VERSIONING_WRITEABLE);
		define(PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE);
	}

	private PropertyDefinitionManager()
	{
	}

	private static void define(BooleanPropertyInfo p_info)
	{
		String l_key = p_info.getPropertyNamespaceName() + "\n" + p_info.getPropertyName();
		m_definitions.put(l_key, new PropertyDefinition(p_info.getPropertyNamespaceName(), p_info.getPropertyName(), 7, new boolean[] { false, true, true, true }));
	}

	/**
	 * @return the definition, or null when it is not defined
	 */
	public static PropertyDefinition findPropertyDefinition(String p_namespace, String p_name, Context p_context) throws BridelinException
	{
		synchronized (m_definitions)
		{
			return (PropertyDefinition) m_definitions.get(p_namespace + "\n" + p_name);
		}
	}

	/**
	 * Defines the property (type 1 string, 7 boolean) and returns the definition; an existing
	 * definition is returned as it is.
	 */
	public static PropertyDefinition createPropertyDefinition(String p_namespace, String p_name, int p_type, boolean p_flag1, boolean p_flag2, boolean p_flag3, boolean p_flag4, Context p_context) throws BridelinException
	{
		synchronized (m_definitions)
		{
			final String l_key = p_namespace + "\n" + p_name;
			PropertyDefinition l_def = (PropertyDefinition) m_definitions.get(l_key);
			if (l_def != null)
				return l_def;
			final PropertyDefinition l_new = new PropertyDefinition(p_namespace, p_name, p_type, new boolean[] { p_flag1, p_flag2, p_flag3, p_flag4 });
			m_definitions.put(l_key, l_new);
			if (p_context instanceof SecurityContext)
			{
				((SecurityContext) p_context).addUndo(new Runnable()
				{
					public void run()
					{
						synchronized (m_definitions)
						{
							if (m_definitions.get(l_key) == l_new)
								m_definitions.remove(l_key);
						}
					}
				});
			}
			return l_new;
		}
	}
}
