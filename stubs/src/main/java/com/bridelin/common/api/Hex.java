// Small in-memory replacement of the file server's core: plain lower-case hex encoding of bytes.
package com.bridelin.common.api;

public class Hex
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String bytesToHex(byte[] p_bytes)
	{
		StringBuffer l_hex = new StringBuffer(p_bytes.length * 2);
		for (int i = 0; i < p_bytes.length; i++)
		{
			l_hex.append(DIGITS[(p_bytes[i] >> 4) & 0x0f]);
			l_hex.append(DIGITS[p_bytes[i] & 0x0f]);
		}
		return l_hex.toString();
	}

	/**
	 * @exception IllegalArgumentException if the text is not an even number of hex digits
	 */
	public static byte[] hexToBytes(String p_hex)
	{
		if (p_hex.length() % 2 != 0)
			throw new IllegalArgumentException("Odd number of hex digits: " + p_hex);
		byte[] l_bytes = new byte[p_hex.length() / 2];
		for (int i = 0; i < l_bytes.length; i++)
		{
			int l_high = Character.digit(p_hex.charAt(2 * i), 16);
			int l_low = Character.digit(p_hex.charAt(2 * i + 1), 16);
			if (l_high < 0 || l_low < 0)
				throw new IllegalArgumentException("Not a hex string: " + p_hex);
			l_bytes[i] = (byte) ((l_high << 4) | l_low);
		}
		return l_bytes;
	}
}
