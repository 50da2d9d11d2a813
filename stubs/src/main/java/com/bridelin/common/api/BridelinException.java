// Small in-memory replacement of the file server's core: the root checked exception of the product.
package com.bridelin.common.api;

public class BridelinException extends Exception
{
	public BridelinException()
	{
		super();
	}

	public BridelinException(String p_message)
	{
		super(p_message);
	}

	public BridelinException(String p_message, Throwable p_cause)
	{
		super(p_message, p_cause);
	}
}
