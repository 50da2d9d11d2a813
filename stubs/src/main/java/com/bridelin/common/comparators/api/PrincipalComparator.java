// Small in-memory replacement of the file server's core: orders principals by display name or ID in the language's collation (null elements last).
package com.bridelin.common.comparators.api;

import java.text.Collator;
import java.util.Locale;

import com.bridelin.common.comparators.AbstractComparator;
import com.bridelin.security.api.Principal;

public class PrincipalComparator extends AbstractComparator
{
	private Collator m_collator;
	private boolean m_byID;
	private boolean m_descending;

	/**
	 * @param p_sortMode "DISPLAYNAME" or "ID"
	 * @param p_order "ASCENDING" or "DESCENDING"
	 */
	public PrincipalComparator(String p_languageCode, String p_sortMode, String p_order)
	{
		super(Principal.class);
		m_collator = Collator.getInstance(new Locale(p_languageCode == null ? "en" : p_languageCode));
		m_collator.setStrength(Collator.SECONDARY);
		m_byID = "ID".equals(p_sortMode);
		m_descending = "DESCENDING".equals(p_order);
	}

	public int compare(Principal p_left, Principal p_right)
	{
		if (p_left == null || p_right == null)
			return (p_left == null ? 1 : 0) - (p_right == null ? 1 : 0);
		int l_result = m_collator.compare(sortKey(p_left), sortKey(p_right));
		if (l_result == 0)
			l_result = p_left.getPrincipalID().compareTo(p_right.getPrincipalID());
		return m_descending ? -l_result : l_result;
	}

	private String sortKey(Principal p_principal)
	{
		try
		{
			String l_key = m_byID ? p_principal.getID() : p_principal.getDisplayName();
			if (l_key == null || l_key.equals(""))
				l_key = p_principal.getID();
			return l_key == null ? "" : l_key;
		}
		catch (Exception l_e)
		{
			return p_principal.getPrincipalID();
		}
	}
}
