package com.bridelin.webui;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
  * Bookmark.java
  *
  * This class is used to manage a user's bookmarks.
  * 
  * Each bookmark is represented as an immutable object created with a user-specified
  * storageServer path, a virtual server name, and a character string "token" that is
  * used to store the bookmark path in the user's home directory.
  *
  * If a directory is moves, the directory is bookmarked as though it had never moved.
  * In other words, if a user chooses to bookmark directory "/public/world", then
  * moves "public" to "global", the user will still have a bookmark to "/public/world".
  */
public final class Bookmark
{

  /**
    * Creates a new Bookmark object with all relevant information.
    */
  private Bookmark(Context context, VirtualServer vs, String path, String token) {
    // Bookmark objects are never changed after construction; setters are private and called only
    // here.
    setContext(context);
    setVirtualServer(vs);
    setPath(path);
    setToken(token);
  }

  /**
    * Creates a bookmark in the specified context that references the specified path on the specified
    * VirtualServer, returning a Bookmark object representing the new bookmark.
    *
    * @see com.bridelin.webui.Bookmark#addBookmark(Context, VirtualServer, String)
    */
  public static Bookmark create(Context context, VirtualServer vs, String path) throws Exception {
		// The token is stored in the property before the object is built, so the returned bookmark
		// always matches a stored token.
		String token = addBookmark(context, vs, path);
		return new Bookmark(context, vs, path, token);
  }

  /**
    * Returns a list of Bookmark objects for the bookmarks on the specified virtual server.
    */
  public static List getBookmarks(Context context, VirtualServer vs) throws Exception {

		return getBookmarksOnServer(context, vs);
  }

  public VirtualServer getVirtualServer() {
    return m_virtualServer;
  }

  /**
    * Returns the path that this bookmark points to.
    */
  public String getPath() {
    return m_path;
  }

  public String getName() {
    return getPath();
  }

  public boolean delete() throws Exception {
    return deleteFromContext(getContext());
  }

  private void setToken(String token) {
    m_token = token;
  }

  private String getToken() {
    return m_token;
  }

  private void setContext(Context context) {
    m_context = context;
  }

  private Context getContext() {
    return m_context;
  }

  private void setVirtualServer(VirtualServer vs) {
    m_virtualServer = vs;
  }

  private void setPath(String path) {
    m_path = path;
  }

  /**
   * Only tokens that resolve to this virtual server or to the home directory become bookmarks;
   * tokens naming other servers are skipped.
   */
  private static List getBookmarksOnServer(Context ctx, VirtualServer vs) throws Exception {
		ArrayList bookmarks = new ArrayList();
		UserBase usr = ctx.getContextUser(); 

		String vsNamePrefix = vs.getName() + "/";
		// Length excludes the trailing slash so the substring keeps the leading "/", e.g. "vs1/"
		// gives length 3 and "vs1/a" becomes "/a".
		int vsNameLength = vsNamePrefix.length() - 1;

		String vsIDPrefix = vs.getID() + "/";
		int vsIDLength = vsIDPrefix.length() - 1;

		String userHome = usr.getHomeDirectoryName();
		
		String token;
		String path;

		// "Path" is always an absolute path on the storageServer.

		// "Token" may be:
		//   an absolute path (from another VirtualServer) in vserverID format
		//   an absolute path in vserverName format
		//   a relative path (using "." as the home directory)
		//   null

		String tokenString = getBookmarkTokenString(ctx);
		// Tokens are whitespace separated; an empty property gives no bookmarks.
		StringTokenizer tokens = new StringTokenizer(tokenString);

		// Process each token.
		while (tokens.hasMoreElements()) {

			path = null;
			// Stored tokens are HTTP-safe encoded and must be decoded before matching prefixes.
			token = ServletUtil.httpSafe2String(tokens.nextToken());
			if (token.startsWith(vsNamePrefix)) {
				// Absolute path, from this VirtualServer, in VSNAME format.
				path = token.substring(vsNameLength);
			}
			else if (token.startsWith(vsIDPrefix)) {
				// Absolute path, from this VirtualServer, in VSID format.
				path = token.substring(vsIDLength);
			}
			else if (token.startsWith(".")) {
				// Relative path, using "." as the user home directory.
				path = userHome + token.substring(1);
			}
			else {
				// (Absolute path, from another VirtualServer)
				// We'll get to these when viewing other VirtualServers.
			}

			if (path != null) {
			    bookmarks.add(new Bookmark(ctx, vs, path, token));
			}
		} 

		return bookmarks;
  }

  /**
    * Appends the token for the path to the bookmark property and returns it.
    * The token is the path relative to the current user's home directory
    * (starting with ".") if the path lies there, otherwise the path behind the
    * virtual server's ID.
    */
  private static String addBookmark(Context ctx, VirtualServer vs, String path) throws BridelinException {

		String token = vs.getID() + path;

		UserBase usr = ctx.getContextUser();
		String homedir = usr.getHomeDirectoryName();
		System.out.println("Adding path: " + path);
		System.out.println("Homedir = " + homedir);

		// Check to see if "path" is from this user's home directory.
		if ( (homedir != null) && (path.startsWith(homedir)) ) {
					// E.g. home "/home/u" and path "/home/u/docs" gives ".docs" minus nothing,
					// i.e. "./docs".
					token = "." + path.substring(homedir.length());
					System.out.println("Relative path is " + token);
		}

		Property p = getBookmarkProperty(ctx);
		if ((p!=null) && (token!=null)) {
		    // Appended HTTP-safe encoded, with a leading space as separator.
		    p.setPropertyValue(getBookmarkTokenString(ctx) + " " + ServletUtil.string2HttpSafe(token), false);
		}
		return token;
  }

  /**
    * Removes this bookmark's token from the bookmark property.
    */
  private boolean deleteFromContext(Context ctx) throws Exception {

		boolean deleted = false;
		
	  Property p = getBookmarkProperty(ctx);
		if (p!=null) {

			String tokenString = p.getValue();

			if (tokenString!=null) {

				String token = ServletUtil.string2HttpSafe(getToken());

				System.out.println("Bookmark token string = (" + tokenString + ")");
				System.out.println("Bookmark path: " + getPath());
				System.out.println("Bookmark token: " + token);

				// Removes only the first occurrence of the token, matched as a whole token.
				int index = (" " + tokenString + " ").indexOf(" " + token + " ");

				if (index >= 0) {

					int tokenLength = token.length();
					int totalLength = tokenString.length();

					// If token is not the last in the tokenString, then remove one additional character.
					int n = index + tokenLength;
					// Also drops the following space separator so no double spaces are left
					// behind.
					if ( (n < totalLength) && (tokenString.charAt(n) == ' ') ) {
						tokenLength++;
					}
			
					StringBuffer buf = new StringBuffer(totalLength-tokenLength);
					for (int i=0; i<index; i++) 
						buf.append(tokenString.charAt(i));

					for (int i=index+tokenLength; i<totalLength; i++)
						buf.append(tokenString.charAt(i));

					tokenString = buf.toString();

					System.out.println("New bookmark token string = (" + tokenString + ")");

					p.setPropertyValue(tokenString, false);
					deleted = true;

				}
			}
		} 

		return deleted;
  }

  private static String getBookmarkTokenString(Context ctx) throws BridelinException {

		String tokenString = null;

	    Property p = getBookmarkProperty(ctx);
		if (p!=null) {
			tokenString = p.getValue();
		}

		// Callers get an empty string instead of null when no property value exists.
		if (tokenString==null)
			tokenString="";

		return tokenString;
  }

  private static Property getBookmarkProperty(Context ctx) throws BridelinException {

		Property p = null;
		UserBase usr = ctx.getContextUser(); 
		FileSystemDirectory home = usr.getHomeDirectory(ctx);
		if (home!=null) {
	    	// The bookmark property is named per principal.
	    	String principalID = usr.getPrincipalID();
	    	// The property name is the shared prefix plus the principal ID made legal for element
	    	// names, so each principal has its own property.
	    	String pname = BookmarkedDirs.SHARE_FROM_PROPERTY_NAME + WebuiUtil.transformToLegalElementChars(principalID);
			PropertyDefinition l_propDef=PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", pname, ctx);
	    	p = home.getProperty(l_propDef, false);
	  }
		return p;	  
  }

	// Member variables
	private static final boolean DEBUG = true;
	private Context m_context;
	private VirtualServer m_virtualServer;
	private String m_path;
	private String m_token;

}
