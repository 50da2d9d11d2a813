// Small in-memory replacement of the file server's core: random identifiers made of URL-safe characters.
package com.bridelin.common;

import java.security.SecureRandom;

public class RandomUtil
{
	private static final String URL_SAFE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom m_random = new SecureRandom();

	public static String generateURLSafeRandomID(int p_length)
	{
		StringBuffer l_id = new StringBuffer(p_length);
		for (int i = 0; i < p_length; i++)
			l_id.append(URL_SAFE_CHARS.charAt(m_random.nextInt(URL_SAFE_CHARS.length())));
		return l_id.toString();
	}
}
