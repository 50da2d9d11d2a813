// Small in-memory replacement of the file server's core: the result of a principal search.
package com.bridelin.security.api;

import java.util.Vector;

/**
 * Principals found by a search, with a flag telling whether the search stopped at its maximum.
 */
public class PrincipalArray
{
	public PrincipalArray()
	{
	}

	/** Appends the other result; the result is stopped if either one was. */
	public void merge(PrincipalArray p_other)
	{
		if (p_other == null)
		{
			return;
		}
		for (int i = 0; i < p_other.m_principals.size(); i++)
		{
			add((Principal) p_other.m_principals.get(i));
		}
		m_stopped = m_stopped || p_other.m_stopped;
	}

	public boolean wasQueryStopped()
	{
		return m_stopped;
	}

	public Principal[] getPrincipals()
	{
		return (Principal[]) m_principals.toArray(new Principal[m_principals.size()]);
	}

	void add(Principal p_principal)
	{
		if (!m_principals.contains(p_principal))
		{
			m_principals.add(p_principal);
		}
	}

	void setQueryStopped()
	{
		m_stopped = true;
	}

	private Vector m_principals = new Vector();
	private boolean m_stopped = false;
}
