// Small in-memory replacement of the file server's core: request parameter, URL encoding and formatting helpers of the servlets.
package com.bridelin.util.api;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.ModificationCollisionException;
import com.bridelin.storageServer.api.ParameterValueUnchangedException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

public class ServletUtil
{
	private static final String UTF8 = "UTF-8";
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * @return the first value of the parameter (not trimmed, read as UTF-8), or the default when
	 *         the parameter is absent
	 */
	public static String getStringParameter(HttpServletRequest p_req, String p_name, String p_default)
	{
		return getStringParameter(p_req, p_name, p_default, UTF8);
	}

	/**
	 * Like getStringParameter, with the value read in the given charset ("UTF8", "SJIS", ...).
	 */
	public static String getStringParameter(HttpServletRequest p_req, String p_name, String p_default, String p_charset)
	{
		String l_value = p_req.getParameter(p_name);
		if (l_value == null)
			return p_default;
		return redecode(l_value, p_charset);
	}

	/**
	 * Containers that read parameters as ISO-8859-1 leave each byte in one char; those bytes are
	 * decoded again in the charset. A value that has a char above 0xFF, or whose bytes are not
	 * valid in the charset, was already decoded and is kept.
	 */
	private static String redecode(String p_value, String p_charset)
	{
		byte[] l_bytes = new byte[p_value.length()];
		boolean l_nonAscii = false;
		for (int i = 0; i < l_bytes.length; i++)
		{
			char l_c = p_value.charAt(i);
			if (l_c > 0xFF)
				return p_value;
			l_nonAscii |= l_c > 0x7F;
			l_bytes[i] = (byte) l_c;
		}
		if (!l_nonAscii)
			return p_value;
		try
		{
			return strictDecode(l_bytes, 0, l_bytes.length, p_charset);
		}
		catch (Exception l_e)
		{
			return p_value;
		}
	}

	private static String strictDecode(byte[] p_bytes, int p_offset, int p_length, String p_charset)
		throws CharacterCodingException
	{
		return Charset.forName(p_charset).newDecoder()
			.onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT)
			.decode(ByteBuffer.wrap(p_bytes, p_offset, p_length)).toString();
	}

	/**
	 * @return the parameter as an int, or the default when it is absent or not a number
	 */
	public static int getIntParameter(HttpServletRequest p_req, String p_name, int p_default)
	{
		String l_value = p_req.getParameter(p_name);
		try
		{
			return l_value == null ? p_default : Integer.parseInt(l_value.trim());
		}
		catch (NumberFormatException l_nfe)
		{
			return p_default;
		}
	}

	/**
	 * @return the parameter as a double, or the default when it is absent or not a number
	 */
	public static double getDoubleParameter(HttpServletRequest p_req, String p_name, double p_default)
	{
		String l_value = p_req.getParameter(p_name);
		try
		{
			return l_value == null ? p_default : Double.parseDouble(l_value.trim());
		}
		catch (NumberFormatException l_nfe)
		{
			return p_default;
		}
	}

	/**
	 * Percent-encodes the UTF-8 bytes of the text; only ASCII letters, digits and "-_.~" are left
	 * as they are, so '/' and ' ' are encoded too. httpSafe2String gives the text back.
	 */
	public static String string2HttpSafe(String p_string)
	{
		try
		{
			return encode(p_string, UTF8, false);
		}
		catch (UnsupportedEncodingException l_uee)
		{
			throw new IllegalStateException(l_uee.toString());
		}
	}

	/**
	 * Like string2HttpSafe, with the bytes of the given charset.
	 */
	public static String string2HttpSafe(String p_string, String p_charset) throws UnsupportedEncodingException
	{
		return encode(p_string, p_charset, false);
	}

	/**
	 * Like string2HttpSafe, but leaves '/' as it is.
	 */
	public static String string2HttpSafeMicrosoftBug(String p_string) throws UnsupportedEncodingException
	{
		return encode(p_string, UTF8, true);
	}

	private static String encode(String p_string, String p_charset, boolean p_keepSlash) throws UnsupportedEncodingException
	{
		if (p_string == null)
			return null;
		byte[] l_bytes = p_string.getBytes(p_charset);
		StringBuffer l_safe = new StringBuffer(l_bytes.length);
		for (int i = 0; i < l_bytes.length; i++)
		{
			int l_b = l_bytes[i] & 0xFF;
			if ((l_b >= 'a' && l_b <= 'z') || (l_b >= 'A' && l_b <= 'Z') || (l_b >= '0' && l_b <= '9')
				|| l_b == '-' || l_b == '_' || l_b == '.' || l_b == '~' || (p_keepSlash && l_b == '/'))
			{
				l_safe.append((char) l_b);
			}
			else
			{
				l_safe.append('%').append(HEX_DIGITS[l_b >> 4]).append(HEX_DIGITS[l_b & 0x0F]);
			}
		}
		return l_safe.toString();
	}

	/**
	 * Decodes %XX sequences (UTF-8). A '%' that does not start a valid sequence, and bytes that are
	 * not valid UTF-8, are kept as they are.
	 */
	public static String httpSafe2String(String p_string)
	{
		if (p_string == null || p_string.indexOf('%') < 0)
			return p_string;
		StringBuffer l_result = new StringBuffer(p_string.length());
		int i = 0;
		while (i < p_string.length())
		{
			int l_start = i;
			ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
			while (i + 2 < p_string.length() && p_string.charAt(i) == '%'
				&& Character.digit(p_string.charAt(i + 1), 16) >= 0 && Character.digit(p_string.charAt(i + 2), 16) >= 0)
			{
				l_bytes.write(Character.digit(p_string.charAt(i + 1), 16) * 16 + Character.digit(p_string.charAt(i + 2), 16));
				i += 3;
			}
			if (l_bytes.size() > 0)
			{
				try
				{
					l_result.append(strictDecode(l_bytes.toByteArray(), 0, l_bytes.size(), UTF8));
				}
				catch (CharacterCodingException l_cce)
				{
					l_result.append(p_string.substring(l_start, i));
				}
			}
			else
			{
				l_result.append(p_string.charAt(i));
				i++;
			}
		}
		return l_result.toString();
	}

	/**
	 * Escapes &amp; &lt; &gt; &quot; and ' as XML entities; everything else, newlines included, is
	 * left as it is.
	 */
	public static String makeHtmlSafe(String p_string)
	{
		if (p_string == null)
			return "";
		StringBuffer l_safe = new StringBuffer(p_string.length());
		for (int i = 0; i < p_string.length(); i++)
		{
			char l_c = p_string.charAt(i);
			switch (l_c)
			{
			case '&': l_safe.append("&amp;"); break;
			case '<': l_safe.append("&lt;"); break;
			case '>': l_safe.append("&gt;"); break;
			case '"': l_safe.append("&quot;"); break;
			case '\'': l_safe.append("&#39;"); break;
			default: l_safe.append(l_c);
			}
		}
		return l_safe.toString();
	}

	/**
	 * @return the date as "yyyy-MM-dd'T'HH:mm:ss'Z'" in GMT
	 */
	public static String formatDateToISO8601(Date p_date)
	{
		SimpleDateFormat l_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return l_format.format(p_date);
	}

	/**
	 * @param p_requestURI the raw request URI, e.g. "/webui/jdoe/a.doc" or "/webui%2Fjdoe%2Fa.doc"
	 * @param p_servletName the last segment of the servlet path, e.g. "webui"
	 * @return the decoded entry path after the servlet segment, starting with "/", or "" when
	 *         nothing follows it
	 */
	public static String stripServletInPrefixFromURI(String p_requestURI, String p_servletName)
	{
		if (p_requestURI == null)
			return "";
		String l_segment = "/" + p_servletName;
		int l_from = 0;
		while ((l_from = p_requestURI.indexOf(l_segment, l_from)) >= 0)
		{
			String l_rest = p_requestURI.substring(l_from + l_segment.length());
			// "/webui/" names no entry, like "/webui"; the root itself comes as "/webui%2F"
			if (l_rest.equals("/"))
				return "";
			if (l_rest.equals("") || l_rest.startsWith("/") || l_rest.toUpperCase().startsWith("%2F"))
				return httpSafe2String(l_rest);
			l_from++;
		}
		return "";
	}

	/**
	 * @return the size as "n bytes", "n KB", "n MB" or "n GB" (one decimal) in the bundle's
	 *         language, the units from the keys SIZE_BYTES_FORMAT ... SIZE_GB_FORMAT
	 */
	public static String getPrintableNumberBytes(long p_bytes, MessageBundle p_bundle)
	{
		String[] l_keys = { "SIZE_BYTES_FORMAT", "SIZE_KB_FORMAT", "SIZE_MB_FORMAT", "SIZE_GB_FORMAT" };
		double l_size = p_bytes;
		int l_unit = 0;
		while (l_unit < l_keys.length - 1 && Math.abs(l_size) >= 1024)
		{
			l_size /= 1024;
			l_unit++;
		}
		NumberFormat l_format = NumberFormat.getNumberInstance(p_bundle.getLocale());
		l_format.setMaximumFractionDigits(l_unit == 0 ? 0 : 1);
		return p_bundle.getFormattedString(l_keys[l_unit], l_format.format(l_size));
	}

	/**
	 * @return the order of day, month and year in the format, e.g. "MDY"
	 */
	public static String getDateOrder(DateFormat p_format)
	{
		if (!(p_format instanceof SimpleDateFormat))
			return "MDY";
		String l_pattern = ((SimpleDateFormat) p_format).toPattern();
		String l_order = "";
		boolean l_quoted = false;
		for (int i = 0; i < l_pattern.length(); i++)
		{
			char l_c = l_pattern.charAt(i);
			if (l_c == '\'')
				l_quoted = !l_quoted;
			else if (!l_quoted)
			{
				char l_part = (l_c == 'd') ? 'D' : (l_c == 'M' || l_c == 'L') ? 'M' : (l_c == 'y' || l_c == 'Y') ? 'Y' : 0;
				if (l_part != 0 && l_order.indexOf(l_part) < 0)
					l_order += l_part;
			}
		}
		return l_order.length() == 3 ? l_order : "MDY";
	}

	/**
	 * @return the content type for the file name's extension, or null if unknown
	 */
	public static String getMimeType(ServletContext p_context, String p_fileName)
	{
		String l_type = (p_context == null) ? null : p_context.getMimeType(p_fileName);
		return (l_type != null) ? l_type : URLConnection.guessContentTypeFromName(p_fileName);
	}

	public static Timestamp getGMT()
	{
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return a random non-negative int
	 */
	public static int getRandom()
	{
		return new Random().nextInt(Integer.MAX_VALUE);
	}

	/**
	 * @return the parent path, as FileSystemUtil gives it
	 */
	public static String getParentFullName(String p_path)
	{
		return FileSystemUtil.getParentFullName(p_path);
	}

	/**
	 * @return the last segment of the path, as FileSystemUtil gives it
	 */
	public static String getBaseName(String p_path)
	{
		return FileSystemUtil.getBaseName(p_path);
	}

	/**
	 * Adds the cookie to the response, with path "/" unless it has one.
	 */
	public static void addCookie(HttpServletResponse p_res, Cookie p_cookie)
	{
		if (p_cookie.getPath() == null)
			p_cookie.setPath("/");
		p_res.addCookie(p_cookie);
	}

	/**
	 * Reads a form choice for a folder property. The parameter's values are the keys of
	 * p_paramToPropValue, which maps them to property values; an absent or unknown value counts
	 * as p_defaultParamValue, as does an absent property. The form may carry the choice it was
	 * shown with as p_paramName + "_original".
	 *
	 * @return the requested parameter value
	 * @throws ParameterValueUnchangedException the property has the requested value already (and p_force is false)
	 * @throws ModificationCollisionException the property changed since the form was shown
	 */
	public static String computeParameterValue(HttpServletRequest p_req, FileSystemEntry p_dir, String p_paramName, String p_defaultParamValue,
		Hashtable p_paramToPropValue, String p_propNamespace, String p_propName, boolean p_force) throws StorageServerException
	{
		String l_current;
		try
		{
			Property l_prop = p_dir.getProperty(PropertyDefinitionManager.findPropertyDefinition(p_propNamespace, p_propName, p_dir.getContext()), false);
			l_current = l_prop != null ? l_prop.getValue() : (String) p_paramToPropValue.get(p_defaultParamValue);
		}
		catch (StorageServerException l_sse)
		{
			throw l_sse;
		}
		catch (BridelinException l_be)
		{
			throw new StorageServerException("reading " + p_propName + " failed", l_be, p_dir.getContext());
		}
		String l_original = getStringParameter(p_req, p_paramName + "_original", null);
		if (l_original != null && p_paramToPropValue.containsKey(l_original) && !p_paramToPropValue.get(l_original).equals(l_current))
			throw new ModificationCollisionException(p_propName, p_dir.getContext());
		String l_requested = getStringParameter(p_req, p_paramName, p_defaultParamValue);
		if (!p_paramToPropValue.containsKey(l_requested))
			l_requested = p_defaultParamValue;
		if (!p_force && p_paramToPropValue.get(l_requested).equals(l_current))
			throw new ParameterValueUnchangedException(p_propName, p_dir.getContext());
		return l_requested;
	}
}
