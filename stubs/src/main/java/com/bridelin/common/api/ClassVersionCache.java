// Small in-memory replacement of the file server's core: records the version string of each class for diagnostics.
package com.bridelin.common.api;

import java.util.Vector;

public class ClassVersionCache
{
	/** Version strings in the order the classes were loaded. */
	static final Vector m_versions = new Vector();

	/**
	 * Records the version string of a class.
	 * @return the version string unchanged
	 */
	public static String addClass(String p_version)
	{
		m_versions.add(p_version);
		return p_version;
	}
}
