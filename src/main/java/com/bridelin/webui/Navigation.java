package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemTopLevelDirectory;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;

/**
 * Request handlers and link builders for the navigation frame. Every link built here uses
 * ACTION_NAV and one of the subaction constants, which dispatch() matches by exact string, so
 * renaming a constant changes both the link and its handler.
 */
public class Navigation {
	
	public static final String ACTION_NAV="nav";
	public static final String SUBACTION_APPLET_VIEW="appletView";
	public static final String SUBACTION_HTML_VIEW="htmlView";
	
	public static final String SUBACTION_DELETE_BOOKMARKED_DIR="deleteBookmark";
	public static final String SUBACTION_GOTO_DIRECTORY="gotodir";
	public static final String SUBACTION_PRINT_FIND_DIRECTORY="finddirectory";
	public static final String SUBACTION_PRINT_LEFT_FRAME="printleftframe";

	public static final String APPLET_NAVIGATION_ATTRIBUTE_NAME="useAppletNavigation";
	
	// properties for navtree
	public static final String NAMESPACE = "http://www.bridelin.com.properties";
	/**
	 * Property name stored on the user's home directory under NAMESPACE. NavigationAppletUtil
	 * reads it by name alone, so both classes must keep the same string.
	 */
	public static final String IS_NAVTREE_SELECTED_PROPERTY_NAME = "com.bridelin.webui.isNavTreeSelected";

	
	private static final boolean DEBUG=false;



	/**
	* Gets link to add a bookmark (places request in the queue to go to Navigation:printFindDirectory).
	* @param p_rd Servlet RequestData.
	* @throws Exception .
	* @return String.
	*/
	public static String getPrintAddBookmarkPath(RequestData p_rd) throws Exception{
		// The doingWhat value is appended without escaping; it is a fixed literal, so no encoding
		// is needed.
		return WebuiUtil.getWebuiPath(p_rd,Navigation.ACTION_NAV, Navigation.SUBACTION_PRINT_FIND_DIRECTORY)+"&doingWhat="+"addBookmark";
	}
	/**
	* See getPrintAddBookmarkPath()
	*/
	public static String getPrintAddBookmarkPath() throws Exception{
		return WebuiUtil.getWebuiPath(Navigation.ACTION_NAV, Navigation.SUBACTION_PRINT_FIND_DIRECTORY)+"&doingWhat="+"addBookmark";
	}


	/**
	* Gets print find directory path ... places request in the queue to go to Navigation:printFindDirectory.
	* @param p_rd Servlet RequestData.
	* @throws Exception .
	* @return String.
	*/
	public static String getPrintFindDirectoryPath(RequestData p_rd) throws Exception{
		return WebuiUtil.getWebuiPath(p_rd,Navigation.ACTION_NAV, Navigation.SUBACTION_PRINT_FIND_DIRECTORY)+"&doingWhat="+"gotoDirectory";
	}	
	
	/**
	* See getPrintFindDirectoryPath()
	*/
	public static String getPrintChangePortletDirectoryPath() throws Exception{
		return  WebuiUtil.getWebuiPath(Navigation.ACTION_NAV, Navigation.SUBACTION_PRINT_FIND_DIRECTORY)+"&doingWhat="+"changePortletDirectory";
	}
	
	/**
	* Gets the view link of a directory, marked as a bookmark.
	* @param p_dirPath .
	* @return String.
	*/
	public static String getBookmarkPath(String p_dirPath){
		return (WebuiServlet.getViewPath(p_dirPath)+"&"+"bookmark"+"=true");
	}


	/**
	* Gets string that identifies the path in which to delete a bookmarked directory.
	* @param p_bookmark String of directory name to delete.
	* @throws Exception .
	* @return String.
	*/
	public static String getDeleteBookmarkedDirPath(String p_bookmark) throws Exception{
		String l_path = WebuiUtil.getWebuiPath(Navigation.ACTION_NAV, Navigation.SUBACTION_DELETE_BOOKMARKED_DIR);
		// The bookmark name is user data and is escaped so that characters such as & or = cannot
		// end the query parameter early.
		l_path += "&"+"bookmark"+"="+ServletUtil.string2HttpSafe(p_bookmark);
		return l_path;
	}


	/**
	* Gets link to go to a directory by typing it in.
	*/
	public static String getGoToDirectoryPath(){
		return WebuiUtil.getWebuiPath("",Navigation.ACTION_NAV, Navigation.SUBACTION_GOTO_DIRECTORY,"");
	}


	/**
	* Gets link to reload left frame.
	* @return String.
	*/
	public static String getPrintLeftFramePath(String p_entryName){
		return WebuiUtil.getWebuiPath(p_entryName,Navigation.ACTION_NAV, Navigation.SUBACTION_PRINT_LEFT_FRAME, null);
	}


/**
	* Gets link to switch between the applet and the HTML navigation.
	* @param p_useApplet true to switch to the applet view.
	* @return String.
	*/
	public static String getSwitchNavigationPath(boolean p_useApplet){
		return WebuiUtil.getWebuiPath("",Navigation.ACTION_NAV, p_useApplet ? Navigation.SUBACTION_APPLET_VIEW : Navigation.SUBACTION_HTML_VIEW, null);
	}


	/**
	* Depending on the subaction type, this method delegates the request to the matching handler.
	@param p_rd Servlet RequestData.
	@throws Exception .
	*/
	protected static void dispatch(RequestData p_rd) throws Exception{

		// Subaction comparisons call equals on getSubaction(), so a null subaction throws here
		// before any branch runs. Anything not matched falls through to the exception at the end.
		if (p_rd.getSubaction().equals(Navigation.SUBACTION_PRINT_LEFT_FRAME)){
			printLeftFrame(p_rd, null, null);

		}else if (p_rd.getSubaction().equals("savedsearch")){
			// This is the only branch that returns early; the others simply leave the chain, which
			// has the same effect because nothing follows it.
			Search.performBookmarkedSearch(p_rd);
			return;

		}else if (p_rd.getSubaction().equals("lastsearch")){
			Search.printLastSearch(p_rd);

		}else if (p_rd.getSubaction().equals("printsearch")){
			Search.printSearchForEntry(p_rd, null);

		}else if (p_rd.getSubaction().equals(Navigation.SUBACTION_PRINT_FIND_DIRECTORY)){
			printFindDirectory(p_rd);

		}else if (p_rd.getSubaction().equals(Navigation.SUBACTION_GOTO_DIRECTORY)){
			doGoToDirectory(p_rd);

		}else if (p_rd.getSubaction().equals(Navigation.SUBACTION_DELETE_BOOKMARKED_DIR)){
			deleteBookmark(p_rd);

		}else if (p_rd.getSubaction().equals("deleteSearch")){
			Search.deleteBookmarkedSearch(p_rd);
			
		}else if (p_rd.getSubaction().equals("editSearch")){
			Search.editBookmarkedSearch(p_rd, null);
			
		}else if (p_rd.getSubaction().equals(Navigation.SUBACTION_APPLET_VIEW)){
			switchNavigationView(p_rd);
		
		}else if (p_rd.getSubaction().equals(Navigation.SUBACTION_HTML_VIEW)){
			switchNavigationView(p_rd);
			
		}else{
			// Unknown subactions are rejected and not ignored, so a new link constant needs a
			// matching branch here.
			throw new Exception("Navigation:108 -- invalid subaction for nav: "+p_rd.getSubaction());
		}
	}
	
	
	/**
	* Deletes directory from list of bookmarks.
	* @param p_rd Servlet RequestData.
	* @throws Exception .
	*/
	protected static void deleteBookmark(RequestData p_rd) throws Exception{
		// A missing parameter comes in as the empty string, not null, and is still handed to
		// deleteBookmark.
		String l_bookmark = ServletUtil.getStringParameter(p_rd.getReq(), "bookmark","");
		
		BookmarkedDirs.deleteBookmark(p_rd, l_bookmark);
		
		p_rd.getReq().setAttribute("mode","otherdirectories");
		
		// Redirect instead of rendering, so reloading the browser does not repeat the delete.
		p_rd.getRes().sendRedirect(Navigation.getPrintLeftFramePath(p_rd.getEntryName()));		
	}
	
	
	protected static void switchNavigationView(RequestData p_rd) throws Exception{
		// The request attribute holds "TRUE" or "FALSE" strings, while the stored property holds a
		// Boolean. Readers compare the property value with "true", so the case of the stored value
		// matters there.
		Boolean booleanUseApplet = Boolean.FALSE;
		String useApplet = "FALSE";
		if(p_rd.getSubaction().equals(Navigation.SUBACTION_APPLET_VIEW))
		{
			useApplet = "TRUE";
			booleanUseApplet = Boolean.TRUE;
		}
		// Setting the attribute before printUserNavigation makes
		// setNavigationTreeSelectedAttribute skip reading the stored property, which may not be
		// visible yet in this request.
		p_rd.getReq().setAttribute(Navigation.APPLET_NAVIGATION_ATTRIBUTE_NAME, useApplet);
		setAppletViewProperty(p_rd, booleanUseApplet);
		printUserNavigation(p_rd, null, "");
	}
	
	
	protected static void setAppletViewProperty(RequestData p_rd, Boolean booleanUseApplet) throws BridelinException{
		UserBase user = p_rd.getUser();
		Context ctx = p_rd.getContext();
		FileSystemDirectory homeDir = user.getHomeDirectory(ctx);
		if (homeDir != null){
			 PropertyDefinition propDef = Navigation.getIsNavigationTreeSelectedProperty(ctx);
			 // The existing property is updated in place when it is a BooleanProperty; otherwise a
			 // new boolean property is added.
			 Property prop = homeDir.getProperty(propDef,true);
			 if (prop!=null && (prop instanceof BooleanProperty)){
				 ((BooleanProperty)prop).setBooleanValue(booleanUseApplet,true);
			 }else{
				 homeDir.addBooleanProperty(propDef,booleanUseApplet,true);
			 }
		}
		// Committed even when the user has no home directory and nothing was changed.
		ctx.commitContext();		
	}
	

	/**
	* Prints the find directory page; browsing is offered when the home directory or the root is readable.
	*/
	protected static void printFindDirectory(RequestData p_rd) throws Exception{

		boolean l_showHome;
		boolean l_showRoot;

		p_rd.getReq().setAttribute("doingWhat","goto");

		// A null home directory counts as not readable. Browsing is offered when either the home
		// directory or the root can be read.
		if (p_rd.getUserHomeDirectory() != null && p_rd.getContext().isEntryReadable(p_rd.getUserHomeDirectory())){
			l_showHome = true; 
		} else {
			l_showHome = false;
		}

		if (p_rd.canUserRead("/")){
			l_showRoot = true; 
		} else {
			l_showRoot = false;
		}

		p_rd.getReq().setAttribute("canBrowse", new Boolean(l_showHome || l_showRoot));
		
		JSPManager.doJSP("finddirectory.jsp",p_rd);		
	}
	
	/**
	* Prints html for left frame.
	* @param p_rd Servlet RequestData.
	* @throws Exception .
	*/
	protected static void printLeftFrame(RequestData p_rd, String p_rightFrame, String p_error) throws Exception{
		// Unauthenticated visitors get the public frame. Every other principal gets the user
		// frame.
		if(p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) {
			Navigation.printPublicNavigation(p_rd, p_rightFrame, p_error);
			
		} else {
			Navigation.printUserNavigation(p_rd, p_rightFrame, p_error);
		}
	}
	
	
	protected static void printPublicNavigation(RequestData p_rd) throws Exception{
		printPublicNavigation(p_rd, null, null);
	}
	
	protected static void printPublicNavigation(RequestData p_rd, String p_rightFrameReload, String p_error) throws Exception{
		String l_error = p_error;
		String l_rightFrameReload = p_rightFrameReload; 
		
		// Set by other code when an expired session was dropped. A null value means no timeout.
		Boolean l_sessionRemoved = (Boolean) p_rd.getReq().getAttribute("sessionRemoved");
		
		// a failed login or a session timeout sets the error; a timeout also chooses the right frame to reload
		
		if (WebuiUtil.getBooleanParameter(p_rd.getReq(), "authFailed", Boolean.FALSE).booleanValue() == true &&
			WebuiUtil.getBooleanParameter(p_rd.getReq(), "loginAttempted", Boolean.FALSE).booleanValue() == true){

			l_error = "LOGIN_FAILED";
			
		} else if (l_sessionRemoved != null && l_sessionRemoved.booleanValue() == true){
			l_error = "SESSION_TIMEOUT";
			// A timeout also reloads the right frame. A failed login keeps whatever reload target
			// the caller passed.
			l_rightFrameReload = WebuiServlet.chooseRightFrameTarget(p_rd, true);
		}


		// check the parameter to see if refreshing the right frame is prevented
		Boolean l_preventRefreshRight = WebuiUtil.getBooleanParameter(p_rd.getReq(), "preventRefreshRight", Boolean.FALSE);
		if(l_preventRefreshRight.booleanValue() == true)
		{
			// preventRefreshRight overrides any reload target, including the one chosen for a
			// session timeout.
			l_rightFrameReload = null;
		}

		Boolean l_canCreateUser = new Boolean(PrincipalManager.isCreateEnabled() && Parameters.getWebUICreateUserEnabled());
		p_rd.getReq().setAttribute("canCreateUser", l_canCreateUser);
		p_rd.getReq().setAttribute("helpTarget",Parameters.getServletOutPrefix()+"/static/"+p_rd.getMessageBundle().getLocale().getLanguage()+"/HelpIndex.html");
		p_rd.getReq().setAttribute("loadRightFrame",l_rightFrameReload);
		JSPManager.doJSP("publicnavigation.jsp",p_rd,l_error);
	}

	
	
	/**
	* Prints the HTML for the navigation frame
	* @throws Exception .
	*/
	protected static void printUserNavigation(RequestData p_rd, String p_reloadRightFrame, String p_error) throws Exception{

		p_rd.getReq().setAttribute("isPrivateGroupUser",((p_rd.getUser()) instanceof PrivateGroupUser)?"TRUE":"FALSE");
		p_rd.getReq().setAttribute("canGetAddressBook",(PrincipalManager.isContactListEnabled())?"TRUE":"FALSE");
		
		p_rd.getReq().setAttribute("helpTarget",Parameters.getServletOutPrefix()+"/static/"+p_rd.getUser().getLanguageCode()+"/HelpIndex.html");

		int l_pageTimeout;
		int l_idleTimeout = Parameters.getSessionIdleTimeoutSeconds();
		
		// A non-positive idle timeout means no idle limit, so the absolute session timeout is used
		// instead.
		if (l_idleTimeout <= 0){
			l_pageTimeout = Parameters.getSessionTimeoutSeconds();
		
		} else{
			// Idle timeouts under a minute are raised to 60 s. Longer ones get 10 s added, so the
			// page refreshes just after the session could have expired, for example 1800 becomes
			// 1810.
			if (l_idleTimeout < 60) { 
				l_pageTimeout = 60;
			} else {
				l_pageTimeout = l_idleTimeout + 10;
			}
		}
		p_rd.getReq().setAttribute("pageTimeout", new Integer(l_pageTimeout));
		
		// The name is empty when the home directory is remote or missing.
		p_rd.getReq().setAttribute("homeDirectoryName",(p_rd.isHomeDirectoryLocal() ? (p_rd.getUserHomeDirectory()==null?"":p_rd.getUserHomeDirectory().getName()) : ""));
		
		setNavigationTreeSelectedAttribute(p_rd);
		
		String l_reloadRightFrame = p_reloadRightFrame;
		
		// check the parameter to see if refreshing the right frame is prevented
		Boolean l_preventRefreshRight = WebuiUtil.getBooleanParameter(p_rd.getReq(), "preventRefreshRight", Boolean.FALSE);
		if ((l_preventRefreshRight!=null) && (l_preventRefreshRight.equals(Boolean.TRUE)))
		{
			l_reloadRightFrame = null;
		}
		p_rd.getReq().setAttribute("loadRightFrame", l_reloadRightFrame);
		
		JSPManager.doJSP("usernavigation.jsp",p_rd,p_error);
	}
	
	
	protected static void setNavigationTreeSelectedAttribute(RequestData p_rd) throws BridelinException{
		if (WebuiServlet.isNavTreeEnabled)
		{
			String navPreference = (String)p_rd.getReq().getAttribute(Navigation.APPLET_NAVIGATION_ATTRIBUTE_NAME);
			// The attribute is already set only when the view was just switched in this request;
			// otherwise the user's stored choice is loaded. If no boolean property exists, the
			// attribute stays null.
			if (navPreference == null) // first visit
			{
				FileSystemDirectory homeDir = p_rd.getUserHomeDirectory();
				if (homeDir != null)
				{
					Context ctx = p_rd.getContext();
					PropertyDefinition propDef = Navigation.getIsNavigationTreeSelectedProperty(ctx);
					Property prop = homeDir.getProperty(propDef,true);
					if( prop != null && (prop instanceof BooleanProperty))
					{
						Boolean isSelected = ((BooleanProperty)prop).getBooleanValue();
						p_rd.getReq().setAttribute(Navigation.APPLET_NAVIGATION_ATTRIBUTE_NAME,isSelected.toString());
					}
				}
				else // user has no home dir, just show the html navigation tree
				{
					p_rd.getReq().setAttribute(Navigation.APPLET_NAVIGATION_ATTRIBUTE_NAME,"false");
				}
			}
		}
	}


	/**
	* Goes to new path typed into the gotodir text box.
	* Method always ends with a call to printLeftFrame.
	* @param p_rd Servlet RequestData.
	* @throws Exception .
	*/
	protected static void doGoToDirectory(RequestData p_rd) throws Exception{
		String l_dirName = null;

		String l_targetEntry = ServletUtil.getStringParameter(p_rd.getReq(),"targetpath","");

		if (l_targetEntry.equals("")){
			printLeftFrame(p_rd, WebuiServlet.getPrintErrorPath("NO_VALUE", false), null);
			return;
		}


		//makes sure directory does not end in "/"
		if (!(l_targetEntry.equals("/")) && l_targetEntry.endsWith("/")){
			l_targetEntry=l_targetEntry.substring(0,l_targetEntry.length()-1);
		}


		// Relative input is treated as absolute from the root, for example "docs" becomes "/docs".
		if (!l_targetEntry.startsWith("/")){
			l_targetEntry = "/" + l_targetEntry;
		}

		// Stored so the bookmark step below and the page can read back the normalized path.
		p_rd.getReq().setAttribute("targetpath",l_targetEntry);

		FileSystemEntry l_gotodir = null;

		// The entry is looked up only when readable, so an unreadable path and a nonexistent one
		// give the same error.
		if(p_rd.canUserRead(l_targetEntry)){
			l_gotodir = FileSystem.getEntry(p_rd.getVServer(), l_targetEntry, false, p_rd.getContext());
		}

		if ((l_gotodir != null) && p_rd.canUserRead(l_targetEntry)){

			if (ServletUtil.getStringParameter(p_rd.getReq(),"bookmarkdir","N").equals("Y")){

				l_dirName = (String)p_rd.getReq().getAttribute("targetpath");

				if (l_dirName == null){
					throw new Exception("WebuiServlet:594");
				}
				FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), l_dirName, false, p_rd.getContext());

				// Only directories can be bookmarked. Choosing a file shows an error and skips the
				// normal view reload.
				if ((l_entry instanceof FileSystemDirectory) || (l_entry instanceof FileSystemTopLevelDirectory)){
					// Queued before the bookmark is added, but it only runs when the next page
					// loads, by which time the bookmark exists.
					NavigationAppletUtil.reloadBookmarks(p_rd); // will cause this to execute on the next page load
					BookmarkedDirs.addBookmark(p_rd,p_rd.getVServer(),l_dirName);

				}else {
					printLeftFrame(p_rd, WebuiServlet.getPrintErrorPath("MUST_BOOKMARK_DIRECTORY", false), null);
					return;
				}
			}
			printLeftFrame(p_rd, WebuiServlet.getViewPath(l_targetEntry), null);

		}else{
			printLeftFrame(p_rd, WebuiServlet.getPrintErrorPath("INVALID_OR_UNREADABLE_DIRECTORY", false),null);
		}
	}
	
	
	/*
	 * Methods for pulling out the isNavigationTreeSelected Property
	 */
	
	static PropertyDefinition getIsNavigationTreeSelectedProperty(Context ctx) throws BridelinException{
		PropertyDefinition pd = PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, IS_NAVTREE_SELECTED_PROPERTY_NAME, ctx);
		if (pd == null){
			// Created on first use, so the lookup and creation happen on the caller's context.
			pd = PropertyDefinitionManager.createPropertyDefinition(NAMESPACE, IS_NAVTREE_SELECTED_PROPERTY_NAME, 7,false, true, true,true,ctx);
		}
		return pd;
	}
	

	private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Navigation.java,v 42.7 2004/10/12 17:50:52 devuser Exp $"); 
}
