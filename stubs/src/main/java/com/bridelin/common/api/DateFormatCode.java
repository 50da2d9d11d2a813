// Small in-memory replacement of the file server's core: the numbered date-time display styles (0..19) of a user.
package com.bridelin.common.api;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatCode
{
	/** Code c uses date style DATE_STYLES[c / 5] and time style TIME_STYLES[c % 5]. */
	private static final int[] DATE_STYLES = { DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT };
	private static final int NO_TIME = -1;
	private static final int[] TIME_STYLES = { NO_TIME, DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT };
	private static final int DEFAULT_CODE = 19;

	private int m_code;

	public DateFormatCode(int p_code)
	{
		m_code = (p_code >= 0 && p_code < DATE_STYLES.length * TIME_STYLES.length) ? p_code : DEFAULT_CODE;
	}

	/**
	 * @return the date-time format of this style in the given language and time zone
	 */
	public DateFormat getDateFormat(String p_languageCode, String p_timezoneCode)
	{
		Locale l_locale = new Locale(p_languageCode == null ? "en" : p_languageCode);
		int l_dateStyle = DATE_STYLES[m_code / TIME_STYLES.length];
		int l_timeStyle = TIME_STYLES[m_code % TIME_STYLES.length];
		DateFormat l_format = (l_timeStyle == NO_TIME)
			? DateFormat.getDateInstance(l_dateStyle, l_locale)
			: DateFormat.getDateTimeInstance(l_dateStyle, l_timeStyle, l_locale);
		if (p_timezoneCode != null)
			l_format.setTimeZone(TimeZone.getTimeZone(p_timezoneCode));
		return l_format;
	}
}
