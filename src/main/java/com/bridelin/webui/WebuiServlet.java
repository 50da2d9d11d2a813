package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.CustomLog;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.RecursiveLockException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.util.api.ServletUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebuiServlet extends HttpServlet {
    /**
     * This is where we handle requests from users
     */
    public void doGet(HttpServletRequest p_req, HttpServletResponse p_res)
  throws ServletException, IOException 
    {

        // This is the bit of code that handles getting emails for invitation
        // groups.  There are two scenarios:
        // 1. The invite group is not password protected.  In this case, just
        //  print out the invite group when the user clicks.
        // 2. The invite group is password protected. In this case, print out
        //  the page to enter the password and add the group
        if (Parameters.getTicketsEnabledFlag()) {
            try {
                // Invitation handling runs before RequestData is built. When a password page is
                // shown, the request ends there, and the normal dispatch only runs after a correct
                // password or when no password is needed.
                if (WUIInvitationalGroups.hasInvitationThatRequiresPassword(p_req)) {
                    if (!WUIInvitationalGroups.isEnteringPassword(p_req)) {
                        // nothing submitted yet, print out password page
                        WUIInvitationalGroups.printJoinGroup(p_req, p_res, this.getServletContext(), null);
                        return;
                    } else {
                        if (!WUIInvitationalGroups.joinGroup(p_req, p_res, this.getServletContext())) {
                            // wrong password, print out password page again
                            WUIInvitationalGroups.printJoinGroup(p_req, p_res, this.getServletContext(), "INVALID_INV_GROUP_PASSWORD");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the invitation step ends the request with an error page instead
                // of falling through to the normal dispatch.
                JSPManager.printErrorPage(p_req, p_res, this.getServletContext(), "ERROR_HANDLING_INV_GROUP");
                WebuiLog.logError("WebuiServlet:75", "Error handling invitational group", e);
                return;
            }
        }

        // This is what we do if there is no password scheme or no email
        // involved.
        RequestData rd = new RequestData(p_req, p_res, this.getServletContext());
        
        // Any failure while building RequestData leaves this flag false, and the method returns
        // without writing anything further.
        if (rd.m_constructedCleanly) {
            try {
                try {
                    if (!Parameters.isWebUIEnabled()) {
                        printErrorPage(rd, "WEBUI_DISABLED", false);
                        return;
                    }
                    try {
                        rd.setEntryURL(new WebuiURL(rd));
                    } catch (Exception e) {
                        // A broken bookmark gets its own message. Any other URL that cannot be
                        // parsed is reported as a missing user or directory.
                        if (ServletUtil.getStringParameter(rd.getReq(), "bookmark", null) != null) {
                            printErrorPage(rd, "ERROR_BROKEN_BOOKMARK", false);
                            return;
                        }
                        printErrorPage(rd, "NO_SUCH_USER_OR_DIR", false);
                        if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:88", "Error handling requested entry");
                        return;
                    }
                    Boolean printFullFrame = WebuiUtil.getBooleanParameter(rd.getReq(),"fullFrame",Boolean.FALSE);
                    if(printFullFrame.booleanValue()) {
                        //if we started w/ fullFrame, print the frameset with the current request as the right frame
                        printFilesFrameset(rd, false, rd.getReq().getRequestURI() + "?" + rd.getReq().getQueryString());
                        // the right frame runs the action
                        return;
                    }
                    // The context is committed only when the action handler returns normally.
                    // After setContext(null), the finally block below has nothing left to roll
                    // back.
                    actionHandler(rd);
                    if(rd.getContext() != null) rd.getContext().commitContext();
                    rd.setContext(null);
                } finally {
                    // whatever was not committed above is rolled back
                    if(rd.getContext() != null) rd.getContext().rollbackContext();
                }
            } catch (Exception e) {
                // The response may already be partly sent. Every branch below checks isCommitted()
                // before printing, so an error page is never written over output that has already
                // gone out.
                if(rd.getRes().isCommitted() && !(e instanceof java.io.IOException))
                {
                    //Just in case another printErrorPage shows up and replaces the correct one
                    WebuiLog.logError("WebuiServlet:125", "Caught Exception, but response already sent to user.", e);
                }
                String errorEntry = ("");
                if (e instanceof FileSystemEntryException)
                    errorEntry = ((FileSystemEntryException) e).getEntryName();
                if (e instanceof EntryLockedException) {
                    if (!rd.getRes().isCommitted())
                        printErrorPage(rd, "ENTRY_LOCKED", errorEntry, false);
                } else if (e instanceof RecursiveLockException) {
                    if (!rd.getRes().isCommitted())
                        printErrorPage(rd, "ERROR_SOMETHING_LOCKED", errorEntry, false);
                } else if (e instanceof EntryPermissionDeniedException) {
                    // WebDAV client requests ("wfc=yes") get a standalone login page. Browser
                    // requests get an error page that depends on the kind of permission failure.
                    String clientParameter = rd.getReq().getParameter("wfc");
                    if (clientParameter != null && clientParameter.equals("yes")) {
                        printStandaloneLogin(rd, "GENERIC_PERMISSION");
                    } else if (e instanceof EntryReadException) {
                        if (!rd.getRes().isCommitted())
                            printErrorPage(rd, "PERMISSIONS_DENIED", errorEntry, true);
                        if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:139", "Read Permission denied on : " + ((EntryReadException)e).getEntryName() + " to " + rd.getUser().getPrincipalID());
                    } else if (e instanceof EntryWriteException || e instanceof EntryDeleteException || e instanceof EntryPermissionException) {
                        if (!rd.getRes().isCommitted())
                            printErrorPage(rd, "GENERIC_PERMISSION", errorEntry, true);
                        if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:165", "Privilege denied: " + e.getMessage());
                    }
                } else if (e instanceof StorageServerIOException ||
                    e instanceof SocketException) {
                    if(CustomLog.isInfoLogging())
                        WebuiLog.logInfo("WebuiServlet:178", "Lost connection to client.  They probably hit the stop button.", e);
                } else if (e instanceof BandwidthExceededException) {
                    if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:159", "Bandwidth exceeded: " + e.getMessage());
                    if (!rd.getRes().isCommitted())
                        printErrorPage(rd, "BANDWIDTH_EXCEEDED_FOR_REQUEST", errorEntry, false);
                } else if (e instanceof VetoEventException) {
                    if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:151", "Privilege denied: " + e.getMessage());
                    if (!rd.getRes().isCommitted())
                        printErrorPage(rd, e.getMessage(), errorEntry, false);
                } else {
                    // The wfc client may hang up right after getting the first byte of the
                    // response.  In this case, we'll get an IOException.
                    if (e instanceof IOException) {
                        if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:218", "IOException Caught in doGet, client aborted request.");
                    } else {
                        WebuiLog.logError("WebuiServlet:181", "Unknown unhandled Web UI error occured " + e.getMessage(), e);
                    }
                    if (!rd.getRes().isCommitted())
                        printErrorPage(rd, "AN_ERROR_OCCURRED", errorEntry, false);
                } 
            }
        }

    }
    
    // We don't need to handle post separately from get.  They're the same thing for us.
    public void doPost(HttpServletRequest req, HttpServletResponse res)  
    throws ServletException, IOException { doGet(req, res); }
    
    /**
     * Answers OPTIONS requests with the WebDAV capabilities of the server.
     *
     * @param      req    request to the http server
     * @param      resp   response from the http server 
     */
    public void doOptions(HttpServletRequest req,HttpServletResponse resp) 
  throws javax.servlet.ServletException, java.io.IOException {
        resp.setContentType("text/html");
        
        //required by WebDAV
        resp.setHeader("DAV","1,2");
        
        resp.setHeader("MS-Author-Via","DAV");
        
        // This list of methods is sent for every path; nothing is checked per entry.
        resp.setHeader("Allow","GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE, PROPFIND, PROPPATCH, MKCOL, COPY, MOVE, LOCK, UNLOCK");
        
        // no body is written, so content length is zero.
        resp.setContentLength(0);
    }
    
    /** Returns a short description of the servlet. */
    public String getServletInfo() { return "This servlet does dispatching and logic for the Web UI for WFS";}

    public static boolean isNavTreeEnabled = false;

    //Initializes the servlet.
    public void init() { 
        AdminUtil.loadParameters();
        // read whether the navigation tree is enabled
        String value = getInitParameter("isNavigationTreeEnabled");
        if (value != null) {
            // Any value other than exactly "true" turns the tree off. A missing parameter leaves
            // the current static value unchanged, and that value is shared by every instance.
            isNavTreeEnabled = value.equals("true");
        }
    }

    public void destroy() {
        // Stopping the servlet shuts the storage server down through AdminUtil.
        AdminUtil.shutdownServer();
    }

    
    /**
     * Retrieves servlet path.
     *
     * @return     servlet path
     */
    public static String getServletPath() { return Parameters.getWebUIServletPath(); }
    
    /**
     * Retrieves fully qualified URL for this servlet for use in HTML code.
     *
     * @return     fully qualified servlet URL
     */
    public static String getServletURL(RequestData p_rd) throws Exception { return p_rd.getServerURL() + Parameters.getWebUIServletPath(); }
    
    /**
     * Gets the request to view the specified file system entry.
     * p_filePathName should be a directory
     */
    public static String getViewPath(String p_filePathName) {
        return WebuiUtil.getWebuiPath(p_filePathName, ACTION_FRAMESET, SUBACTION_VIEW, null);
    }

  /**
   * Gets path to open an entry -- either the full WebDAV URL (for files, which should open up in the associated application)
   * or the to view the contents (if it's a folder, which should be viewed in the browser)
   * @param p_rd WebUI's request data
   * @param p_entry entry to print open/view path for
   * @return open/view path
   * @throws Exception error getting entry
   */
    public static String getOpenPath(RequestData p_rd, FileSystemEntry p_entry) throws Exception {
        if(p_entry instanceof FileSystemFile) return p_rd.getFullWebdavURL(p_entry.getName());
        if(p_entry instanceof FileSystemDirectory) return getViewPath(p_entry.getName());
        else throw new Exception("WebuiServlet:218");
    }
    
    /**
     * Gets the request to print info on an entry.  p_filePathName can be 
     * a file or a directory.
     */
    public static String getInfoPath(FileSystemEntry p_entry) throws Exception {
        return Details.getPrintDetailsPath(p_entry.getName(),
                                           "dirList-");
    }
    
    /** 
     * Retrieves full frameset for path.  Also used
     * for setting the parent address.
     * @param p_filePathName entry name with full pathname to be entry name
     */
    public static String getFullFramesetPath(String p_filePathName) { 
        return getServletPath() + 
                ServletUtil.string2HttpSafe(p_filePathName);
    }
    
    /**
     * Retrieve the URL of the appropriate image for this file.
     *
     * @param      p_entry  the entry
     * @param      p_rd     RequestData
     * @return     the URL of the icon to represent this object
     */
    public static String getImageURL(FileSystemEntry p_entry, RequestData p_rd) {
        // Figure out what kind of icon to display based on mime type
        String mime = "";
        if (p_entry instanceof FileSystemDirectory) {
            //Figure out if this is the trash can
            FileSystemEntry l_requestEntry = null;
            try
            {
                l_requestEntry = p_rd.getEntry();
            }
            catch(Exception l_e)
            {}
            // A directory gets the trash icon only when its name equals the trash can path of the
            // directory being viewed. Otherwise it is a plain folder.
            if(l_requestEntry != null && l_requestEntry instanceof FileSystemDirectory)
            {
                FileSystemDirectory l_parentDir = (FileSystemDirectory) l_requestEntry;
                if(p_entry.getName().equals(l_parentDir.getTrashcanPath()))
                    mime = "xythoswebui/trash";
            }
            if(mime.equals(""))
                mime = "xythoswebui/folder";
        } else if (p_entry instanceof FileSystemFile) {
            // If the MIME type cannot be read, the type stays "" and the icon is chosen for an
            // empty type.
            try {
                mime = ((FileSystemFile)p_entry).getFileMimeType();
            } catch (BridelinException xe) {}
        }
        return getImageURL(mime,p_rd);
    }
    public static String getImageURL(String p_mimeType, RequestData p_rd) {
        return p_rd.getReq().getAttribute("outPrefix") + 
            "/static/images/" +
            WebuiIcon.getIcon(p_mimeType);
    }
    
    /** 
     * Returns a list of all parent directories
     * @param p_rd RequestData
     * @param p_entryName entries parents are desired for
     * @param p_limit -1 = get all parents, > 0 = limit # of parents considered
     * @return String[] of parents (empty if no parents)
     * @throws Exception if error getting parent names (should not happen)
     */
    public static String[] getAllParents(RequestData p_rd, String p_entryName, int p_limit) throws Exception {
        Vector l_parentEntryPaths = new Vector();
        String l_parent = FileSystemUtil.getParentFullName(p_entryName);
        // Walks upward from the immediate parent. It stops after p_limit steps (unless p_limit is
        // -1), when the parent name becomes "", or when it reaches "/" and the root cannot be
        // read. Example: "/a/b/c" with limit 3 and a readable root gives "/a/b", "/a", "/".
        for (int i = 0; (i < p_limit || p_limit == -1) && !l_parent.equals("") && (p_rd.isRootReadable() || !l_parent.equals("/")); i++, l_parent = FileSystemUtil.getParentFullName(l_parent)) 
            l_parentEntryPaths.add(l_parent);
        String[] l_return = new String[l_parentEntryPaths.size()];
        // The parents were collected nearest-first, so they are copied back in reverse to put the
        // topmost ancestor at index 0.
        for(int i = 0; i < l_parentEntryPaths.size(); i++)
            l_return[i] = (String) l_parentEntryPaths.get(l_parentEntryPaths.size()-1 - i);
        return l_return;
    }
    public static String getHtmlYesNoChanged(String p_name, boolean p_bool, String p_yes, String p_no) throws IOException {
        StringBuffer buff = new StringBuffer("<SELECT name=\"" + p_name + "\">\n");
        if (p_bool) {
            buff.append("<OPTION value=YesUnchanged SELECTED>" + p_yes);
            buff.append("<OPTION value=NoChanged            >" + p_no);
        } else {
            buff.append("<OPTION value=NoUnchanged  SELECTED>" + p_no);
            buff.append("<OPTION value=YesChanged           >" + p_yes);
        }
        buff.append("</SELECT>\n");
        return buff.toString();
    }

    public static final String ACTION_PREFERENCES = "preferences";
    public static final String ACTION_FRAMESET  = "frameset";
    public static final String ACTION_TRASH     = "trash"; 
    public static final String ACTION_EMAIL_ATTACH = "ittach";
    public static final String ACTION_DOWNLOAD  = "download";
    public static final String SUBACTION_PRINT = "print";
    
    // Subactions of ACTION_FRAMESET
    public static final String SUBACTION_PRINT_ERROR = "errorPage";
    public static final String SUBACTION_PRINT_PASSWORD    = "printpassword";
    public static final String SUBACTION_UPDATE = "update";
    public static final String SUBACTION_INFO_PAGE = "infopage";
    public static final String SUBACTION_VIEW = "view";
    public static final String SUBACTION_LAUNCH_VIEW_ROOT = "launchroot";
    public static final String SUBACTION_SEARCH_RESULTS = "searchresults";
    public static final String SUBACTION_PRINT_SPLASH = "splash";
    
    // Subactions for ACTION_TRASH
    public static final String SUBACTION_TRASH_PRINT    = "print";
    public static final String SUBACTION_TRASH_EMPTY    = "empty";
    public static final String SUBACTION_TRASH_DELETE   = "delete";
    public static final String EMPTYTRASH_SUBACTION         = "emptyTrashSubaction";
    
    // Errors for ACTION_PRINT_ERROR
    protected static final String GENERIC_PERMISSIONS_ERROR = "GENERIC_PERMISSION";
    
    private static final String SEARCH = "search";
    private static final String YES = "yes";
    private static final String NO = "no";
    private static final String CANCEL_TARGET = "cancelTarget";
    private static final String HTTP_SEARCH_YES = "&search=yes";  

    public static String getPrintEmptyTrashPath(RequestData p_rd) {
        return WebuiUtil.getWebuiPath((p_rd.getUserHomeDirectory().getTrashcanPath()), ACTION_TRASH, SUBACTION_TRASH_PRINT, "");
    }
    
    public static String getPrintErrorPath(String p_error, 
                                           boolean p_permissionType) 
        throws Exception {
        return WebuiUtil.getWebuiPath(ACTION_FRAMESET, SUBACTION_PRINT_ERROR) + 
            "&error=" + 
            p_error + 
            "&errorTypePermissions=" + 
            (p_permissionType ? "TRUE" : "FALSE");
    }
    
    public static String getSplashPath() {
        return WebuiUtil.getWebuiPath("", WebuiServlet.ACTION_FRAMESET, SUBACTION_PRINT_SPLASH, "");
    }
    
    public static String getPrintFullFramesetViewRootPath(String p_sessionID) {
        String l_rootPath = WebuiUtil.getWebuiPath("/", WebuiServlet.ACTION_FRAMESET, SUBACTION_LAUNCH_VIEW_ROOT, null);
        if(p_sessionID != null && !p_sessionID.equals(""))
            l_rootPath += "&XY_sessionid=" + p_sessionID;
        return l_rootPath;
    }
    
    public static String getPrintPasswordPath() {
        return WebuiUtil.getWebuiPath(ACTION_PREFERENCES, SUBACTION_PRINT_PASSWORD);
    }
    
    public static String getUpdatePreferencesPath() {
        return WebuiUtil.getWebuiPath(ACTION_PREFERENCES, SUBACTION_UPDATE);
    }

    public static String getPrintPreferencesPath() {
        return WebuiUtil.getWebuiPath(ACTION_PREFERENCES, SUBACTION_PRINT);
    }
    
    /**
     * This is the Request dispatcher
     */
    protected void actionHandler(RequestData p_rd) throws Exception {
        if (p_rd.getAction().equals("login")) {
            Login.dispatch(p_rd);
        } else if (p_rd.getAction().equals(ACTION_FRAMESET)) {
            dispatchFrameset(p_rd);
        } else if(p_rd.getAction().equals("nav")) {
            Navigation.dispatch(p_rd);
        } else if (p_rd.getAction().equals(ACTION_EMAIL_ATTACH)) {
            printViewFromEmail(p_rd, null);
        } else if (p_rd.getAction().equals("details")) {
            Details.dispatchDetails(p_rd);
        } else if (p_rd.getAction().equals("permissions")) {
            WUIPermissions.dispatchPermissions(p_rd);
        } else if (p_rd.getAction().equals("invitationalGroup")) {
            WUIInvitationalGroups.dispatch(p_rd);
        } else if (p_rd.getAction().equals("multiple")) {
            Details.dispatchMultiple(p_rd);
        } else if (p_rd.getAction().equals("upload")) {
            Upload.dispatchUpload(p_rd);
        } else if (p_rd.getAction().equals("subs")) {
            WUISubscriptions.dispatchSubscriptions(p_rd);
        } else if (p_rd.getAction().equals(ACTION_PREFERENCES)) {
            dispatchPreferences(p_rd);
        } else if (p_rd.getAction().equals("lock")) {
            Lock.dispatchLock(p_rd);
        } else if (p_rd.getAction().equals("portal")) {
            Portal.dispatch(p_rd);
        } else if (p_rd.getAction().equals("log")) {
            EventLogging.dispatchLog(p_rd);
        } else if (p_rd.getAction().equals("addressbook")) {
            WUIAddressBook.dispatch(p_rd);
        } else if (p_rd.getAction().equals(ACTION_TRASH)) {
            dispatchTrash(p_rd);
        } else if (p_rd.getAction().equals("browse")) {
            dispatchBrowse(p_rd);
        } else if (p_rd.getAction().equals(ACTION_DOWNLOAD)) {
            Download.doDownload(p_rd);
        } else if (p_rd.getAction().equals("bookmark")) {
            BookmarkedDirs.dispatch(p_rd);
        } else {
            if (WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:152", "invalid action (" + p_rd.getAction() + ")");
            printErrorPage(p_rd, "ERROR_INVALID_ACTION", false);
            
        }
        
   }

    //Display methods
    protected void service(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException {
        if (WebuiLog.m_bTraceOn)  {
            WebuiLog.logTrace("WebuiServlet:435", p_req.getMethod() + " " + p_req.getRequestURI() + ", action=" + p_req.getParameter("action") + ", subaction=" + p_req.getParameter("subaction"));
            if (p_req.getQueryString() != null) WebuiLog.logTrace("WebuiServlet:454", "Query= " + p_req.getQueryString());
        }
        // Only logs the request when tracing is on. Dispatch to doGet, doPost and the other
        // methods is left to HttpServlet.
        super.service(p_req, p_res);
    }
    
    /**
     * Generic error page handler for errors that occur on the clients side.
     * It presents an error to them.
     *
     *@param p_rd RequestData of the request that failed
     *@param p_error error resource key to pass in
     *@param p_permissionError set to true if entry permissions for user changed causing the error
     */
    protected static void printErrorPage(RequestData p_rd, String p_error, boolean p_permissionError) { printErrorPage(p_rd, p_error, null, p_permissionError); }
    protected static void printErrorPage(RequestData p_rd, String p_error, String p_failedEntry, boolean p_permissionError) {
        // Builds the Cancel target by falling back in order: the requested entry (or its parent if
        // it is a file), then the user's home directory if readable, then "/". Any failure here
        // ends with "/" rather than no target.
        String l_cancelTargetDirectory = p_rd.getEntryName();
        FileSystemEntry l_entry = null;
        try {
            // If there is no permission to read p_rd.getEntryName() then leave the entry null,
            // so the code below falls back to the home directory or the root.
            if(p_rd.canUserRead(p_rd.getEntryName()))
                l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
            if(l_entry != null && l_entry instanceof FileSystemFile) {
                //go up a directory
                l_cancelTargetDirectory = FileSystemUtil.getParentFullName(l_cancelTargetDirectory);
                if(p_rd.canUserRead(l_cancelTargetDirectory))
                    l_entry = FileSystem.getEntry(p_rd.getVServer(), l_cancelTargetDirectory, false, p_rd.getContext());
            }
        } catch (Exception e) { l_cancelTargetDirectory = null; l_entry = null; }
        try {
            // if there is no read permissions on l_entry's directory, or if l_entry is null
            if(l_entry == null) {
                // start people who are allowed to see anything at their homedir
                l_entry = p_rd.getUserHomeDirectory();
                if(l_entry != null && p_rd.getContext().isEntryReadable(l_entry))
                    l_cancelTargetDirectory = l_entry.getName();
                else {
                    l_cancelTargetDirectory = "/";
                }
            }
        } catch(Exception e) {
            l_cancelTargetDirectory = "/";
        }
        try {
            // Work done during the failed request is rolled back before the error page is
            // rendered. A failed rollback is ignored so that the page still prints.
            if(p_rd.getContext() != null) p_rd.getContext().rollbackContext();
        }
        catch(Exception l_rollbackException) {}//whatever, out of ideas
        if (p_permissionError) {
            //this is a permission error, the user might not even have rights to see the homepage of the system.
            //we should only see the entries that the user can see.
            p_rd.getReq().setAttribute("permissionError", "true");
            p_rd.getReq().setAttribute("leftFrameTarget", Navigation.getPrintLeftFramePath(l_cancelTargetDirectory));
            // The user name is shown only to authenticated users. The unauthenticated principal
            // gets no name attribute.
            if (!p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) {
                try {
                    p_rd.getReq().setAttribute("userName", p_rd.getUser().getID());
                } catch (Exception toss) {
                }
            }
        }
        if(p_failedEntry != null && !p_failedEntry.equals(""))
            p_rd.getReq().setAttribute("failedEntry", p_failedEntry);
        p_rd.getReq().setAttribute("rightframetarget", getViewPath(l_cancelTargetDirectory));
        p_rd.getReq().setAttribute("frametarget", WebuiUtil.getWebuiPath(l_cancelTargetDirectory, ACTION_FRAMESET, "getfilesframe", null));
        JSPManager.doJSP("error.jsp", p_rd, p_error);
    }

    /**
     * p_rd.getEntryName() is assumed to be set properly for this op.
     *@param p_rd     RequestData
     */
    protected static void printView(RequestData p_rd) throws Exception {
        String l_targetEntry = p_rd.getEntryName();
        if (l_targetEntry == null) l_targetEntry = "/";
        printView(p_rd, l_targetEntry);
    }
    
    /**
     * p_rd.getEntryName() is assumed to be set properly for this op.
     * The entry name can be a FileSystemFile or a FileSystemDirectory
     * so we handle both cases.
     *
     *@param p_rd RequestData
     *@param p_entryName entry to view
     */
    protected static void printView(RequestData p_rd, String p_entryName) throws BridelinException, Exception 
    {
        printView(p_rd, p_entryName, null);
    }
    
    protected static void printView(RequestData p_rd, String p_entryName, String p_error) throws BridelinException, Exception 
    {
        if(p_entryName == null)
            throw new Exception("WebuiServlet:446 must pass entry name to printView");
        String l_login = ServletUtil.getStringParameter(p_rd.getReq(), "loginStatus", "");
        if (l_login.equals("successful") && p_rd.getUser().equals(PrincipalManager.getUnauthenticatedPrincipal())) {
            // A successful login that is still unauthenticated means the session cookie was not
            // sent back. An "XY_" cookie that is present points to a server-side problem instead,
            // which is why that case is logged as an error.
            if (p_rd.getReq().getHeader("Cookie") != null && p_rd.getReq().getHeader("Cookie").indexOf("XY_") >= 0) {
                //cookies are written properly, and we have a valid context
                //but we have an unauthenticated user?
                printErrorPage(p_rd, "AN_ERROR_OCCURRED", false);
                WebuiLog.logError("WebuiServlet:461", "Login succeeded, but user is unauthenticated and cookies seem to be working");
            }
            else {
                //definitively show this to users who don't have cookies enabled.
                printErrorPage(p_rd, "COOKIES_MUST_BE_ENABLED", false);
            }
            return;
        }
        String l_isSearch = ServletUtil.getStringParameter(p_rd.getReq(), SEARCH, "");
        if (l_isSearch.equals(YES)) {
            String l_searchError = ServletUtil.getStringParameter(p_rd.getReq(), "searchError", "");
            String l_searchName = ServletUtil.getStringParameter(p_rd.getReq(), "searchname", "");
            if(!l_searchError.equals(""))
                Search.printSearchForEntry(p_rd, l_searchError);
            else if (l_searchName.equals("")) Search.printLastSearch(p_rd);
            else Search.performBookmarkedSearch(p_rd);
            return;
        }
        FileSystemEntry l_entry = null;
        // The request's own entry was already loaded by RequestData, so it is reused here. Any
        // other name is looked up again with the request's context.
        if(p_entryName.equals(p_rd.getEntryName())) {
            //this is the entry of the request, which the request data already looked up
            l_entry = p_rd.getEntry();
        } else {
            try {
                l_entry = FileSystem.getEntry(p_rd.getVServer(), p_entryName, false, p_rd.getContext());
            } catch(EntryPermissionDeniedException epde) {
                //if they can't have permissions on the homedir, log this!
                if(p_rd.getEntryName() != null && p_rd.getUserHomeDirectory() != null && p_rd.getEntryName().equals(p_rd.getUserHomeDirectory().getName()))
                    WebuiLog.logError("WebuiServlet:592", "Permissions denied on user's home directory", epde);
                throw epde; //rethrow it
            }
        }
        // A null entry always takes this branch, so the "else if (l_entry == null)" below can
        // never run.
        if (l_entry == null) printErrorPage(p_rd, "NO_SUCH_USER_OR_DIR", false);
        else if (l_entry == null) {
            throw new Exception("WebuiServlet:628 - can't locate entry " + p_entryName);
        } else if (l_entry instanceof FileSystemDirectory) {
            p_rd.setEntryURL(new WebuiURL(p_rd, l_entry.getName()));
            printViewDirectory(p_rd, l_entry, p_error);
        } else if (l_entry instanceof FileSystemFile) {
            Details.printDetails(p_rd, "");
        } else {
            throw new Exception("WebuiServlet:495 -- can't find parent of entry");
        }
    }
    
    protected static void printViewDirectory(RequestData p_rd, 
                                             FileSystemEntry p_entry, 
                                             String p_error) throws Exception {
        FileSystemDirectory l_dir = null;
        if(p_entry instanceof FileSystemDirectory)
            l_dir = (FileSystemDirectory) p_entry;
        else {
            l_dir = (FileSystemDirectory) FileSystem.getEntry(p_rd.getVServer(), FileSystemUtil.getParentFullName(p_entry.getName()), false, p_rd.getContext());
            if(l_dir == null)
                throw new Exception("WebuiServlet:579 - can't find resource or resource parent");
            p_rd.setEntryURL(new WebuiURL(p_rd, l_dir.getName()));
            if(p_rd.getEntry() == null)
                throw new Exception("WebuiServlet:464");
        }
        //set parent address
        String l_parentEntry = FileSystemUtil.getParentFullName(l_dir.getName());
        if (l_parentEntry.equals("")) l_parentEntry = "/";
        //No "Up" link at the root
        p_rd.getReq().setAttribute("leftParentAddress", Navigation.getPrintLeftFramePath(l_parentEntry));
        String l_parentRightTarget = "NONE";
        try {
            // The "Up" target stays "NONE" at the root or when the parent cannot be read. Any
            // exception also leaves it as "NONE".
            if (!l_dir.getName().equals("") && p_rd.canUserRead(FileSystemUtil.getParentFullName(l_dir.getName())))
                l_parentRightTarget = getViewPath(l_parentEntry);
        } catch (Exception toss) {}//leave parentRightTarget set to none
        // Reading the directory can be allowed by an entry on the directory itself even when the
        // parent blocks it. This check still throws if the user cannot read it by name.
        if(!p_rd.canUserRead(l_dir.getName())) //this happens when our parent directory doesn't allow it, but we exist in ACE on this directory     
            throw new EntryReadException(p_rd.getVirtualServer(),l_dir.getName(),p_rd.getContext());
        p_rd.getReq().setAttribute("parentAddress", l_parentRightTarget);
                
        //We have to figure out if the contents of this page can be deleted
        // or if the entries themselves can be deleted

        // Loop through and decide if the contents can be deleted
        FileSystemEntry[] l_children = l_dir.getDirectoryContents(false);
        boolean l_canDeleteAnyEntries = p_rd.getContext().isEntryDeleteable(l_dir);
        boolean l_canWriteAnyChildren = false;
        // The loop stops early once both flags are true. If the directory itself is deleteable,
        // only the write flag still needs scanning.
        for(int i = 0; i < l_children.length && (!l_canDeleteAnyEntries || !l_canWriteAnyChildren); i++) {
            l_canDeleteAnyEntries = l_canDeleteAnyEntries || p_rd.getContext().isEntryDeleteable(l_children[i]);
            l_canWriteAnyChildren = l_canWriteAnyChildren || p_rd.getContext().isEntryWriteable(l_children[i]);
        }
        p_rd.getReq().setAttribute("canDeleteAnyEntries", new Boolean(l_canDeleteAnyEntries));
        p_rd.getReq().setAttribute("canWriteAnyChildren", new Boolean(l_canWriteAnyChildren));
        //we can only search if we have a userHomeDirectory
        p_rd.getReq().setAttribute("canSearch", new Boolean(p_rd.getUserHomeDirectory() != null));
        // Bookmark requests do not move the navigation applet to the shown directory.
        if(ServletUtil.getStringParameter(p_rd.getReq(), "bookmark", null) == null)
        // tell the navigation applet which directory is now shown
            NavigationAppletUtil.changeDirectory(p_rd, p_rd.getEntry().getName());
        JSPManager.doJSP("dirlistrightframe.jsp", p_rd, p_error);
    }
    
    protected static void printViewFromEmail(RequestData p_rd, String p_error) 
    throws Exception {
        // A user who cannot read the entry is sent to the standalone login page instead.
        if (!p_rd.canUserRead(p_rd.getEntryName())) {
            JSPManager.doJSP("login_standalone.jsp", p_rd, p_error);
        } else {
            p_rd.getReq().setAttribute("viewFromEmail", new Boolean(true));
            printIntellittach(p_rd);
        }
    }

    protected static String chooseRightFrameTarget(RequestData p_rd, boolean p_reset) {
		// Right target has a target, we should use it.
	    String l_rightTarget = ServletUtil.httpSafe2String(ServletUtil.getStringParameter(p_rd.getReq(), "rightTargetPath", ""));
		// The rightTargetPath parameter comes from the request. It is used only when it is
		// non-empty and stays on this server; in every other case the target is rebuilt from the
		// entry name, the home directory or the splash page.
		if(l_rightTarget.equals("") || !isServerRelativeTarget(l_rightTarget)) {
		    String l_targetEntry = p_rd.getEntryName();
		    if(p_reset)
		        l_targetEntry = p_rd.getUserHomeDirectoryName();
			l_rightTarget = getSplashPath();
			if (l_targetEntry != null) {
			    l_rightTarget = getViewPath(l_targetEntry);
			} 
			if(!p_rd.isUserAuthenticated() && (l_targetEntry == null || l_targetEntry.equals("")))
			    if(Parameters.getHomeDirForUnauthUsers().equals(""))
			        l_rightTarget = getSplashPath();
				else
				    l_rightTarget = getViewPath(Parameters.getHomeDirForUnauthUsers());
		}
		return l_rightTarget;

    }

    /**
     * Tells whether a frame target stays on this server, i.e. has no scheme and no host part.
     */
    private static boolean isServerRelativeTarget(String p_target) {
        // Backslashes are turned into slashes first, so a value like "\\host" is caught by the
        // "//" test below as a scheme-relative URL.
        String l_target = p_target.trim().replace('\\', '/');
        if (l_target.startsWith("//")) return false;
        int l_colon = l_target.indexOf(':');
        if (l_colon < 0) return true;
        int l_delim = l_target.length();
        String l_delims = "/?#";
        for (int i = 0; i < l_delims.length(); i++) {
            int l_index = l_target.indexOf(l_delims.charAt(i));
            if (l_index >= 0 && l_index < l_delim) l_delim = l_index;
        }
        return l_colon > l_delim;
    }
    protected static void printFilesFrameset(RequestData p_rd, 
                                            boolean p_loginAttempted) 
        throws Exception {
        printFilesFrameset(p_rd, p_loginAttempted, chooseRightFrameTarget(p_rd, p_loginAttempted));
    }
    protected static void printFilesFrameset(RequestData p_rd, boolean p_loginAttempted, String p_rightTarget) throws Exception {
        String l_rightTarget = p_rightTarget;
        // strip the fullFrame parameter from the right target
        int l_indexOfFullFrame = l_rightTarget.indexOf("&fullFrame");
        // The test is "> 0" rather than ">= 0" because "&fullFrame" is always preceded by at least
        // the path. Only that one parameter is cut, up to the next '&' or to the end of the
        // string. Example: "x?a=1&fullFrame=true&b=2" becomes "x?a=1&b=2".
        if(l_indexOfFullFrame > 0) {
            int l_endOfFullFrame = l_rightTarget.indexOf('&', l_indexOfFullFrame + 1);
            int l_endIndex = l_endOfFullFrame > 0 ? l_endOfFullFrame : l_rightTarget.length();
            l_rightTarget = l_rightTarget.substring(0, l_indexOfFullFrame) + l_rightTarget.substring(l_endIndex);
        }

        String l_authFailed = "&authFailed=" + 
             (p_rd.getContext().getAuthFailed() ? "TRUE" : "FALSE");

        String l_loginAttempted = p_loginAttempted ? "&loginAttempted=TRUE" : "";
        Object l_errorData = p_rd.getReq().getAttribute("errormsg"); //use the error and pass it through URL request params
        String l_error = (l_errorData == null) ? "" : ("&errormsg=" + l_errorData);
        String l_leftTarget = Navigation.getPrintLeftFramePath(p_rd.getEntryName()) + l_authFailed + l_loginAttempted + l_error;

        p_rd.getReq().setAttribute("leftTarget", l_leftTarget);
        p_rd.getReq().setAttribute("rightTarget", l_rightTarget);
        
        JSPManager.doJSP("filesframeset.jsp", p_rd, null);
    }
    
    protected static boolean canUserWrite(RequestData p_rd, String p_entryName) {
        try {
            // findEntry may return null. A missing entry or any storage error both count as not
            // writeable.
            FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVServer(), p_entryName, false, p_rd.getContext());
            return l_entry != null && p_rd.getContext().isEntryWriteable(l_entry);
        } catch(BridelinException l_xe) {
            return false;
        }
    }
    protected static boolean canUserChangePermissions(RequestData p_rd, String p_entryName) {
        try {
            FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVServer(), p_entryName, false, p_rd.getContext());
            return l_entry != null && p_rd.getContext().isEntryPermissionable(l_entry);
        } catch(BridelinException l_xe) {
            return false;
        }
    }    
    
    // ACTION_FRAMESET subaction dispatcher method
    protected void dispatchFrameset(RequestData p_rd) throws Exception {
        if (p_rd.getSubaction().equals(SUBACTION_PRINT)) {
            printFilesFrameset(p_rd, false);
        } else if (p_rd.getSubaction().equals("getfilesframe")) {
            printFilesFrameset(p_rd, false);
        } else if (p_rd.getSubaction().equals(SUBACTION_VIEW)) {
            printView(p_rd);
        } else if (p_rd.getSubaction().equals(SUBACTION_PRINT_SPLASH)) {
            printSplash(p_rd);
        } else if (p_rd.getSubaction().equals(SUBACTION_LAUNCH_VIEW_ROOT)) {
            printFilesFrameset(p_rd, false, getViewPath("/"));
        } else if (p_rd.getSubaction().equals("lastSearch")) {
            Search.printLastSearch(p_rd);
        } else if(p_rd.getSubaction().equals(SUBACTION_SEARCH_RESULTS)) {
            Search.doSearchResults(p_rd);
        } else if(p_rd.getSubaction().equals(SUBACTION_PRINT_ERROR)) {
            printErrorFromAction(p_rd);
        } else if(p_rd.getSubaction().equals(SUBACTION_INFO_PAGE)) {
            Details.printDetails(p_rd, null);
        } else {
            throw new Exception("WebuiServlet:609 -- Invalid subaction for frameset (" + p_rd.getSubaction() + ")");        
        }
    }
    
    // ACTION_TRASH subaction dispatcher method
    protected void dispatchTrash(RequestData p_rd) 
        throws Exception {
        if (p_rd.getSubaction().equals(SUBACTION_TRASH_PRINT)) {
            printConfirmEmpty(p_rd);
        } else if (p_rd.getSubaction().equals(SUBACTION_TRASH_EMPTY)) {
            doEmptyTrash(p_rd);
        } else if (p_rd.getSubaction().equals(SUBACTION_TRASH_DELETE)) {
            doDeleteTrash(p_rd);
        } else {
            throw new Exception("Invalid subaction for trash (" + 
                p_rd.getSubaction() + ")"); 
        }                
    }
    
    // browse subaction dispatcher method
    protected void dispatchBrowse(RequestData p_rd) throws Exception
    {
        if (p_rd.getSubaction().equals(SUBACTION_PRINT)) printBrowse(p_rd);
        else throw new Exception("Invalid subaction for browse");
    }

    /**
     * Confirms that the user wants to empty the trash.
     */
    protected static void printConfirmEmpty(RequestData p_rd) throws Exception {
        String l_trashPath = p_rd.getUser().getHomeDirectory(p_rd.getContext()).getTrashcanPath();
        FileSystemEntry l_trash = 
            FileSystem.findEntry(p_rd.getVServer(), l_trashPath, false, p_rd.getContext());
        if(l_trash == null)
            p_rd.getReq().setAttribute("status", "notfound");
        else if(!p_rd.getContext().isEntryDeleteable(l_trash))
            p_rd.getReq().setAttribute("status", "permerror");
        p_rd.getReq().setAttribute("formTarget", WebuiUtil.getFullFilePath(p_rd.getEntryName()));
        p_rd.getReq().setAttribute(CANCEL_TARGET, getViewPath(p_rd.getUser().getHomeDirectoryName()));
        // The same confirm page serves both "empty" and "delete". The subaction recorded here is
        // the one the form will submit.
        if (!p_rd.getSubaction().equals(SUBACTION_TRASH_DELETE))
            p_rd.getReq().setAttribute(EMPTYTRASH_SUBACTION, SUBACTION_TRASH_EMPTY);
        else p_rd.getReq().setAttribute(EMPTYTRASH_SUBACTION, SUBACTION_TRASH_DELETE);
        JSPManager.doJSP("emptytrash.jsp", p_rd);
    }

    
    // PREFERENCES subaction dispatcher method
    private void dispatchPreferences(RequestData p_rd) throws Exception {
        // Unauthenticated users are refused every preferences subaction, including the password
        // change.
        if (p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) {
            WebuiLog.logError("WebuiServlet:671", "Unauthenticated user attempted to view preferences");
            printErrorPage(p_rd, GENERIC_PERMISSIONS_ERROR, true);
            return;
        }
        if (p_rd.getSubaction().equals(SUBACTION_PRINT)) {
            printPreferences(p_rd, Boolean.FALSE, null);
        } else if (p_rd.getSubaction().equals(SUBACTION_PRINT_PASSWORD)) {
            printPassword(p_rd, null);
        } else if (p_rd.getSubaction().equals("changepassword")) {
            changePassword(p_rd);
        } else if (p_rd.getSubaction().equals(SUBACTION_UPDATE)) {
            updatePreferences(p_rd);
        } else throw new Exception("WebuiServlet:680 -- invalid subaction for preferences");
    }
    private void changePassword(RequestData p_rd) {
        
        // Read the passwords out
        String newPassword1 = ServletUtil.getStringParameter(p_rd.getReq(), "newpassword1", "");
        // The defaults differ ("" against "2"), so a request that leaves out both new-password
        // fields fails the match check instead of setting an empty password.
        String newPassword2 = ServletUtil.getStringParameter(p_rd.getReq(), "newpassword2", "2");
        String oldPass = ServletUtil.getStringParameter (p_rd.getReq(),"oldpassword","");
        String l_error = null;
        try {
            if(!newPassword1.equals(newPassword2)) l_error = "NEW_PASSWORDS_DONT_MATCH";
            else if(newPassword1.length() < 6) l_error = "PASSWORD_LESS_THAN_6";
            else {
                byte[] bpassEncrypt = Parameters.getEncryptionRoutine().encrypt(oldPass.getBytes("UTF8"));
                byte[] buserAuthenticator = p_rd.getUser().getAuthenticator();
                if(buserAuthenticator == null) l_error = "OLD_PASSWORD_UNAVAILABLE";
                else if(buserAuthenticator.length == bpassEncrypt.length) {
                    // The loop runs to the end without breaking, so every byte is compared. Any
                    // mismatch sets the error, and arrays of different lengths fail in the else
                    // branch.
                    for (int i = 0; i < buserAuthenticator.length; i++)
                        if (buserAuthenticator[i] != bpassEncrypt[i]) l_error = "OLD_PASSWORD_INVALID";
                } else l_error = "OLD_PASSWORD_INVALID";
            }
            if(l_error == null) {
                p_rd.getUser().setAuthenticator(Parameters.getEncryptionRoutine().encrypt(newPassword1.getBytes("UTF-8")));
                printPreferences(p_rd, Boolean.FALSE, null);
            } else printPassword(p_rd, l_error);
        } catch(Exception e) {
            printPassword(p_rd, "PASSWORD_CHANGE_FAILED");
            WebuiLog.logError("WebuiServlet:712", "User password change failed", e);
        }
    }
        
    private static Vector getSubDirectories(FileSystemDirectory p_entry) throws Exception {
        if(p_entry == null)
            throw new Exception("WebuiServlet:959 - must pass non-null entry");
        FileSystemEntry[] l_allChildren = p_entry.getReadableDirectoryContents(false);
        Arrays.sort(l_allChildren, new FileSystemEntryComparator(FileSystemEntryComparator.SORT_BY_NAME, FileSystemEntryComparator.ORDER_ASCENDING));
        Vector l_subDirectories = new Vector();
        for(int i = 0; i < l_allChildren.length; i++) {
            if(l_allChildren[i] instanceof FileSystemDirectory)
                l_subDirectories.add(l_allChildren[i].getName());
        }
        return l_subDirectories;
    }
    private static void printBrowse(RequestData p_rd) throws Exception {
        String l_browseDir = p_rd.getEntryName();
        FileSystemEntry l_entry = p_rd.getEntry();
        if(p_rd.getEntryName() == null || p_rd.getEntryName().equals("")) { //no entryName coming in
            if(p_rd.isHomeDirectoryReadable()) {
                l_entry = p_rd.getUserHomeDirectory();
                l_browseDir = l_entry.getName();
                if(l_browseDir.equals(""))
                    l_browseDir = "/";
            }
            else if(p_rd.isRootReadable()) {
                l_browseDir = "/";
                l_entry = p_rd.getRootDirectory();
            }
            else throw new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext());
        }
        // When the entry is a file, browsing moves to its parent directory.
        if(l_entry instanceof FileSystemFile) { //move up to the directory
            l_browseDir = FileSystemUtil.getParentFullName(l_browseDir);
            l_entry = FileSystem.getEntry(p_rd.getVirtualServer(), l_browseDir, false, p_rd.getContext());
        }
        if(l_entry == null)
            throw new Exception("WebuiServlet:1087 - can't find browse directory '" + l_browseDir + "'.");
        p_rd.getReq().setAttribute("entryName", l_browseDir);
        p_rd.getReq().setAttribute("entryURL", WebuiUtil.getFullFilePath(p_rd.getEntryName()));
        Vector l_subDirectories = getSubDirectories((FileSystemDirectory) l_entry);
        String[] l_parentDirectories = getAllParents(p_rd, l_browseDir, 3);//get up until 3 levels up
        // The list is laid out as parents, then the current directory, then its subdirectories.
        // Example: 2 parents and 3 subdirectories give 2 + 1 + 3 = 6 slots.
        int l_fullDirListLength = l_parentDirectories.length + 1 + l_subDirectories.size();
        String[] l_fullDirList = new String[l_fullDirListLength];
        int[] l_numIndents = new int[l_fullDirListLength];
        int l_indentCount = 0, l_parentDirIndex = 0, l_subDirIndex = 0;
        boolean l_addedCurrentDir = false;
        // Indents grow by one for each parent and for the current directory. Every subdirectory
        // shares the indent that follows, so parents "/a" and "/a/b" get 0 and 1, the current
        // directory gets 2, and each child gets 3.
        for(int i = 0; i < l_fullDirListLength;i++) {
            if(l_parentDirIndex < l_parentDirectories.length) {
                l_fullDirList[i] = l_parentDirectories[l_parentDirIndex++];
                l_numIndents[i] = l_indentCount++;
            }
            else if(!l_addedCurrentDir) {
                l_fullDirList[i] = l_browseDir;
                l_numIndents[i] = l_indentCount++;
                l_addedCurrentDir = true;
            }
            else {
                l_fullDirList[i] = (String) l_subDirectories.get(l_subDirIndex++);
                l_numIndents[i] = l_indentCount;
            }
        }
        p_rd.getReq().setAttribute("browseDirs", l_fullDirList);
        p_rd.getReq().setAttribute("indentCount", l_numIndents);
        if(!l_browseDir.equals(""))
            p_rd.getReq().setAttribute("browseParent", l_entry.getName());
        String l_newTarget = l_browseDir;
        
        //autocreate selected folder
        String l_appendEntry = ServletUtil.getStringParameter(p_rd.getReq(), "appendEntry", "");
        if(!l_appendEntry.equals("")) {
            //make sure we're not in root (no need for doubling up the /)
            if(!l_newTarget.equals("/")) l_newTarget += "/";
            // Only the base name of the decoded appendEntry is used, so any path parts in it are
            // dropped.
            l_newTarget += FileSystemUtil.getBaseName(ServletUtil.httpSafe2String(l_appendEntry));
        }
        p_rd.getReq().setAttribute("newTarget", l_newTarget);
        if(WebuiLog.m_bTraceOn)  WebuiLog.logTrace("WebuiServlet:810", "Browse page with new target = " + l_newTarget);
        JSPManager.doJSP("browse.jsp", p_rd);
    
    }
 
    private void doEmptyTrash(RequestData p_rd) throws Exception {
        doEmptyDeleteTrash(p_rd, false);
    }
    
    private void doDeleteTrash(RequestData p_rd) throws Exception {
        doEmptyDeleteTrash(p_rd, true);
    }
    /**
     * Empties a user's trash can (if it exists)
     */
    private void doEmptyDeleteTrash(RequestData p_rd, boolean p_deleteTrash) throws Exception {
        FileSystemDirectory l_homeDir = p_rd.getUserHomeDirectory();
        if (l_homeDir != null) {
            FileSystem.emptyTrashcan(l_homeDir);
            //also delete the trash can itself
            if(p_deleteTrash) {
                // The emptying is committed before the trash can itself is looked up and deleted,
                // so the delete works on the already-emptied state.
                p_rd.getContext().commitContext();
                String l_trashcan = p_rd.getUserHomeDirectory().getTrashcanPath();
                // The trash can may not exist. It is deleted only when it is found and the context
                // allows deletion, and otherwise this step is skipped silently.
                FileSystemEntry l_deleteEntry = FileSystem.findEntry(p_rd.getVServer(), l_trashcan, true, p_rd.getContext());
                if(l_deleteEntry != null && p_rd.getContext().isEntryDeleteable(l_deleteEntry))
                    l_deleteEntry.delete();
            }
        }
        // This commit happens whether or not there is a home directory, before the directory
        // listing is redrawn.
        p_rd.getContext().commitContext();
        NavigationAppletUtil.reloadDirectory(p_rd, p_rd.getEntry().getName());
        printView(p_rd, p_rd.getUser().getHomeDirectoryName());
    }
    
    /**
     * Helper method for figuring out what sort of lock an item is.
     */
    public static String getLockString(FileSystemEntry p_entry) {
        String l_return = null;
        Context l_context = null;
        try {
            l_context = p_entry.getContext();
            boolean l_bWrite = l_context.isEntryWriteable(p_entry) || l_context.isEntryPermissionable(p_entry);
            boolean l_bRead = l_context.isEntryReadable(p_entry);
            boolean l_bDir = (p_entry instanceof FileSystemDirectory);
            boolean l_bHasLocks = p_entry.hasExistingLocks();
          //a single lock owned by a user who can write is shown as deleteable
            boolean l_bHasSingleDeletableLock = false; //by default assume there isn't just one
            if(l_bHasLocks) {
                LockEntry[] l_locks = p_entry.getLocks();
                if(l_locks.length == 1 && l_bWrite && l_locks[0].getLockOwnerPrincipalID().equals(l_context.getContextUser().getPrincipalID()))
                    l_bHasSingleDeletableLock = true;
            }
            // Codes: "B" means not readable, or readable but neither lockable nor writeable. "L"
            // means locked by someone else or not writeable. "D" means a single own lock. "R"
            // means a writeable directory and "E" a writeable file. Any exception also yields "B".
            if(!l_bRead) l_return = "B";
            //if it's locked
            else if(l_bHasLocks) {
                if(l_bWrite) {
                    if(l_bHasSingleDeletableLock)
                        l_return = "D";
                    else l_return = "L";
                }
                else l_return = "L";
            }
            else if(l_bWrite) {
                if(l_bDir) l_return = "R";
                else l_return = "E";
            }
            else l_return = "B";
        } catch(Exception e) {
            l_return = "B";
            WebuiLog.logError("WebuiServlet:884", "Failure to get lock info due to exception.", e);
        }
        return l_return;
    }
    /**
     * Updates the preferences for the current user.
     */
    private void updatePreferences(RequestData p_rd) throws Exception {
        String l_fullName = ServletUtil.getStringParameter(p_rd.getReq(), "fullname", "");
        String l_emailAddress = ServletUtil.getStringParameter(p_rd.getReq(), "emailaddress", "");
        String l_baseLang = ServletUtil.getStringParameter(p_rd.getReq(), "baselanguage", "");
        String l_baseTimeZone = ServletUtil.getStringParameter(p_rd.getReq(), "basetimezone", "");
        String l_dateFormat = ServletUtil.getStringParameter(p_rd.getReq(), "dateformat", "");
        UserBase l_user = p_rd.getContext().getContextUser();
        Boolean l_refresh = Boolean.FALSE;
        
        //if the language code is the same then we don't refresh
        if (!l_user.getLanguageCode().equals(l_baseLang)) l_refresh = Boolean.TRUE;
        
        // If the principal manager doesn't support setting these, then don't bother trying.
        if(PrincipalManager.isSetDisplayNameEnabled()) {
            l_user.setDisplayName(l_fullName);
        }
        
        // The new language is applied only when one was chosen. The message bundle and date format
        // are reloaded straight away so the returned page uses them.
        if(PrincipalManager.isSetUserLanguageCodeEnabled() && !l_baseLang.equals("")) {
        // We have to set the messageBundle and Date menu to the newly chosen language.
            l_user.setUserLanguageCode(l_baseLang, p_rd.getContext());
            p_rd.setMessageBundleAndDateFormat();
        }
        if(PrincipalManager.isSetUserTimezoneCodeEnabled()) {
            l_user.setUserTimezoneCode(l_baseTimeZone, p_rd.getContext());
        }
        if(PrincipalManager.isSetUserDateTimeFormatEnabled()) {
            // A missing or non-numeric "dateformat" makes parseInt throw, and the exception leaves
            // this method.
            l_user.setUserDateTimeFormat(Integer.parseInt(l_dateFormat));
        }
        if(PrincipalManager.isSetEmailEnabled()) {
            try {
                // An address that cannot be asciified stops the update here. Changes made above,
                // such as the display name and language, have already been applied.
                l_emailAddress = WebuiUtil.asciifyEmailAddress(l_emailAddress);
            } catch(Exception e) {//bad stuff, invalid email address
                printPreferences(p_rd, l_refresh, "INVALID_EMAIL_ADDRESS");
                return;
            }
            l_user.setEmailAddress(l_emailAddress);
        }
        // The user is logged in again after the changes so the session reflects the new
        // preferences.
        Login.reLogin(p_rd.getUser(), p_rd.getReq(), p_rd.getRes());
        printPreferences(p_rd, l_refresh, null);
    }

  /**
   * Present the user with a special page which allows special characters to be entered into their password.
   *
   *@param p_rd     RequestData
   *@param p_error  error resource key, or null
   */
    private void printPassword(RequestData p_rd, String p_error) {
        p_rd.getReq().setAttribute("formTarget", getServletPath());
        String l_cancelTarget = getServletPath() + "?action=preferences&subaction=print";
        p_rd.getReq().setAttribute(CANCEL_TARGET, l_cancelTarget);
        p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
        JSPManager.doJSP("changepassword.jsp", p_rd, p_error);
    }

    private void printSplash(RequestData p_rd) {
        JSPManager.doJSP("splash.jsp", p_rd, null);
    }

    private void printErrorFromAction(RequestData p_rd) {
        String l_error = ServletUtil.getStringParameter(p_rd.getReq(), "error", "AN_ERROR_OCCURRED");
        boolean l_permissionProblem = WebuiUtil.getBooleanParameter(p_rd.getReq(), "errorTypePermissions", Boolean.FALSE).booleanValue();
        printErrorPage(p_rd, l_error, l_permissionProblem);
    }

    private static void printIntellittach(RequestData p_rd) throws Exception {
        FileSystemEntry l_entry = p_rd.getEntry();
        if (l_entry instanceof FileSystemDirectory) {
            // Directories redirect to the frameset. Files the user can write open the attach page,
            // and all other files redirect to their WebDAV URL.
            p_rd.getRes().sendRedirect(WebuiUtil.getWebuiPath(p_rd, ACTION_FRAMESET, SUBACTION_PRINT));
        } else if (p_rd.getContext().isEntryWriteable(l_entry)) {
            JSPManager.doJSP("intellittach.jsp", p_rd, null);
        } else {
            p_rd.getRes().sendRedirect(p_rd.getFullWebdavURL(p_rd.getEntryName()));
        }
    }

  /**
   * Prints the users current preferences on the screen.
   *
   *@param p_rd       RequestData
   *@param p_refresh  whether the page should be refreshed
   *@param p_error    error resource key, or null
   *@exception Exception   if error occurs 
   */
    private void printPreferences(RequestData p_rd, Boolean p_refresh, String p_error) 
        throws Exception {
        p_rd.getReq().setAttribute("refresh", p_refresh);
        JSPManager.doJSP("preferences.jsp", p_rd, p_error);
    }
    
    private void printStandaloneLogin(RequestData p_rd, String p_error) {
        p_rd.getReq().setAttribute("loginTarget", WebuiUtil.getActionSubactionQueryBegin(p_rd.getAction(), p_rd.getSubaction()));
        JSPManager.doJSP("login_standalone.jsp", p_rd, p_error);
    }

    private final static String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WebuiServlet.java,v 42.30 2004/10/18 15:36:05 devuser Exp $");
}
