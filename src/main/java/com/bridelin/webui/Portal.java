/*
 * Handles the portal action of the web UI. It builds the URLs that lead to portal pages, and when
 * a request arrives, dispatch picks a handler by its subaction. Handlers either render a JSP,
 * whose file name may carry a portal-type prefix taken from the request, or show the files
 * frameset with a chosen right-hand page. A portlet's chosen directory is kept as a home directory
 * property named selectedPortalDirectory plus the wfsdirID parameter: changePortletDirectory
 * writes it and printDirectoryContents reads it. Several handlers first check a sessionRemoved
 * request attribute and show an expiry message instead.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.util.api.ServletUtil;

public class Portal {
    
    // Subactions
    public static final String SUBACTION_DO_CHANGE_DIRECTORY = "dochangedirectory";
    public static final String SUBACTION_DIRECTORY_CONTENTS  = "dircontents";
    public static final String SUBACTION_FILES_SEARCH        = "filessearch";
    public static final String SUBACTION_FILE_UPLOAD         = "fileupload";
    public static final String SUBACTION_USER_BOOKMARKS      = "userbookmarks";
    public static final String SUBACTION_FIND_DIRECTORY      = "finddirectory";
    public static final String SUBACTION_DO_SEARCH           = "dosearch";
    public static final String SUBACTION_DO_UPLOAD           = "doupload";
    public static final String SUBACTION_PRINT_FILE_UPLOAD   = "printfileupload";
    /**
     * Action name that the getWebuiPath-based builders below pair with one of the subaction names
     * above.
     */
    public static final String ACTION_PORTAL                 = "portal";
    

    // Properties for home directory property on the user
    private static final String PORTAL_DIRECTORY_PROPERTY_NAME  = "selectedPortalDirectory";

    ///////////////////////////////////////////////////////////////
    // This is a utility function to keep the output formatting in one place. 
    ///////////////////////////////////////////////////////////////
    public static String addSessionIDParam ( String p_sessionID )
    {
       // Returns the session id as an '&'-joined parameter, or an empty string when the id is null
       // or empty; for example 'abc' gives '&XY_sessionid=abc', which goes after other parameters.
       String l_sessionIDParam = "";
       
       if ( p_sessionID != null && !p_sessionID.equals("") )
         l_sessionIDParam = "&XY_sessionid="+p_sessionID;

       return(l_sessionIDParam);
   }

    public static String getDoChangeDirectoryPath()
    {
        return(WebuiUtil.getWebuiPath("", ACTION_PORTAL, SUBACTION_DO_CHANGE_DIRECTORY, ""));
    }
   
    public static String getChangeDirectoryPath(String p_sessionID, String p_dirID) throws Exception
    {
       // The path gets the session parameter and then the directory ID, for example session 's1'
       // and ID '3' add '&XY_sessionid=s1&wfsdirID=3'; an empty ID adds nothing.
       String l_dirChangePath = Navigation.getPrintChangePortletDirectoryPath();
       l_dirChangePath = l_dirChangePath + addSessionIDParam(p_sessionID);
       if (p_dirID != null && (!p_dirID.equals("")))
          l_dirChangePath = l_dirChangePath + "&wfsdirID=" + p_dirID;

       return(l_dirChangePath);
    }

    public static String getDirectoryContentsPath(String p_entryName)
    {
       return(WebuiUtil.getWebuiPath(p_entryName, ACTION_PORTAL, SUBACTION_DIRECTORY_CONTENTS, ""));
    }

    public static String getSafeViewPath(String p_dirName, String p_sessionID)
    {
       String l_safeViewPath = WebuiServlet.getViewPath(p_dirName);
       l_safeViewPath = l_safeViewPath + addSessionIDParam(p_sessionID);
       
       return(l_safeViewPath);
      
    }
    
    ///////////////////////////////////////////////////////////////
    //  Gets the full frameset path for the directory, with the
    //  session id appended as the query when one is given
    ///////////////////////////////////////////////////////////////
    public static String getSafeDirectoryPath(String p_dirName, String p_sessionID)
    {
        String l_safeDirPath = WebuiServlet.getFullFramesetPath(p_dirName);
        // This uses '?' where addSessionIDParam uses '&', so here the session id starts the
        // frameset path's query.
        if (p_sessionID != null && !p_sessionID.equals(""))
            l_safeDirPath = l_safeDirPath + "?XY_sessionid=" + p_sessionID;
        
        return(l_safeDirPath);
    }
   
    public static String getAddBookmarkPath(String p_sessionID)
    {
       String l_addBookmarkPath = WebuiUtil.getWebuiPath("",ACTION_PORTAL,SUBACTION_FIND_DIRECTORY,"");
       // doingWhat=addBookmark makes printFindDirectory show the add-bookmark page instead of the
       // find-directory page.
       l_addBookmarkPath = l_addBookmarkPath + "&doingWhat=addBookmark";
       l_addBookmarkPath = l_addBookmarkPath + addSessionIDParam(p_sessionID);
       
       return(l_addBookmarkPath);
       
    }

    public static String getFindDirectoryPath()
    {
       String l_findDirectoryPath = WebuiUtil.getWebuiPath("",ACTION_PORTAL,SUBACTION_FIND_DIRECTORY,"");
       // gotoDirectory is also printFindDirectory's default, so this parameter matches what a
       // request without it would get.
       l_findDirectoryPath = l_findDirectoryPath + "&doingWhat=gotoDirectory";
       
       return(l_findDirectoryPath);
    }
   
    public static String getSearchPath(String p_entryName, String p_goBackTo, String p_sessionID, int p_searchType)
    {
       String l_searchPath = WebuiUtil.getWebuiPath(p_entryName, ACTION_PORTAL, SUBACTION_DO_SEARCH, p_goBackTo );
       // searchType is read back by doFileSearch, where 0 leads to the search results frameset.
       l_searchPath = l_searchPath + "&searchType=" + p_searchType;
       l_searchPath = l_searchPath + addSessionIDParam(p_sessionID);
       
       return(l_searchPath);
    }

    public static String getUploadFormTargetPath(String p_entryName, String p_goBackTo, String p_sessionID)
    {
       // The doupload subaction routes the submitted form to doFileUpload.
       String l_uploadFormPath = WebuiUtil.getWebuiPath(p_entryName, ACTION_PORTAL, SUBACTION_DO_UPLOAD, p_goBackTo );
       l_uploadFormPath = l_uploadFormPath + addSessionIDParam(p_sessionID);
       
       return(l_uploadFormPath);
    }

    public static String getFileUploadPath(String p_entryName, String p_goBackTo, String p_sessionID)
    {
       // The printfileupload subaction is handled by printUpload, which wraps the upload page in
       // the files frameset.
       String l_fileUploadPath = WebuiUtil.getWebuiPath(p_entryName, ACTION_PORTAL, SUBACTION_PRINT_FILE_UPLOAD, p_goBackTo ); 
       l_fileUploadPath = l_fileUploadPath + addSessionIDParam(p_sessionID);
       
       return(l_fileUploadPath);
    }

    protected static void dispatch(RequestData p_rd) throws Exception
    {
       // The subaction is compared with each known name in turn, and the first match handles the
       // request.
       if ( p_rd.getSubaction().equals(SUBACTION_FILES_SEARCH) )
          printFilesSearch(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_FILE_UPLOAD) )
          printFileUpload(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_PRINT_FILE_UPLOAD) )
          printUpload(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_USER_BOOKMARKS) )
          printUserbookmarks(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_DIRECTORY_CONTENTS) )
          printDirectoryContents(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_DO_CHANGE_DIRECTORY) )
          changePortletDirectory(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_FIND_DIRECTORY) )
          printFindDirectory(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_DO_SEARCH) )
          doFileSearch(p_rd);
       else if ( p_rd.getSubaction().equals(SUBACTION_DO_UPLOAD) )
          doFileUpload(p_rd);
       else
       {
          // An unknown subaction is traced only when tracing is on, but the error page is printed
          // either way.
          if (WebuiLog.m_bTraceOn)
             WebuiLog.logTrace("Portal:140", "Invalid subaction for portal (" + p_rd.getSubaction() + ")");

          WebuiServlet.printErrorPage(p_rd, "ERROR_INVALID_SUBACTION" , false);
       }
    }
    
    
    protected static boolean isPortalProp(Property p_property)
    {
       // The name is matched by prefix, so per-portlet names with a wfsdirID suffix, such as
       // selectedPortalDirectory7, also count, but only in this namespace.
       if ((p_property.getPropertyDefinition().getPropertyNamespaceName().equals("http://www.bridelin.com/namespaces/StorageServer")) && (p_property.getName().startsWith(PORTAL_DIRECTORY_PROPERTY_NAME)))
          return(true);
       else
          return(false);
    }

    protected static void printPortalMsgPage(RequestData p_rd, String p_msg, boolean p_successMsg) throws Exception
    {
       // successMsg is set before the JSP runs so portalmsg.jsp can tell success from failure;
       // p_msg is passed to doJSP unchanged.
       p_rd.getReq().setAttribute( "successMsg", new Boolean(p_successMsg) );
       JSPManager.doJSP("portalmsg.jsp", p_rd, p_msg);
    }

    private static void doFileUpload(RequestData p_rd) throws Exception
    {
       // A missing sessionRemoved attribute counts as not removed, so the upload goes ahead.
       Boolean l_sessionRemoved = (Boolean)p_rd.getReq().getAttribute("sessionRemoved");
       
       if ( l_sessionRemoved != null && l_sessionRemoved.booleanValue() )
          printPortalMsgPage(p_rd, "PORTAL_SESSION_EXPIRED", false);
       else
          Upload.uploadFile(p_rd, true);
    }

    private static void printUpload(RequestData p_rd) throws Exception
    {
       // The right frame shows Upload's print page for the same entry and goBackTo.
       String l_rightTargetPath = Upload.getPrintUploadPath(p_rd.getEntryName(), p_rd.getGoBackTo());
       WebuiServlet.printFilesFrameset(p_rd, false, l_rightTargetPath);
    }
   
    private static void printFindDirectory(RequestData p_rd) throws Exception
    {
       Boolean l_sessionRemoved = (Boolean)p_rd.getReq().getAttribute("sessionRemoved");
       
       if ( l_sessionRemoved != null && l_sessionRemoved.booleanValue() )
          printPortalMsgPage(p_rd, "PORTAL_SESSION_EXPIRED", false);
       else { 
          // Any doingWhat other than addBookmark, including a missing one, shows the
          // find-directory page.
          String l_doingWhat = ServletUtil.getStringParameter(p_rd.getReq(), "doingWhat", "gotoDirectory");
          String l_rightTargetPath = Navigation.getPrintFindDirectoryPath(p_rd);
          if (l_doingWhat.equals("addBookmark"))
             l_rightTargetPath = Navigation.getPrintAddBookmarkPath(p_rd);     
          
          WebuiServlet.printFilesFrameset(p_rd, false, l_rightTargetPath);
       }
    }

    private static void doFileSearch(RequestData p_rd) throws Exception
    {
       Boolean l_sessionRemoved = (Boolean)p_rd.getReq().getAttribute("sessionRemoved");
       
       if ( l_sessionRemoved != null && l_sessionRemoved.booleanValue() )
          printPortalMsgPage(p_rd, "PORTAL_SESSION_EXPIRED", false);
       else {
          // A missing searchType counts as 0.
          int l_searchType = ServletUtil.getIntParameter(p_rd.getReq(), "searchType", 0);
          
          // Search type 0 redirects to the search results frameset
          if ( l_searchType == 0 )
          {
             String l_framePath = WebuiUtil.getWebuiPath(p_rd.getEntryName(), "frameset", "searchresults", p_rd.getGoBackTo());
             // Each forwarded parameter defaults to empty and goes through string2HttpSafe, so the
             // redirect always carries all three keys.
             l_framePath = l_framePath + "&targetpath=" + ServletUtil.string2HttpSafe(ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", ""));
             l_framePath = l_framePath + "&fileoper=" + ServletUtil.string2HttpSafe(ServletUtil.getStringParameter(p_rd.getReq(), "fileoper", ""));
             l_framePath = l_framePath + "&filename=" + ServletUtil.string2HttpSafe(ServletUtil.getStringParameter(p_rd.getReq(), "filename", ""));
             p_rd.getRes().sendRedirect(l_framePath);
          }
          // Any other type shows the search page in the files frameset
          else
          {
             String l_rightTargetPath = WebuiUtil.getWebuiPath(p_rd.getEntryName(), "nav", "printsearch", p_rd.getGoBackTo());
             l_rightTargetPath = l_rightTargetPath + "&searchType=" + l_searchType;
             WebuiServlet.printFilesFrameset(p_rd, false, l_rightTargetPath);
          }
       }
    }

    private static String getPortalType(RequestData p_rd) throws Exception
    {
       String l_portalType = ServletUtil.getStringParameter(p_rd.getReq(), "portaltype", "");
       // A portal type containing a slash, backslash, '..' or NUL becomes empty, so the JSP name
       // prefix stays a plain name and never forms a path.
       if (l_portalType.indexOf('/') >= 0 || l_portalType.indexOf('\\') >= 0
           || l_portalType.indexOf("..") >= 0 || l_portalType.indexOf('\0') >= 0)
          return("");
       return(l_portalType);
    }

    private static void printFilesSearch(RequestData p_rd) throws Exception
    {
       String l_portalType = getPortalType(p_rd);
       
       // homeDirectoryName is set only for authenticated users, and it is empty when the home
       // directory is not local; otherwise the attribute stays unset.
       if (p_rd.isUserAuthenticated())
             p_rd.getReq().setAttribute("homeDirectoryName", (p_rd.isHomeDirectoryLocal() ? p_rd.getUserHomeDirectory().getName() : "" ));

       // The type is prepended to the file name, for example type 'x' renders 'xfilessearch.jsp'
       // and an empty type renders 'filessearch.jsp'.
       JSPManager.doJSP(l_portalType + "filessearch.jsp", p_rd, null);
    }

    private static void printFileUpload(RequestData p_rd) throws Exception
    {
       String l_portalType = getPortalType(p_rd);

       // Same home directory attribute rule as printFilesSearch.
       if (p_rd.isUserAuthenticated())
             p_rd.getReq().setAttribute("homeDirectoryName", (p_rd.isHomeDirectoryLocal() ? p_rd.getUserHomeDirectory().getName() : "" ));

       JSPManager.doJSP(l_portalType + "fileupload.jsp", p_rd, null);
    }
   
    private static void printUserbookmarks(RequestData p_rd) throws Exception
    {
       String l_portalType = getPortalType(p_rd);
       
       // Same home directory attribute rule as printFilesSearch.
       if (p_rd.isUserAuthenticated())
           p_rd.getReq().setAttribute("homeDirectoryName", (p_rd.isHomeDirectoryLocal() ? p_rd.getUserHomeDirectory().getName() : "" ));

       JSPManager.doJSP(l_portalType + "userbookmarks.jsp", p_rd, null);
    }
   
    private static void printDirectoryContents(RequestData p_rd) throws Exception
    {
       String l_portalType  = getPortalType(p_rd);
       String l_wfsdirID    = ServletUtil.getStringParameter(p_rd.getReq(), "wfsdirID",   "");
       String l_portalDirPropName = PORTAL_DIRECTORY_PROPERTY_NAME;
       
       // Only a request naming a portlet directory ID replaces the entry URL; without one, the
       // request's own entry is used.
       if (l_wfsdirID.equals("") == false)
       {
          // This is the same property name that changePortletDirectory stored for this wfsdirID.
          l_portalDirPropName = l_portalDirPropName + l_wfsdirID;
          
          Property l_directoryProp = WebuiUtil.getHomeDirectoryProperty(p_rd, l_portalDirPropName, true );
          if (l_directoryProp != null)
          {
             String l_directoryName = l_directoryProp.getValue();
             FileSystemEntry l_dirEntry = null;
             // Readability is checked before the lookup, so an unreadable stored directory leaves
             // l_dirEntry null and the page falls back to the home directory.
             if (p_rd.canUserRead(l_directoryName))
                l_dirEntry = FileSystem.getEntry(p_rd.getVirtualServer(), l_directoryName, false, p_rd.getContext()); 
         
             // A stored path that no longer names a directory also falls back to the user's home
             // directory.
             if (l_dirEntry != null && (l_dirEntry instanceof FileSystemDirectory))
                p_rd.setEntryURL(new WebuiURL(p_rd, l_directoryName));
             else
                p_rd.setEntryURL(new WebuiURL(p_rd, p_rd.getUserHomeDirectory().getName()));
          } else if (p_rd.isUserAuthenticated() == true)
             p_rd.setEntryURL(new WebuiURL(p_rd, p_rd.getUserHomeDirectory().getName()));
       }

       // Authenticated users get the request entry, which may have just been set above. Others get
       // the configured unauthenticated home directory if it is non-empty and readable; otherwise
       // dirEntry is null.
       FileSystemDirectory l_dir = null;
       String l_unauthHomeDir = Parameters.getHomeDirForUnauthUsers();
       if (p_rd.isUserAuthenticated() == true)
       {
          FileSystemEntry l_entry = p_rd.getEntry();
          // For authenticated users a non-directory entry throws instead of rendering the page.
          if (l_entry == null || (l_entry instanceof FileSystemDirectory) == false)
             throw new Exception("Must name a directory");
          l_dir = (FileSystemDirectory)l_entry;
       }
       else if (l_unauthHomeDir != null && (l_unauthHomeDir.equals("") == false) && p_rd.canUserRead(l_unauthHomeDir))
          l_dir = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), l_unauthHomeDir, false, p_rd.getContext());  
      
       p_rd.getReq().setAttribute("dirEntry", l_dir);
       JSPManager.doJSP(l_portalType + "dircontents.jsp", p_rd, null);
    }
   
    private static void changePortletDirectory(RequestData p_rd) throws Exception
    {
       // targetpath has no default, so a request without it reaches the last error branch.
       String l_targetPath  = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", null);
       String l_wfsdirID    = ServletUtil.getStringParameter(p_rd.getReq(), "wfsdirID",   "");
       String l_portalDirPropName = PORTAL_DIRECTORY_PROPERTY_NAME;
       
       if (l_targetPath != null)
       {
          FileSystemEntry l_targetEntry = FileSystem.findEntry(p_rd.getVirtualServer(), l_targetPath, false, p_rd.getContext());
       
          // Existence and readability are checked before type, so an unreadable file reports as
          // invalid rather than as not being a directory.
          if (l_targetEntry != null && p_rd.getContext().isEntryReadable(l_targetEntry))
          {
             if (l_targetEntry instanceof FileSystemDirectory)
             {
                // An empty wfsdirID stores the path under the bare property name; otherwise the ID
                // is appended, for example '7' gives selectedPortalDirectory7.
                l_portalDirPropName = l_portalDirPropName + l_wfsdirID;
                WebuiUtil.setHomeDirectoryProperty(p_rd, l_portalDirPropName, l_targetPath);

                printPortalMsgPage(p_rd, "SUCCESS_PORTAL_DIR_CHANGE", true);
             }
             else
                WebuiServlet.printErrorPage(p_rd, "ERROR_MUST_ENTER_DIRECTORY" , false);
          }
          else
             WebuiServlet.printErrorPage(p_rd, "INVALID_OR_UNREADABLE_DIRECTORY" , false);
       }
       else
          WebuiServlet.printErrorPage(p_rd, "INVALID_OR_UNREADABLE_DIRECTORY" , false);
    }
    
    /**
     * Runs when the class is initialised and registers its header string with ClassVersionCache.
     */
    private final static String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Portal.java,v 42.5 2004/09/29 18:03:28 devuser Exp $");
   

}
