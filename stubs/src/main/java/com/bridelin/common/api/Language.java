// Small in-memory replacement of the file server's core: the languages installed, i.e. those with a web UI message bundle.
package com.bridelin.common.api;

import java.util.Locale;
import java.util.Vector;

import com.bridelin.security.api.Context;

public class Language
{
	private static final String BUNDLE_PATH = "com/bridelin/webui/Common_";
	private static Language[] m_allLanguages;

	private String m_name;

	Language(String p_name)
	{
		m_name = p_name;
	}

	/**
	 * @return the default language first, then every language that has a message bundle
	 */
	public static synchronized Language[] getAllLanguages(Context p_context)
	{
		if (m_allLanguages == null)
		{
			Vector l_languages = new Vector();
			l_languages.add(new Language(MessageBundleFactory.DEFAULT_LANGUAGE));
			String[] l_codes = Locale.getISOLanguages();
			ClassLoader l_loader = Language.class.getClassLoader();
			for (int i = 0; i < l_codes.length; i++)
			{
				if (!l_codes[i].equals(MessageBundleFactory.DEFAULT_LANGUAGE)
					&& l_loader.getResource(BUNDLE_PATH + l_codes[i] + ".properties") != null)
				{
					l_languages.add(new Language(l_codes[i]));
				}
			}
			m_allLanguages = (Language[]) l_languages.toArray(new Language[0]);
		}
		return (Language[]) m_allLanguages.clone();
	}

	/**
	 * @return the language code, e.g. "en"
	 */
	public String getName()
	{
		return m_name;
	}
}
