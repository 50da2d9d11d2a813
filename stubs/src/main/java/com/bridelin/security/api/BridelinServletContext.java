// Small in-memory replacement of the file server's core: the context of one HTTP request.
package com.bridelin.security.api;

import javax.servlet.http.HttpServletRequest;

/**
 * The context ContextFactory makes for an HTTP request after it has worked out who the user is.
 */
public interface BridelinServletContext extends Context
{
	/** True when the request carried credentials that were rejected. */
	boolean getAuthFailed();

	HttpServletRequest getHttpServletRequest();
}
