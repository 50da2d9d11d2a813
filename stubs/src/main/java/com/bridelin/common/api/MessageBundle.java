// Small in-memory replacement of the file server's core: the localized messages of one language (a missing key gives the key itself).
package com.bridelin.common.api;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle
{
	private ResourceBundle m_bundle;
	private Locale m_locale;

	/**
	 * @param p_bundle the messages, or null for a bundle that knows no key
	 */
	MessageBundle(ResourceBundle p_bundle, Locale p_locale)
	{
		m_bundle = p_bundle;
		m_locale = p_locale;
	}

	/**
	 * @return the message, or the key itself when the bundle has no such key
	 */
	public String getString(String p_key)
	{
		if (m_bundle == null || p_key == null)
			return p_key;
		try
		{
			return m_bundle.getString(p_key);
		}
		catch (MissingResourceException l_mre)
		{
			return p_key;
		}
	}

	public String getFormattedString(String p_key, String p_arg)
	{
		return getFormattedString(p_key, new Object[] { p_arg });
	}

	/**
	 * @return the message with {0}, {1}, ... replaced by the arguments (java.text.MessageFormat)
	 */
	public String getFormattedString(String p_key, Object[] p_args)
	{
		String l_pattern = getString(p_key);
		try
		{
			return new MessageFormat(l_pattern, m_locale).format(p_args);
		}
		catch (IllegalArgumentException l_iae)
		{
			return l_pattern;
		}
	}

	public Locale getLocale()
	{
		return m_locale;
	}
}
