// Small in-memory replacement of the file server's core: the search scope is missing, unreadable or not allowed.
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;

public class ScopeException extends BridelinException
{
	public ScopeException(String p_message)
	{
		super(p_message);
	}
}
