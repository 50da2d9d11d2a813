// Small in-memory replacement of the file server's core: pure helpers on absolute entry paths.
package com.bridelin.storageServer.api;

import java.util.ArrayList;
import java.util.List;

public class FileSystemUtil
{
	private FileSystemUtil()
	{
	}

	/**
	 * "/a/b/c" gives "/a/b", "/a" gives "/", and "/" (or "") gives "".
	 */
	public static String getParentFullName(String p_path)
	{
		String[] l_parts = parseName(p_path);
		if (l_parts.length == 0)
			return "";
		StringBuffer l_parent = new StringBuffer();
		for (int i = 0; i < l_parts.length - 1; i++)
			l_parent.append('/').append(l_parts[i]);
		return l_parent.length() == 0 ? "/" : l_parent.toString();
	}

	/**
	 * "/a/b.txt" gives "b.txt"; the root gives "".
	 */
	public static String getBaseName(String p_path)
	{
		String[] l_parts = parseName(p_path);
		return l_parts.length == 0 ? "" : l_parts[l_parts.length - 1];
	}

	/**
	 * The path's segments without empty ones: "/a//b/" gives {a, b}.
	 */
	public static String[] parseName(String p_path)
	{
		List l_parts = new ArrayList();
		if (p_path != null)
		{
			int l_start = 0;
			for (int i = 0; i <= p_path.length(); i++)
			{
				if (i == p_path.length() || p_path.charAt(i) == '/')
				{
					if (i > l_start)
						l_parts.add(p_path.substring(l_start, i));
					l_start = i + 1;
				}
			}
		}
		return (String[]) l_parts.toArray(new String[0]);
	}

	/**
	 * "/a/" gives "/a"; "/" stays "/".
	 */
	public static String stripTrailingSlash(String p_path)
	{
		String l_path = p_path;
		while (l_path.length() > 1 && l_path.endsWith("/"))
			l_path = l_path.substring(0, l_path.length() - 1);
		return l_path;
	}

	/**
	 * "/a/b" gives "/a"; "/" gives "/".
	 */
	public static String getTopLevelDirectory(String p_path)
	{
		String[] l_parts = parseName(p_path);
		return l_parts.length == 0 ? "/" : "/" + l_parts[0];
	}
}
