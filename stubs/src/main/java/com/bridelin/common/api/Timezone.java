// Small in-memory replacement of the file server's core: a time zone known by its Java zone ID.
package com.bridelin.common.api;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class Timezone
{
	private static final Set m_ids = new HashSet(Arrays.asList(TimeZone.getAvailableIDs()));

	private String m_code;

	private Timezone(String p_code)
	{
		m_code = p_code;
	}

	/**
	 * @return the time zone of that Java zone ID, or null if there is none
	 */
	public static Timezone findTimezone(String p_code)
	{
		if (p_code == null || !m_ids.contains(p_code))
			return null;
		return new Timezone(p_code);
	}

	public TimeZone getJavaTimeZone()
	{
		return TimeZone.getTimeZone(m_code);
	}
}
