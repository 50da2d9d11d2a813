// Small in-memory replacement of the file server's core: the store's own folder properties (defaults for new files).
package com.bridelin.storageServer.properties.api;

public class PropertyInfos
{
	private static final String NAMESPACE = "http://www.bridelin.com/namespaces/StorageServer";

	public static final BooleanPropertyInfo DEFAULT_VERSIONING = new BooleanPropertyInfo(NAMESPACE, "defaultversioning", "false");
	public static final BooleanPropertyInfo DEFAULT_ACCESS_LOGGING = new BooleanPropertyInfo(NAMESPACE, "defaultaccesslogging", "false");
	public static final BooleanPropertyInfo DEFAULT_VERSIONING_WRITEABLE = new BooleanPropertyInfo(NAMESPACE, "defaultversioningwriteable", "true");
	public static final BooleanPropertyInfo DEFAULT_ACCESS_LOGGING_WRITEABLE = new BooleanPropertyInfo(NAMESPACE, "defaultaccessloggingwriteable", "true");

	private static final BooleanPropertyInfo[] ALL = { DEFAULT_VERSIONING, DEFAULT_ACCESS_LOGGING, DEFAULT_VERSIONING_WRITEABLE, DEFAULT_ACCESS_LOGGING_WRITEABLE };

	private PropertyInfos()
	{
	}

	/**
	 * @return true for the properties above, which the custom properties page does not show
	 */
	public static boolean isAPIProperty(Property p_property)
	{
		for (int i = 0; i < ALL.length; i++)
		{
			if (ALL[i].getPropertyNamespaceName().equals(p_property.getNamespaceName()) && ALL[i].getPropertyName().equals(p_property.getName()))
				return true;
		}
		return false;
	}
}
