// Small in-memory replacement of the file server's core: the search query is malformed or asks for something unsupported.
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;

public class QuerySchemaException extends BridelinException
{
	public QuerySchemaException(String p_message)
	{
		super(p_message);
	}
}
