// Small in-memory replacement of the file server's core: finds the message bundle (a properties resource bundle) of a language.
package com.bridelin.common.api;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class MessageBundleFactory
{
	/** The language of the base bundle (the one without a language suffix). */
	static final String DEFAULT_LANGUAGE = "en";

	private static final ResourceBundle.Control NO_FALLBACK =
		ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	/**
	 * @return the bundle of that language, or null when the language has none
	 */
	public static MessageBundle getMessageBundle(String p_baseName, String p_languageCode)
	{
		if (p_languageCode == null || p_languageCode.equals(""))
			return null;
		try
		{
			ResourceBundle l_bundle = ResourceBundle.getBundle(p_baseName, new Locale(p_languageCode), NO_FALLBACK);
			String l_bundleLanguage = l_bundle.getLocale().getLanguage();
			if (l_bundleLanguage.equals(new Locale(p_languageCode).getLanguage()))
				return new MessageBundle(l_bundle, l_bundle.getLocale());
			if (l_bundleLanguage.equals("") && p_languageCode.equals(DEFAULT_LANGUAGE))
				return new MessageBundle(l_bundle, new Locale(DEFAULT_LANGUAGE));
		}
		catch (MissingResourceException l_mre)
		{
			// no bundle for this language
		}
		return null;
	}

	/**
	 * @return the bundle of the first language the browser accepts that has one, else the default
	 *         bundle; never null
	 */
	public static MessageBundle getPreferredMessageBundle(String p_baseName, HttpServletRequest p_req)
	{
		Enumeration l_locales = p_req.getLocales();
		while (l_locales != null && l_locales.hasMoreElements())
		{
			MessageBundle l_bundle = getMessageBundle(p_baseName, ((Locale) l_locales.nextElement()).getLanguage());
			if (l_bundle != null)
				return l_bundle;
		}
		MessageBundle l_default = getMessageBundle(p_baseName, DEFAULT_LANGUAGE);
		return l_default != null ? l_default : new MessageBundle(null, new Locale(DEFAULT_LANGUAGE));
	}
}
