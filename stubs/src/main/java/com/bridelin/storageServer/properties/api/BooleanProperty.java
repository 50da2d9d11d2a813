// Small in-memory replacement of the file server's core: a property of boolean type (its value is "true" or "false").
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

public class BooleanProperty extends Property
{
	/**
	 * Internal (made by FileSystemEntry), see Property.
	 */
	public BooleanProperty(FileSystemEntry p_entry, PropertyDefinition p_def, String[] p_value)
	{
		super(p_entry, p_def, p_value);
	}

	public Boolean getBooleanValue() throws BridelinException
	{
		return Boolean.valueOf(getValue());
	}

	public void setBooleanValue(Boolean p_value, boolean p_lock) throws BridelinException
	{
		setPropertyValue(String.valueOf(p_value != null && p_value.booleanValue()), p_lock);
	}
}
