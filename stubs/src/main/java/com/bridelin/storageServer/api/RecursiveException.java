// Small in-memory replacement of the file server's core: a change over a subtree failed; holds the per-entry causes.
package com.bridelin.storageServer.api;

import java.util.Enumeration;
import java.util.Vector;

import com.bridelin.security.api.Context;

public class RecursiveException extends StorageServerException
{
	private Vector m_causes = new Vector();

	public RecursiveException(String p_message, Exception p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
		m_causes.add(p_cause);
	}

	/**
	 * @return the per-entry exceptions, first cause first
	 */
	public Enumeration elements()
	{
		return m_causes.elements();
	}
}
