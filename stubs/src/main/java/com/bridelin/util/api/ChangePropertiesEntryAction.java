// Small in-memory replacement of the file server's core: an entry action that sets and removes properties on each entry it visits.
package com.bridelin.util.api;

import java.util.ArrayList;
import java.util.List;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

public class ChangePropertiesEntryAction implements RecursiveDirectoryTraversal.EntryAction
{
	// String[] {namespace, name, value}; a null value removes the property
	private List m_changes = new ArrayList();

	public ChangePropertiesEntryAction() throws StorageServerException
	{
	}

	public void setProperty(String p_namespace, String p_name, String p_value) throws StorageServerException
	{
		m_changes.add(new String[] { p_namespace, p_name, p_value == null ? "" : p_value });
	}

	public void deleteProperty(String p_namespace, String p_name) throws StorageServerException
	{
		m_changes.add(new String[] { p_namespace, p_name, null });
	}

	public void performAction(FileSystemEntry p_entry) throws BridelinException
	{
		for (int i = 0; i < m_changes.size(); i++)
		{
			String[] l_change = (String[]) m_changes.get(i);
			PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_change[0], l_change[1], p_entry.getContext());
			if (l_def == null && l_change[2] != null)
				l_def = PropertyDefinitionManager.createPropertyDefinition(l_change[0], l_change[1], 1, true, true, true, true, p_entry.getContext());
			Property l_prop = p_entry.getProperty(l_def, true);
			if (l_change[2] == null)
			{
				if (l_prop != null)
					p_entry.deleteProperty(l_prop, true);
			}
			else if (l_prop == null)
				p_entry.addProperty(l_def, l_change[2], true);
			else
				l_prop.setPropertyValue(l_change[2], true);
		}
	}
}
