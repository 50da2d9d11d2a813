// Small in-memory replacement of the file server's core: works around what particular browsers send or need.
package com.bridelin.util;

import javax.servlet.http.HttpServletRequest;

public class QuirkyUserAgent
{
	private String m_userAgent;

	public QuirkyUserAgent(HttpServletRequest p_req)
	{
		String l_userAgent = p_req.getHeader("User-Agent");
		m_userAgent = l_userAgent == null ? "" : l_userAgent;
	}

	/**
	 * @return true for Internet Explorer on Windows, whose mailto links need Shift_JIS for Japanese
	 */
	public boolean mayClientNeedShiftJIS()
	{
		return m_userAgent.indexOf("MSIE") >= 0 && m_userAgent.indexOf("Windows") >= 0;
	}

	/**
	 * Drops the client-side folder some browsers send with the file name ("C:\dir\f.txt" gives
	 * "f.txt") and decodes the quotes browsers escape as "%22".
	 * @return the bare file name, possibly ""
	 */
	public String fixReceivedFilename(String p_fileName)
	{
		String l_name = p_fileName.replace('\\', '/');
		l_name = l_name.substring(l_name.lastIndexOf('/') + 1);
		int l_quote;
		while ((l_quote = l_name.indexOf("%22")) >= 0)
			l_name = l_name.substring(0, l_quote) + '"' + l_name.substring(l_quote + 3);
		return l_name.trim();
	}
}
