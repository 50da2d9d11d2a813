package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.properties.api.Property;

/**
This class provides convenience methods for getting information to the navigation applet
*/
public class NavigationAppletUtil{

	/**
	 * Notifies the navigation applet that a directory's contents have been changed, and should be reloaded
	 * @param p_rd
	 * @param p_directory
	 * @throws BridelinException
	 */
	public static void reloadDirectory(RequestData p_rd, String p_directory) throws BridelinException{
		// Commands are queued only for users who selected the applet tree, since the applet is not
		// on the page otherwise.
		if (isNavTreeSelected(p_rd))
		{
			StringBuffer l_sendMe = new StringBuffer("parent.");
			l_sendMe.append("WFS_Navigation");
			l_sendMe.append(".document.applets['navigationTree'].setControlBlockParameter('clientControl', 'updatedDirectory', '");
			l_sendMe.append(toJavaScriptStringContent(p_directory));
			l_sendMe.append("');");
			p_rd.addOnLoadCommand(l_sendMe.toString());
		}
	}
	
	/**
	 * Notifies the applet that the current view is of a particular directory
	 * @param p_rd
	 * @param p_directory
	 * @throws BridelinException
	 */
	public static void changeDirectory(RequestData p_rd, String p_directory) throws BridelinException{
		if (isNavTreeSelected(p_rd))
		{
			StringBuffer l_sendMe = new StringBuffer("parent.");
			l_sendMe.append("WFS_Navigation");
			l_sendMe.append(".document.applets['navigationTree'].setControlBlockParameter('clientControl', 'newCurrentDirectory', '");
			l_sendMe.append(toJavaScriptStringContent(p_directory));
			l_sendMe.append("');");
			p_rd.addOnLoadCommand(l_sendMe.toString());
		}
	}
	
	/**
	 * Notifies the applet that the bookmarks should be reloaded
	 * @param p_rd
	 * @throws BridelinException
	 */
	public static void reloadBookmarks(RequestData p_rd) throws BridelinException{
		if (isNavTreeSelected(p_rd))
		{
			p_rd.addOnLoadCommand("parent.WFS_Navigation.document.applets['navigationTree'].executeCommand('refreshBookmarks');");
		}
	}
	
	/**
	 * Notifies the applet that the searches should be reloaded
	 * @param p_rd
	 * @throws BridelinException
	 */
	public static void reloadSearches(RequestData p_rd) throws BridelinException{
		if (isNavTreeSelected(p_rd))
		{
			p_rd.addOnLoadCommand("parent.WFS_Navigation.document.applets['navigationTree'].executeCommand('refreshSearches');");
		}
	}

	/**
	 * Escapes a value for use inside a quoted JavaScript string literal
	 * @param p_value
	 * @return the escaped value
	 */
	private static String toJavaScriptStringContent(String p_value){
		if (p_value == null){
			// A null value stays null, and the caller then appends the text "null".
			return null;
		}
		StringBuffer l_out = new StringBuffer(p_value.length());
		for (int i = 0; i < p_value.length(); i++){
			char c = p_value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029'){
				String l_hex = Integer.toHexString(c);
				l_out.append("\\u");
				// Pads the hex code to four digits, for example "a" becomes "000a".
				for (int j = l_hex.length(); j < 4; j++){
					l_out.append('0');
				}
				l_out.append(l_hex);
			}else{
				l_out.append(c);
			}
		}
		return l_out.toString();
	}

	// Check to see if the user uses the navTree
	  public static boolean isNavTreeSelected(RequestData p_rd) throws BridelinException
	  {
	  // Read where Navigation.setAppletViewProperty writes the choice: the boolean property on the home directory.
	  FileSystemDirectory l_home = p_rd.getUserHomeDirectory();
	  Property p = (l_home == null) ? null : l_home.getProperty(Navigation.getIsNavigationTreeSelectedProperty(p_rd.getContext()), false);
	  // Only the exact lowercase value "true" counts as selected. A missing property means the
	  // HTML view.
	  if(p!=null && p.getValue().equals("true"))
		{
			return true;
		}else{
			return false;
		}
	  }

  private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/NavigationAppletUtil.java,v 42.4 2004/10/18 18:35:37 devuser Exp $");

}
