// Small in-memory replacement of the file server's core: a second logger whose messages carry numeric codes.
package com.bridelin.util;

import com.bridelin.common.api.CustomLog;

public class XSSLog
{
	private static final String NAME = "XSS";

	/** Whether info messages are logged. */
	public static boolean m_bInfo = CustomLog.isInfoLogging();

	public static void logException(int p_code, String p_location, Exception p_exception)
	{
		CustomLog.logError(NAME, p_location, "[" + p_code + "] " + p_exception, p_exception);
	}

	public static void log(int p_code, String p_location, String p_message)
	{
		CustomLog.logInfo(NAME, p_location, "[" + p_code + "] " + p_message);
	}
}
