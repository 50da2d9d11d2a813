// Small in-memory replacement of the file server's core: a stable order of access control entries (well-known principals first, then by principal ID in the language's collation).
package com.bridelin.common.comparators.api;

import java.text.Collator;
import java.util.Locale;

import com.bridelin.common.comparators.AbstractComparator;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

public class AccessControlEntryComparator extends AbstractComparator
{
	private static final String[] WELL_KNOWN = { "OWNER@PUBLIC", "ALL_PRINCIPALS@PUBLIC", "AUTHENTICATED@PUBLIC" };

	private Collator m_collator;

	public AccessControlEntryComparator(String p_languageCode)
	{
		super(AccessControlEntry.class);
		m_collator = Collator.getInstance(new Locale(p_languageCode == null ? "en" : p_languageCode));
		m_collator.setStrength(Collator.SECONDARY);
	}

	public int compare(AccessControlEntry p_left, AccessControlEntry p_right)
	{
		String l_left = p_left.getPrincipalID();
		String l_right = p_right.getPrincipalID();
		int l_result = rank(l_left) - rank(l_right);
		if (l_result == 0)
			l_result = m_collator.compare(l_left, l_right);
		if (l_result == 0)
			l_result = l_left.compareTo(l_right);
		return l_result;
	}

	private static int rank(String p_principalID)
	{
		for (int i = 0; i < WELL_KNOWN.length; i++)
		{
			if (WELL_KNOWN[i].equals(p_principalID))
				return i;
		}
		return WELL_KNOWN.length;
	}
}
