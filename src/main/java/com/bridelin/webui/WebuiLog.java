/*
 * Gives the web UI its own log source by forwarding each message to CustomLog under the name held
 * in m_name. Info and error messages always pass through; trace messages are dropped unless
 * m_bTraceOn is set.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.CustomLog;

public class WebuiLog extends CustomLog
{
	/**
	 * Public and mutable, so reassigning it changes the source name on every later message.
	 */
	static public String m_name = "WebUI";
  /**
   * Off by default, and read on every logTrace call.
   */
  static public boolean m_bTraceOn = false;

	static private final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WebuiLog.java,v 42.1 2004/05/28 23:08:38 jdoe Exp $");

	public static void logTrace(String p_location, String p_message)
	{
    if (m_bTraceOn)
  		CustomLog.logTrace(m_name, p_location, p_message);
	}

	public static void logInfo(String p_location, String p_message)
	{
		CustomLog.logInfo(m_name, p_location, p_message);
	}

	public static void logError(String p_location, String p_message)
	{
		CustomLog.logError(m_name, p_location, p_message);
	}

	public static void logInfo(String p_location, String p_message, Exception p_exception)
	{
		CustomLog.logInfo(m_name, p_location, p_message, p_exception);
	}

	public static void logError(String p_location, String p_message, Exception p_exception)
	{
		CustomLog.logError(m_name, p_location, p_message, p_exception);
	}

}
