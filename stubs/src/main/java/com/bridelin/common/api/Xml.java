// Small in-memory replacement of the file server's core: a reversible mapping of any string to a legal XML element name.
package com.bridelin.common.api;

public class Xml
{
	/**
	 * Keeps ASCII letters and digits (and '-' after the first character); every other character,
	 * '_' included, becomes "_xHHHH_" with its UTF-16 code in hex.
	 */
	public static String escapeStringForXmlElementName(String p_string)
	{
		StringBuffer l_name = new StringBuffer();
		for (int i = 0; i < p_string.length(); i++)
		{
			char l_c = p_string.charAt(i);
			boolean l_keep = (l_c >= 'a' && l_c <= 'z') || (l_c >= 'A' && l_c <= 'Z')
				|| (i > 0 && ((l_c >= '0' && l_c <= '9') || l_c == '-'));
			if (l_keep)
			{
				l_name.append(l_c);
			}
			else
			{
				String l_hex = Integer.toHexString(l_c);
				l_name.append("_x").append("0000".substring(l_hex.length())).append(l_hex).append('_');
			}
		}
		return l_name.toString();
	}

	/**
	 * The inverse of escapeStringForXmlElementName: each "_xHHHH_" becomes its character again.
	 */
	public static String unescapeStringForXmlElementName(String p_name)
	{
		StringBuffer l_string = new StringBuffer();
		int i = 0;
		while (i < p_name.length())
		{
			if (p_name.startsWith("_x", i) && i + 7 <= p_name.length() && p_name.charAt(i + 6) == '_')
			{
				int l_code = 0;
				for (int j = i + 2; j < i + 6 && l_code >= 0; j++)
				{
					int l_digit = Character.digit(p_name.charAt(j), 16);
					l_code = l_digit < 0 ? -1 : l_code * 16 + l_digit;
				}
				if (l_code >= 0)
				{
					l_string.append((char) l_code);
					i += 7;
					continue;
				}
			}
			l_string.append(p_name.charAt(i));
			i++;
		}
		return l_string.toString();
	}
}
