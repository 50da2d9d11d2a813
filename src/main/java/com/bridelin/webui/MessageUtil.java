package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility functions for handling messages
 */
public class MessageUtil
{
	/** get the message bundle for the provided user */
	public static MessageBundle getUserMessageBundle(UserBase p_user) throws BridelinException {
		// The bundle follows the user's stored language code, not the browser's.
		return getMessageBundle(p_user.getLanguageCode());
	}

	/** get the message bundle for the provided language */
	public static MessageBundle getMessageBundle(String p_languageCode)
	{
		// Every web UI message comes from the "com.bridelin.webui.Common" bundle.
		return MessageBundleFactory.getMessageBundle("com.bridelin.webui.Common", p_languageCode);
	}

	/** get the default message bundle. */
	public static MessageBundle getDefaultMessageBundle(HttpServletRequest p_req)
	{
		// The language is chosen from the request's preferences, for use when no user language is
		// known.
		return MessageBundleFactory.getPreferredMessageBundle("com.bridelin.webui.Common", p_req);
	}

    /** CVS tag for ident */
    private static final String RCSVersion = ClassVersionCache.addClass(
            "$Header: /usr/cvs/wfs42/com/bridelin/webui/MessageUtil.java,v 42.0 2003/12/05 01:58:40 devtwo Exp $" );
}
