// Small in-memory replacement of the file server's core: pushes a login session's idle timeout forward.
package com.bridelin.security;

import com.bridelin.security.api.SessionManager;

/**
 * Keeps long transfers from letting their login session expire.
 */
public class SessionTimeoutCacheThread
{
	/** Moves the idle expiry of the session to the given time (milliseconds). */
	public static void updateIdleTimeout(String p_sessionID, long p_newIdleExpiryMillis)
	{
		if (p_sessionID != null)
		{
			SessionManager.setIdleExpiry(p_sessionID, p_newIdleExpiryMillis);
		}
	}

	private SessionTimeoutCacheThread()
	{
	}
}
