// Small in-memory replacement of the file server's core: the search request cannot be processed.
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;

public class UnprocessableEntityException extends BridelinException
{
	public UnprocessableEntityException(String p_message)
	{
		super(p_message);
	}
}
