package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

//
// WebuiIcon - Icon retrieval helper class
//
public class WebuiIcon
{    
	public static String getIcon(String p_fulltype)
	{
		// Keys are stored in lower case, so lookup ignores case; a null type throws.
		p_fulltype = p_fulltype.toLowerCase();

		if (m_icons == null)
			initialize();
	
		// Look for the icon for the full mime type
		String l_icon = null;
		l_icon = (String)m_icons.get(p_fulltype);
		if (l_icon != null)
			return l_icon;

		// No match, so split the full mime type into category/type
		String l_category;
		int l_slash = p_fulltype.indexOf("/");
		// A slash at the very start or end counts as malformed, so the whole string is used as the
		// category.
		if ( (l_slash > 0) && (l_slash < (p_fulltype.length()-1)) )
		{
			l_category = p_fulltype.substring(0,l_slash);
		}
		else // malformed mime type, so just make everything category
			l_category = p_fulltype;

		// Look for the icon for the category/* 
		l_icon = (String)m_icons.get(l_category+"/*");
		if (l_icon != null)
			return l_icon;
        
		// Use the */* icon
		l_icon = (String)m_icons.get("*/*");
		return l_icon;
	}

	public static int getIconWidth()
	{
		if (m_icons == null)
			initialize();

		return m_iconWidth;
	}

	public static int getIconHeight()
	{
		if (m_icons == null)
			initialize();

		return m_iconHeight;
	}

	public static String[] getKnownMimeTypes()
	{
		if (m_icons == null)
			initialize();

		String l_allMimeTypes[] = (String[])m_icons.keySet().toArray(new String[0]);

		java.util.ArrayList l_knownMimeTypeList = new java.util.ArrayList();
		for (int i = 0; i < l_allMimeTypes.length; i++)
		{
			// Wildcard entries and keys starting with "xythoswebui" are left out, so only real
			// MIME types are returned.
			if (!l_allMimeTypes[i].startsWith("xythoswebui") && (l_allMimeTypes[i].indexOf('*') <= -1) )
			{
				l_knownMimeTypeList.add(l_allMimeTypes[i]);
			}
		}//for
		
		// text/plain is always added here, because it has no key in the bundle.
		l_knownMimeTypeList.add("text/plain"); //Not in properties so it is not tied to a particular icon

		String l_knownMimeTypes[] = (String[])l_knownMimeTypeList.toArray(new String[0]);
		java.util.Arrays.sort(l_knownMimeTypes);

		return l_knownMimeTypes;
	}

	//
	//
	// Private Members
	//
	//

	static private volatile Hashtable m_icons;
	static private int m_iconWidth = 20;
	static private int m_iconHeight = 18;
	static private final String m_defaultIcon = "fileicons/file.gif";

	static synchronized private void initialize()
	{
		// The table is filled before it is published, so other threads never see it half filled.
		Hashtable l_icons = new Hashtable();

		try
		{
			// Keys containing a slash are icon types; ICON_WIDTH and ICON_HEIGHT replace the 20x18
			// defaults.
			PropertyResourceBundle l_bundle = (PropertyResourceBundle)ResourceBundle.getBundle("com.bridelin.webui.Icon");
			for(Enumeration l_keys = l_bundle.getKeys(); l_keys.hasMoreElements();)
			{
				String l_type = (String)l_keys.nextElement();
				String l_icon = l_bundle.getString(l_type);

				if (l_type.indexOf("/") > 0) // is it a mime-type string?
					l_icons.put(l_type.trim().toLowerCase(),l_icon.trim());
				else // Other strings
				{
					if (l_type.trim().equals("ICON_WIDTH"))
						m_iconWidth = Integer.parseInt(l_icon);
					else if (l_type.trim().equals("ICON_HEIGHT"))
						m_iconHeight = Integer.parseInt(l_icon);
					else
						{ /* ignore unknown properties */ }
				}
			}
		}
		catch(Exception e)
		{
			l_icons.put("*/*", m_defaultIcon);
		}
		m_icons = l_icons;
	}

	private static final String RCSVersion=ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WebuiIcon.java,v 42.3 2004/11/23 17:28:11 jdoe Exp $");
}
