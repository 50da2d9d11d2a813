// Small in-memory replacement of the file server's core: writes trace, info and error messages to the server log (java.util.logging).
package com.bridelin.common.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomLog
{
	private static final Logger m_logger = Logger.getLogger("com.bridelin");

	public static void logTrace(String p_name, String p_location, String p_message)
	{
		log(Level.INFO, "TRACE " + p_name, p_location, p_message, null);
	}

	public static void logInfo(String p_name, String p_location, String p_message)
	{
		log(Level.INFO, p_name, p_location, p_message, null);
	}

	public static void logInfo(String p_name, String p_location, String p_message, Exception p_exception)
	{
		log(Level.INFO, p_name, p_location, p_message, p_exception);
	}

	public static void logError(String p_name, String p_location, String p_message)
	{
		log(Level.SEVERE, p_name, p_location, p_message, null);
	}

	public static void logError(String p_name, String p_location, String p_message, Exception p_exception)
	{
		log(Level.SEVERE, p_name, p_location, p_message, p_exception);
	}

	public static boolean isInfoLogging()
	{
		return m_logger.isLoggable(Level.INFO);
	}

	private static void log(Level p_level, String p_name, String p_location, String p_message, Exception p_exception)
	{
		m_logger.log(p_level, "[" + p_name + "] " + p_location + ": " + p_message, p_exception);
	}
}
