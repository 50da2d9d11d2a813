// Small in-memory replacement of the file server's core: the server settings, read from webfileserver.properties.
package com.bridelin.storageServer.api;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * The settings of the server, read from the resource "/webfileserver.properties". A system
 * property "webfileserver.&lt;key&gt;" overrides the key of the same name in the file.
 * AdminUtil.loadParameters reads the file again; until then it is read at first use.
 */
public class Parameters
{
	/**
	 * The one-way routine that passwords are stored with: SHA-256 of the bytes.
	 */
	public static class EncryptionRoutine
	{
		EncryptionRoutine()
		{
		}

		public byte[] encrypt(byte[] p_clear)
		{
			try
			{
				return MessageDigest.getInstance("SHA-256").digest(p_clear);
			}
			catch (java.security.NoSuchAlgorithmException l_e)
			{
				throw new IllegalStateException("Parameters: SHA-256 is not available");
			}
		}
	}

	/** Reads the settings file again. */
	public static synchronized void load()
	{
		Properties l_settings = new Properties();
		InputStream l_in = Parameters.class.getResourceAsStream("/" + SETTINGS_FILE);
		if (l_in == null)
		{
			throw new IllegalStateException("Parameters: resource " + SETTINGS_FILE + " not found");
		}
		try
		{
			try
			{
				l_settings.load(l_in);
			}
			finally
			{
				l_in.close();
			}
		}
		catch (java.io.IOException l_e)
		{
			throw new IllegalStateException("Parameters: cannot read " + SETTINGS_FILE + ": " + l_e);
		}
		m_settings = l_settings;
	}

	/** The value of a setting, or the default when it is not set. */
	public static String getSetting(String p_key, String p_default)
	{
		String l_value = System.getProperty("webfileserver." + p_key);
		if (l_value == null)
		{
			synchronized (Parameters.class)
			{
				if (m_settings == null)
				{
					load();
				}
				l_value = m_settings.getProperty(p_key);
			}
		}
		return (l_value == null) ? p_default : l_value.trim();
	}

	public static boolean isWebUIEnabled()
	{
		return getBoolean("webui.enabled", true);
	}

	/** Context path plus servlet path, the base of every web UI URL. */
	public static String getWebUIServletPath()
	{
		return getSetting("webui.servlet.path", "/webui");
	}

	/** The last part of the servlet path. */
	public static String getWebUIServletName()
	{
		return getSetting("webui.servlet.name", "webui");
	}

	/** The prefix of static files ("&lt;prefix&gt;/static/images/..."). */
	public static String getServletOutPrefix()
	{
		return getSetting("servlet.out.prefix", "");
	}

	public static String getWebdavServletOutPrefix()
	{
		return getSetting("webdav.servlet.out.prefix", "/webdav");
	}

	public static String getPrincipalServletOutPrefix()
	{
		return getSetting("principal.servlet.out.prefix", "/principals");
	}

	public static boolean doesServletAutoChunk()
	{
		return getBoolean("servlet.autochunk", true);
	}

	/** The home path for unauthenticated users; "" when there is none. */
	public static String getHomeDirForUnauthUsers()
	{
		return getSetting("home.unauthenticated", "");
	}

	/** 0: root hidden, 1: visible, otherwise visible to authenticated users only. */
	public static int getRootViewState()
	{
		return getInt("root.view.state", 2);
	}

	public static String getDefaultTimezone()
	{
		return getSetting("default.timezone", "GMT");
	}

	/** 0: no LDAP user model. */
	public static int getLdapType()
	{
		return getInt("ldap.type", 0);
	}

	public static boolean getTicketsEnabledFlag()
	{
		return getBoolean("tickets.enabled", true);
	}

	public static boolean isSubscriptionsEnabled()
	{
		return getBoolean("subscriptions.enabled", true);
	}

	/** -1 means never. */
	public static int getSubscriptionsDefaultExpirationSeconds()
	{
		return getInt("subscriptions.default.expiration", -1);
	}

	public static int getNotificationReportOffsetSeconds()
	{
		return getInt("notification.report.offset", 0);
	}

	public static boolean getWebUICreateUserEnabled()
	{
		return getBoolean("webui.createuser.enabled", true);
	}

	public static boolean getEmailVerificationEnabled()
	{
		return getBoolean("email.verification.enabled", false);
	}

	/** The sender of registration mail. */
	public static String getEmailAddress()
	{
		return getSetting("email.address", "webfileserver@localhost");
	}

	public static String getSmtpHost()
	{
		return getSetting("smtp.host", "localhost");
	}

	public static int getSmtpPort()
	{
		return getInt("smtp.port", 25);
	}

	/** The idle timeout of a login session; 0 or less means none. */
	public static int getSessionIdleTimeoutSeconds()
	{
		return getInt("session.idle.timeout", 1800);
	}

	/** The absolute timeout of a login session; 0 or less means none. */
	public static int getSessionTimeoutSeconds()
	{
		return getInt("session.timeout", 28800);
	}

	public static int getMaxLockSeconds()
	{
		return getInt("lock.max.seconds", 3600);
	}

	public static int getMaxPrincipalSearchResults()
	{
		return getInt("principal.search.max", 100);
	}

	/** The storage quota of a new user's home directory in MB; below 0 means none. */
	public static long getNewUserDirectoryQuotaMBytes()
	{
		return getInt("newuser.quota.mbytes", 100);
	}

	/** The bandwidth quota of a new user's home directory in bytes; below 0 means none. */
	public static long getNewUserBandwidthQuotaBytes()
	{
		return Long.parseLong(getSetting("newuser.bandwidth.quota.bytes", "-1"));
	}

	public static String getNewUserDocumentStore()
	{
		return getSetting("newuser.document.store", "default");
	}

	public static EncryptionRoutine getEncryptionRoutine()
	{
		return m_encryptionRoutine;
	}

	private static boolean getBoolean(String p_key, boolean p_default)
	{
		return getSetting(p_key, String.valueOf(p_default)).equalsIgnoreCase("true");
	}

	private static int getInt(String p_key, int p_default)
	{
		return Integer.parseInt(getSetting(p_key, String.valueOf(p_default)));
	}

	private static final String SETTINGS_FILE = "webfileserver.properties";
	private static final EncryptionRoutine m_encryptionRoutine = new EncryptionRoutine();
	private static Properties m_settings = null;
}
