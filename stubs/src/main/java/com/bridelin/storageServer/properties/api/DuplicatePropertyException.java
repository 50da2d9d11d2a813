// Small in-memory replacement of the file server's core: the entry has that property already.
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

public class DuplicatePropertyException extends StorageServerException
{
	public DuplicatePropertyException(String p_namespace, String p_name, Context p_context)
	{
		super(p_namespace + " " + p_name, p_context);
	}
}
