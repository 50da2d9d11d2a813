/*
 * Serves the web UI's per-entry pages and actions: it builds request paths for each subaction,
 * routes incoming subactions to print or do methods, and changes a storage-server entry by
 * deleting, copying, moving, renaming, versioning, locking, commenting, editing custom properties,
 * quota or content type. dispatchDetails handles subactions on the request's single entry, while
 * dispatchMultiple handles those that work on the request's list of action files. Do methods read
 * form parameters, change entries through the RequestData's shared Context, call commitContext (or
 * rollbackContext on some failures) and then call a print method. Print methods set request
 * attributes such as form and cancel targets and render a JSP through JSPManager with an error
 * message key or null. Directory-wide versioning and logging defaults are applied by queuing entry
 * actions on a RecursiveDirectoryTraversal and then traversing it.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.InvalidTrashCanException;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.ModificationCollisionException;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.ParameterValueUnchangedException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.RecursiveMoveException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.BooleanPropertyInfo;
import com.bridelin.storageServer.properties.api.DuplicatePropertyException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.util.api.ChangePropertiesEntryAction;
import com.bridelin.util.api.RecursiveDirectoryTraversal;
import com.bridelin.util.api.ServletUtil;

import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Details
{

  /**
   * Action names placed in generated paths; the path builders below pair each subaction with the
   * action whose dispatcher handles it, so a subaction tested in dispatchMultiple is always built
   * with ACTION_MULTIPLE.
   */
  public static final String ACTION_DETAILS = "details";
  public static final String ACTION_MULTIPLE = "multiple";
  /**
   * Subaction values tested by the dispatchers with String.equals, so a path must carry the exact,
   * case-sensitive string; for example SUBACTION_PRINT_VERSIONS travels as "revisionpage" and
   * reaches printVersionHistory.
   */
  public static final String SUBACTION_CHANGE_CONTENT_TYPE = "changeContentType";
  public static final String SUBACTION_CHECKIN_IN_PLACE = "checkinrevisioninplace";
  public static final String SUBACTION_CONFIRM_DELETE = "confirmDelete";
  public static final String SUBACTION_DELETE = "delete";
  public static final String SUBACTION_DELETE_ALL_COMMENTS = "deleteallcomments";
  public static final String SUBACTION_DELETE_COMMENT = "dodeletecomment";
  public static final String SUBACTION_DELETE_CUSTOM_PROP = "deletecustomprop";
  public static final String SUBACTION_DELETE_REVISION = "deleterevision";
  public static final String SUBACTION_DO_COPY = "docopy";
  public static final String SUBACTION_PRINT = "print";
  public static final String SUBACTION_PRINT_ADD_COMMENT = "addcomment";
  public static final String SUBACTION_PRINT_CHANGE_CUSTOM_PROPS = "printchangecustom";
  public static final String SUBACTION_PRINT_COMMENTS = "printcomments";
  public static final String SUBACTION_PRINT_COPY = "printcopy";
  public static final String SUBACTION_PRINT_CUSTOM_PROPS = "printcustomprops";
  public static final String SUBACTION_PRINT_DELETE_COMMENT = "printdeletecomment";
  public static final String SUBACTION_PRINT_DELETE_ALL_COMMENTS = "printDeleteAllComments";
  public static final String SUBACTION_PRINT_EDIT_CONTENT_TYPE = "editContentType";
  public static final String SUBACTION_PRINT_EMAIL = "printemail";
  public static final String SUBACTION_PRINT_MOVE = "printmove";
  public static final String SUBACTION_PRINT_NEW_CUSTOM_PROP = "printnewcustom";
  public static final String SUBACTION_PRINT_RENAME = "printrename";
  public static final String SUBACTION_PRINT_VERSIONS = "revisionpage";
  public static final String SUBACTION_PRINT_DIRECTORY_DEFAULT_VERSIONING = "directoryversioning";
  public static final String SUBACTION_UPDATE_DIRECTORY_DEFAULT_VERSIONING = "updatedirectoryversioning";
  public static final String SUBACTION_PRINT_DIRECTORY_DEFAULT_LOGGING = "directorylogging";
  public static final String SUBACTION_UPDATE_DIRECTORY_DEFAULT_LOGGING = "updatedirectorylogging";
  public static final String SUBACTION_UPDATE_REVISIONABLE = "updaterevisionable";
  /**
   * Request parameter names read back by the handlers: PROP_NAME by the custom property methods,
   * VERSION by doCopy and doDeleteRevision, COMMENT_ID by deleteComment and printDeleteComment.
   */
  public static final String PROP_NAME = "propname";
  public static final String VERSION = "version";
  public static final String COMMENT_ID = "comment";
  /**
   * Query fragments of the form "&name="; callers append the value, so PARAM_VERSION + 3 yields
   * "&version=3".
   */
  public static final String PARAM_PROP_NAME = "&" + PROP_NAME + "=";
  public static final String PARAM_VERSION = "&" + VERSION + "=";
  public static final String PARAM_COMMENT_ID = "&" + COMMENT_ID + "=";
  /**
   * Fragment that makes a path carry exactly one action file; callers append the entry name
   * escaped with string2HttpSafe after "file0=".
   */
  public static final String PARAM_ACTION_SINGLE_FILE = "&numFiles=1&file0=";
  /**
   * Namespace in which doNewCustom creates custom property definitions; property lookups try it
   * first and fall back to the storage server namespace only when the entry has no property there.
   */
  protected static final String WEBUINS = "http://www.bridelin.com/namespaces/custom/";
  /**
   * Names of request parameters and request attributes shared between these handlers and the JSPs;
   * the print methods fill FORM_TARGET, CANCEL_TARGET, ENTRY_NAME and ACTION_FILES before
   * rendering, and the forms post PROP_VALUE back.
   */
  private static final String PROP_VALUE = "propvalue";
  private static final String ACTION_FILES = "actionFiles";
  protected static final String CANCEL_TARGET = "cancelTarget";
  private static final String ENTRY_NAME = "entryName";
  protected static final String FORM_TARGET = "formTarget";
  protected static final String BACK_TARGET = "backTarget";
  private static final String SUBACTION = "subaction";
  private static final String ERROR = "error";
  protected static final String TRUE = "TRUE";
  protected static final String FALSE = "FALSE";
  protected static final String YES = "yes";
  protected static final String NO = "no";

  /**
   * WebDAV lock owner written on locks that doCheckOutRevisionInPlace creates itself; check-in and
   * uncheckout compare a lock's WebDAV owner with this exact string to decide whether they may
   * delete that lock.
   */
  private static final String AUTO_LOCK_OWNER = "<D:href>http://www.bridelin.com/namespaces/StorageServer/autolock/</D:href>";

  /**
   * All behaviour is in static methods and static fields, so an instance carries no state of its
   * own.
   */
  public Details()
  {
  }

  /**
   * Each path builder hands either the RequestData or an entry name plus goBackTo value to
   * WebuiUtil.getWebuiPath with an action and subaction, then appends extra query fragments; none
   * of them reads or changes the file system.
   */
  public static String getDeleteAllCommentsPath(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_DELETE_ALL_COMMENTS);
  }

  public static String getDeleteURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_DELETE,p_goBackTo);
  }

  public static String getDeleteCommentPath(String p_entryName, String p_goBackTo, String p_commentID)
  {
    // The comment ID is appended without escaping, so it must already be safe inside a query
    // string.
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_DELETE_COMMENT,p_goBackTo) + PARAM_COMMENT_ID + p_commentID;
  }

  public static String getDeleteCustomPropURL(RequestData p_rd, String p_propName) throws Exception
  {
    // The property name is escaped with string2HttpSafe because custom property names are free
    // text entered through doNewCustom.
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_DELETE_CUSTOM_PROP)
        + PARAM_PROP_NAME + ServletUtil.string2HttpSafe(p_propName);
  }

  public static String getDeleteRevisionPath(RequestData p_rd, int p_revisionID) throws Exception
  {
    // The revision number is appended as a decimal int, e.g. revision 7 adds "&version=7", which
    // doDeleteRevision reads with getIntParameter.
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_DELETE_REVISION) + PARAM_VERSION + p_revisionID;
  }

  public static String getDoCopyURL(RequestData p_rd) throws Exception
  {
    // Without a version parameter doCopy falls back to its default of -1 and passes that to
    // copyToLocal; the overload below supplies a specific version instead.
    return WebuiUtil.getWebuiPath(p_rd, ACTION_MULTIPLE, SUBACTION_DO_COPY);
  }

  public static String getDoCopyURL(RequestData p_rd, int p_version) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_MULTIPLE, SUBACTION_DO_COPY) + PARAM_VERSION + p_version;
  }

  public static String getPrintEditContentTypePath(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT_EDIT_CONTENT_TYPE);
  }

  public static String getChangeContentTypePath(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_CHANGE_CONTENT_TYPE);
  }

  public static String getPrintAddCommentPath(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT_ADD_COMMENT,p_goBackTo);
  }

  public static String getPrintChangeCustomPropsURL(RequestData p_rd, String p_propName) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT_CHANGE_CUSTOM_PROPS)
        + PARAM_PROP_NAME + ServletUtil.string2HttpSafe(p_propName);
  }

  public static String getPrintCommentsPath(String p_entryName, String p_goBackTo) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT_COMMENTS,p_goBackTo);
  }

  public static String getPrintCopyURL(String p_directoryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_directoryName, ACTION_MULTIPLE, SUBACTION_PRINT_COPY,p_goBackTo);
  }

  public static String getPrintCopySingleURL(String p_entryName, String p_goBackTo)
  {
    // Adds the single-file fragment so the copy form opens with this one entry as the only action
    // file, which makes doCopy treat the target as a full path including the new name.
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_MULTIPLE, SUBACTION_PRINT_COPY,p_goBackTo) + PARAM_ACTION_SINGLE_FILE + ServletUtil.string2HttpSafe(p_entryName);
  }

  public static String getPrintCustomPropsPath(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT_CUSTOM_PROPS,p_goBackTo);
  }

  public static String getPrintDeleteAllCommentsPath(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT_DELETE_ALL_COMMENTS);
  }

  public static String getPrintDeleteCommentPath(RequestData p_rd, String p_commentID) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT_DELETE_COMMENT)
        + PARAM_COMMENT_ID + p_commentID;
  }

  public static String getPrintDetailsPath(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT);
  }

  public static String getPrintDetailsPath(String p_entryName, String p_goBackTo) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT,p_goBackTo);
  }

  public static String getPrintEmailSingleURL(String p_entryName, String p_goBackTo)
  {
    // Same single-file pattern as the copy and move builders, so printEmail receives a list with
    // exactly this entry.
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_MULTIPLE, SUBACTION_PRINT_EMAIL,p_goBackTo)
        + PARAM_ACTION_SINGLE_FILE + ServletUtil.string2HttpSafe(p_entryName);
  }

  public static String getPrintMoveURL(String p_entryName, String p_goBackTo)
  {
    // Carries no file parameters; printDetails appends its own "&file0=...&numFiles=1" fragment to
    // this path for its move link.
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_MULTIPLE, SUBACTION_PRINT_MOVE,p_goBackTo);
  }

  public static String getPrintMoveSingleURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_MULTIPLE, SUBACTION_PRINT_MOVE,p_goBackTo)
        + PARAM_ACTION_SINGLE_FILE + ServletUtil.string2HttpSafe(p_entryName);
  }

  public static String getPrintNewCustomPropURL(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT_NEW_CUSTOM_PROP);
  }

  public static String getPrintRenameURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_MULTIPLE, SUBACTION_PRINT_RENAME,p_goBackTo);
  }

  public static String getPrintRenameSingleURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_MULTIPLE, SUBACTION_PRINT_RENAME,p_goBackTo)
        + PARAM_ACTION_SINGLE_FILE + ServletUtil.string2HttpSafe(p_entryName);
  }

  public static String getPrintVersionsURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT_VERSIONS,p_goBackTo);
  }


  public static String getPrintDirectoryDefaultVersioningURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT_DIRECTORY_DEFAULT_VERSIONING, p_goBackTo);
  }


   public static String getPrintDirectoryDefaultLoggingURL(String p_entryName, String p_goBackTo)
  {
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT_DIRECTORY_DEFAULT_LOGGING, p_goBackTo);
  }


 public static String getUpdateRevisionablePath(RequestData p_rd) throws Exception
  {
    return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_UPDATE_REVISIONABLE);
  }

 public static String getPrintEditFile(String p_entryName, String p_goback) throws Exception
  {
    // The literal "editfile" must stay equal to the string dispatchDetails tests to reach
    // printEditFile.
    return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, "editfile", p_goback);
  }


  /**
   * Reads the logging-writable default from the entry's directory (the entry itself if it is a
   * directory, otherwise its parent) through getDefaultBooleanPropertyValue.
   */
  public static boolean isEntryEventLoggingWritable(FileSystemEntry p_entry) throws Exception
  {
    return getDefaultBooleanPropertyValue(p_entry, PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE);
  }


  public static boolean isEntryVersioningWritable(FileSystemEntry p_entry) throws Exception
  {
    // Same lookup as above, for the versioning-writable default.
    return getDefaultBooleanPropertyValue(p_entry, PropertyInfos.DEFAULT_VERSIONING_WRITEABLE);
  }


  /**
   * Routes a details request by comparing its subaction with each known value in turn; the
   * subaction must be non-null, as the first equals call dereferences it.
   */
  protected static void dispatchDetails(RequestData p_rd)
      throws Exception
  {
    if(p_rd.getSubaction().equals(SUBACTION_PRINT))
    {
      printDetails(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_DELETE))
    {
      doDeleting(p_rd, true);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_CONFIRM_DELETE))
    {
      doDeleting(p_rd, false);
    }
    else if(p_rd.getSubaction().equals("quotapage"))
    {
      printQuota(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_VERSIONS))
    {
      printVersionHistory(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_DIRECTORY_DEFAULT_VERSIONING))
    {
      printDirectoryDefaultVersioning(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_DIRECTORY_DEFAULT_LOGGING))
    {
      printDirectoryDefaultLogging(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_DELETE_REVISION))
    {
      doDeleteRevision(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_CHECKIN_IN_PLACE))
    {
      doCheckInRevisionInPlace(p_rd);
    }
    else if(p_rd.getSubaction().equals("uncheckout"))
    {
      doUnCheckOut(p_rd);
    }
    else if(p_rd.getSubaction().equals("checkoutrevisioninplace"))
    {
      doCheckOutRevisionInPlace(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_UPDATE_REVISIONABLE))
    {
      updateRevisionable(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_CUSTOM_PROPS))
    {
      printCustomProps(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_CHANGE_CUSTOM_PROPS))
    {
      printChangeCustom(p_rd);
    }
    else if(p_rd.getSubaction().equals("lastsearch"))
    {
      Search.printLastSearch(p_rd);
    }
    else if(p_rd.getSubaction().equals("dochangecustom"))
    {
      doChangeCustom(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_CUSTOM_PROP))
    {
      printNewCustom(p_rd, null);
    }
    else if(p_rd.getSubaction().equals("donewcustom"))
    {
      doNewCustom(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_DELETE_CUSTOM_PROP))
    {
      doDeleteCustom(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_COMMENTS))
    {
      printComments(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_ADD_COMMENT))
    {
      printAddComment(p_rd, null);
    }
    else if(p_rd.getSubaction().equals("createcomment"))
    {
      doAddComment(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_DELETE_COMMENT))
    {
      printDeleteComment(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_DELETE_COMMENT))
    {
      deleteComment(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_DELETE_ALL_COMMENTS))
    {
      printDeleteAllComments(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_DELETE_ALL_COMMENTS))
    {
      deleteAllComments(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_EDIT_CONTENT_TYPE))
    {
      printEditContentType(p_rd);
    }
    else if(p_rd.getSubaction().equals("editfile"))
    {
      printEditFile(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_CHANGE_CONTENT_TYPE))
    {
      changeContentType(p_rd);
    }
    else if (p_rd.getSubaction().equals(SUBACTION_UPDATE_DIRECTORY_DEFAULT_VERSIONING))
    {
      updateDirectoryDefaultVersioning(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_UPDATE_DIRECTORY_DEFAULT_LOGGING))
    {
      updateDirectoryDefaultLogging(p_rd);
    }
    else
    {
      // "changequota" is checked last: changeQuota returns null on success, which shows the
      // details page, or a message key, which redisplays the quota form with that error.
      if(p_rd.getSubaction().equals("changequota"))
      {
        String l_errorQuota = changeQuota(p_rd);
        if (l_errorQuota == null)
          printDetails(p_rd, null);
        else
          printQuota(p_rd, l_errorQuota);
      }
      else
      {
        // Any subaction not matched above ends the request with an exception carrying the unknown
        // value.
        throw new Exception("Details:115 -- invalid subaction for details: " + p_rd.getSubaction());
      }
    }
  }

  /**
   * Routes a request that acts on the action-file list; same exact-match rules as dispatchDetails.
   */
  protected static void dispatchMultiple(RequestData p_rd)
      throws Exception
  {
    // Tested before the empty-list guard so this error view can be shown even when no file was
    // selected.
    if(p_rd.getSubaction().equals("selectFileError"))
    {
      WebuiServlet.printView(p_rd
          , p_rd.getEntryName()
          , "MUST_CHECK_FILE_ONLY"
          );
      return;
    }
    // Every other subaction needs at least one action file; with none, the error key is stored on
    // the request and the user is sent back to the current entry's page instead of running the
    // action.
    if(p_rd.getActionFiles().size() < 1)
    {
      p_rd.getReq().setAttribute("errormsg", "MUST_CHECK_FILE");

      WebuiUtil.goBack(p_rd, p_rd.getEntryName());
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_MOVE))
    {
      printMove(p_rd, null);
    }
    else if(p_rd.getSubaction().equals("domove"))
    {
      doMove(p_rd);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_COPY))
    {
      printCopy(p_rd, null);
    }
    else if(p_rd.getSubaction().equals(Details.SUBACTION_DO_COPY))
    {
      doCopy(p_rd);
    }
    else if(p_rd.getSubaction().equals("deleteforce"))
    {
      doDelete(p_rd, true);
    }
    else if(p_rd.getSubaction().equals(Details.SUBACTION_DELETE))
    {
      doDelete(p_rd, false);
    }
    else if(p_rd.getSubaction().equals(SUBACTION_PRINT_RENAME))
    {
      printRename(p_rd, null);
    }
    else if(p_rd.getSubaction().equals("dorename"))
    {
      doRename(p_rd);
    }
    else if(p_rd.getSubaction().equals(Details.SUBACTION_PRINT_EMAIL))
    {
      printEmail(p_rd, null);
    }
    else
    {
      throw new Exception("Details:132 - Invalid subaction passed to multiple: " + p_rd.getSubaction());
    }
  }

  //returns error msg key or null
  protected static String changeQuota(RequestData p_rd)
      throws Exception
  {
    // An empty or absent "quota" parameter means no limit; the value otherwise is megabytes as a
    // decimal number.
    String l_strQuota = ServletUtil.getStringParameter(p_rd.getReq(), "quota", "");
    double l_quota = -1L;
    if (!l_strQuota.equals(""))
    {

    // Any negative entry, including an explicit "-1", returns the error key before the directory
    // is touched, so the only way to reach setQuota(-1) is an empty field.
    l_quota = ServletUtil.getDoubleParameter(p_rd.getReq(), "quota", -1L);
    if (l_quota < 0)
      return "INVALID_NONNEGINT";
    }
    // The cast assumes the request's entry is a directory; a file here raises ClassCastException.
    FileSystemDirectory l_dir = (FileSystemDirectory)p_rd.getEntry();

    // Megabytes become bytes by multiplying by 1024 twice and truncating, e.g. "2.5" gives 2621440
    // and "0" gives 0; -1 is stored as is, which printDetailsDirectory shows as QUOTA_NONE.
    if (l_quota == -1)
      l_dir.setQuota(-1L);
    else
      l_dir.setQuota((long)(l_quota*1024*1024));
    // Committed before returning null so that the details page shown next reflects the new quota.
    p_rd.getContext().commitContext();
    return null;
  }

  protected static void printQuota(RequestData p_rd, String p_error)
      throws Exception
  {
    // Every print method that shows entry data starts with this read check and throws
    // EntryReadException rather than rendering.
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    // The form posts to "changequota", which dispatchDetails sends through changeQuota; cancel
    // returns to the details page with the same goBackTo.
    p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, "changequota"));
    p_rd.getReq().setAttribute(CANCEL_TARGET, getPrintDetailsPath(p_rd.getEntryName(), p_rd.getGoBackTo()));
    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    JSPManager.doJSP("quota.jsp", p_rd, p_error);
  }

  protected static void printVersionHistory(RequestData p_rd, String p_error)
      throws Exception
  {
    // Requires read access, then shows revision history only for files; for a directory it shows
    // the parent's view with a message and returns.
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    FileSystemEntry l_file = FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
    if(!(l_file instanceof FileSystemFile))
    {
      WebuiServlet.printView(p_rd
          , FileSystemUtil.getParentFullName(p_rd.getEntryName())
          , "SELECT_FILE_VERSIONING"
          );
      return;
    }
    p_rd.getReq().setAttribute("webdavPrefix", Parameters.getWebdavServletOutPrefix());
    // Prefixing goBackTo with "versions-" lets the copy page return to this history page after
    // copying a revision.
    String l_goBackAfterCopy = "versions-" + p_rd.getGoBackTo();
    p_rd.getReq().setAttribute("copyTarget", Details.getPrintCopySingleURL(l_file.getName(), l_goBackAfterCopy));

    LockEntry[] l_lockEntries = l_file.getLocks();
    int l_length = l_lockEntries.length;
    // The lock owner is reported only when exactly one lock exists; zero locks or two or more
    // locks both give "none".
    p_rd.getReq().setAttribute("lockOwnerUserID", l_length == 1 ?  l_lockEntries[0].getLockOwnerPrincipalID():"none");

    JSPManager.doJSP("versionhistory.jsp", p_rd, p_error);
  }

  protected static void printDirectoryDefaultVersioning(RequestData p_rd, String p_error)
      throws Exception
  {
    // The type check comes before the read check, so a file request gets the parent view with a
    // message rather than an exception.
    if(!(p_rd.getEntry() instanceof FileSystemDirectory))
    {
      WebuiServlet.printView(p_rd
          , FileSystemUtil.getParentFullName(p_rd.getEntryName())
          , "SELECT_DIRECTORY_VERSIONING"
          );
      return;
    }

    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }

    // The form posts to the update subaction, which applies the change and then calls this method
    // again to redisplay the page.
    p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_UPDATE_DIRECTORY_DEFAULT_VERSIONING));
    p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    JSPManager.doJSP("directory_versioning.jsp", p_rd, p_error);
  }

  protected static void updateDirectoryDefaultVersioning(RequestData p_rd) throws Exception
  {
    // The cast assumes a directory; printDirectoryDefaultVersioning guards the type, but the
    // update handler relies on the request reaching it only for directories.
    FileSystemDirectory l_dir = (FileSystemDirectory) p_rd.getEntry();

    // have subresources been specified
    String l_scope = ServletUtil.getStringParameter(p_rd.getReq(), "versioning_scope", "");
    // Only the exact scope "directory_and_subresources" cascades; any other or missing value keeps
    // the change on this directory.
    boolean l_cascade = l_scope.equals("directory_and_subresources");

    // cascade through all subdirectories or stay on this directory
    int l_depth = l_cascade ? 2
        : 0;
    // The cascade choice sets the traversal depth to 2, otherwise 0; the other two constructor
    // arguments are fixed for both cases.
    RecursiveDirectoryTraversal l_traversal = new RecursiveDirectoryTraversal(l_dir
        , true
        , l_depth
        , 1);

    // A false return means an error page was already printed, so nothing is traversed and no
    // second page is written.
    if (!computeDefaultVersioning(l_traversal, p_rd, l_dir, p_rd.getContext(), l_cascade))
      return;

    // Runs the entry actions queued by computeDefaultVersioning; if no change was detected, no
    // actions were queued.
    l_traversal.traverse();

    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute("msg", "DEFAULT_VERSIONING_SETTING_MODIFIED");

    // The "msg" attribute set just above is shown on the redisplayed form; the error argument
    // stays null.
    printDirectoryDefaultVersioning(p_rd, null);

  }

  protected static void printDirectoryDefaultLogging(RequestData p_rd, String p_error)
      throws Exception
  {
    // Mirrors printDirectoryDefaultVersioning for the access-logging default, with its own message
    // key and JSP.
    if(!(p_rd.getEntry() instanceof FileSystemDirectory))
    {
      WebuiServlet.printView(p_rd
          , FileSystemUtil.getParentFullName(p_rd.getEntryName())
          , "SELECT_DIRECTORY_LOGGING");
      return;
    }

    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }

    p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_UPDATE_DIRECTORY_DEFAULT_LOGGING));
    p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    JSPManager.doJSP("directory_logging.jsp", p_rd, p_error);
  }

  protected static void updateDirectoryDefaultLogging(RequestData p_rd) throws Exception
  {
    // Same flow as updateDirectoryDefaultVersioning: scope selects depth 2 or 0, actions are
    // queued, a false return stops the request, then the traversal runs.
    FileSystemDirectory l_dir = (FileSystemDirectory) p_rd.getEntry();

    // have subresources been specified
    String l_scope = ServletUtil.getStringParameter(p_rd.getReq(), "logging_scope", "");
    boolean l_cascade = l_scope.equals("directory_and_subresources");

    // cascade through all subdirectories or stay on this directory
    int l_depth = l_cascade? 2
        : 0;

    RecursiveDirectoryTraversal l_traversal = new RecursiveDirectoryTraversal(l_dir
        , true
        , l_depth
        , 1);


    if (!Details.computeDefaultAccessLogging(l_traversal, p_rd, l_dir, p_rd.getContext(), l_cascade))
      return;


    l_traversal.traverse();

    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute("msg", "DEFAULT_LOGGING_SETTING_MODIFIED");

    printDirectoryDefaultLogging(p_rd, null);
  }

  /**
   * Compares the form's "forcedversioning" choice with the directory's current value and, when it
   * differs, queues a property change at level 0 and a per-file flag action at level 1 on the
   * traversal; p_force is passed through to computeParameterValue and the callers pass their
   * cascade flag.
   */
  public static boolean computeDefaultVersioning(
      RecursiveDirectoryTraversal p_propsTraversal,
      RequestData p_rd,
      FileSystemEntry p_dir,
      Context p_context,
      boolean p_force)
      throws StorageServerException
  {
    // Maps the form values "ON" and "OFF" to the stored strings "true" and "false";
    // computeParameterValue must return one of these keys, since the later lookup result is
    // dereferenced.
    Hashtable l_defaultVersioningParamToPropValueMap = new Hashtable();
    l_defaultVersioningParamToPropValueMap.put("ON", "true");
    l_defaultVersioningParamToPropValueMap.put("OFF", "false");

    String l_defaultVersioningParamValue = null;

    boolean l_defaultVersioningChange = false;
    try
    {
      try
      {
        // The fallback form value is derived from the property's default, e.g. a default of "true"
        // gives "ON".
        l_defaultVersioningParamValue = ServletUtil.computeParameterValue(
            p_rd.getReq(), p_dir, "forcedversioning"
            , "true".equals(PropertyInfos.DEFAULT_VERSIONING.getDefaultValue()) ? "ON": "OFF", l_defaultVersioningParamToPropValueMap
          , PropertyInfos.DEFAULT_VERSIONING.getPropertyNamespaceName(), PropertyInfos.DEFAULT_VERSIONING.getPropertyName(), p_force);

        l_defaultVersioningChange = true;
      }
      catch(ParameterValueUnchangedException l_ignore)
      {
        // An unchanged value is not an error: nothing is queued and the method still returns true.
        l_defaultVersioningChange = false;
      }
    }
    catch(ModificationCollisionException l_mce)
    {
      // A concurrent modification prints an error page here and returns false so the caller stops
      // without traversing.
      WebuiServlet.printErrorPage(p_rd, "FAILURE_DUE_TO_CONCURRENT_MODIFICATION", false);
      return false;
    }

    if(l_defaultVersioningChange)
    {

      String l_defaultVersioningPropValue = (String) l_defaultVersioningParamToPropValueMap.get(l_defaultVersioningParamValue);

      ChangePropertiesEntryAction l_directoryEntryAction = new ChangePropertiesEntryAction();
      // When the chosen value equals the default, the directory property is deleted instead of
      // set, so only non-default choices are stored; e.g. default "false" with "OFF" deletes it,
      // while "ON" stores "true".
      if (l_defaultVersioningPropValue.equals(PropertyInfos.DEFAULT_VERSIONING.getDefaultValue()))
      {
        l_directoryEntryAction.deleteProperty(PropertyInfos.DEFAULT_VERSIONING.getPropertyNamespaceName(),
            PropertyInfos.DEFAULT_VERSIONING.getPropertyName());
      }
      else
      {
        l_directoryEntryAction.setProperty(PropertyInfos.DEFAULT_VERSIONING.getPropertyNamespaceName(),
            PropertyInfos.DEFAULT_VERSIONING.getPropertyName(),
            l_defaultVersioningPropValue);
      }

      // directory property is set before traversal, file flags after
      p_propsTraversal.addEntryAction(l_directoryEntryAction, 0);

      // Files get the flag matching the chosen value, taken from the shared stateless actions
      // below.
      boolean l_on = (l_defaultVersioningPropValue.equals("true"));
      p_propsTraversal.addEntryAction(l_on ? SET_VERSIONING_TRUE : SET_VERSIONING_FALSE, 1);

    }
    return true;
  }

  /**
   * Entry actions shared by every request; each casts its entry to FileSystemFile, so a directory
   * passed to it would raise ClassCastException.
   */
  private static RecursiveDirectoryTraversal.EntryAction SET_VERSIONING_TRUE = new RecursiveDirectoryTraversal.EntryAction()
  {
    public void performAction(FileSystemEntry p_entry) throws BridelinException
    {
      ((FileSystemFile) p_entry).setFileRevisionable(true);
    }
  };

  private static RecursiveDirectoryTraversal.EntryAction SET_VERSIONING_FALSE = new RecursiveDirectoryTraversal.EntryAction()
  {
    public void performAction(FileSystemEntry p_entry) throws BridelinException
    {
      ((FileSystemFile) p_entry).setFileRevisionable(false);
    }
  };


  /**
   * Same algorithm as computeDefaultVersioning for the "forcedaccesslogging" parameter and the
   * DEFAULT_ACCESS_LOGGING property, queuing file logging flags instead of revisionable flags.
   */
  public static boolean computeDefaultAccessLogging(
      RecursiveDirectoryTraversal p_propsTraversal,
      RequestData p_rd,
      FileSystemEntry p_dir,
      Context p_context,
      boolean p_force)
      throws StorageServerException
  {
    Hashtable l_defaultAccessLoggingParamToPropValueMap = new Hashtable();
    l_defaultAccessLoggingParamToPropValueMap.put("ON", "true");
    l_defaultAccessLoggingParamToPropValueMap.put("OFF", "false");

    String l_defaultAccessLoggingParamValue = null;

    boolean l_defaultAccessLoggingChange = false;
    try
    {
      try
      {
        l_defaultAccessLoggingParamValue = ServletUtil.computeParameterValue(
            p_rd.getReq(), p_dir, "forcedaccesslogging"
            , "true".equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getDefaultValue()) ? "ON": "OFF"
          , l_defaultAccessLoggingParamToPropValueMap
          , PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyNamespaceName()
          , PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName()
          , p_force);
        l_defaultAccessLoggingChange = true;
      }
      catch(ParameterValueUnchangedException l_ignore)
      {
        l_defaultAccessLoggingChange = false;
      }
    }
    catch(ModificationCollisionException l_mce)
    {
      WebuiServlet.printErrorPage(p_rd, "FAILURE_DUE_TO_CONCURRENT_MODIFICATION", false);
      return false;
    }

    if(l_defaultAccessLoggingChange)
    {
      // As in the versioning case, the map must contain the returned parameter value or the equals
      // call below fails.
      String l_defaultAccessLoggingPropValue = (String) l_defaultAccessLoggingParamToPropValueMap.get(l_defaultAccessLoggingParamValue);

      ChangePropertiesEntryAction l_directoryEntryAction = new ChangePropertiesEntryAction();
      if (l_defaultAccessLoggingPropValue.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getDefaultValue()))
      {
        l_directoryEntryAction.deleteProperty(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyNamespaceName(),
            PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName());
      }
      else
      {
        l_directoryEntryAction.setProperty(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyNamespaceName(),
            PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName(),
            l_defaultAccessLoggingPropValue);
      }

      // directory property is set before traversal, file flags after
      p_propsTraversal.addEntryAction(l_directoryEntryAction, 0);

      boolean l_on = (l_defaultAccessLoggingPropValue.equals("true"));
      p_propsTraversal.addEntryAction(l_on ? SET_ACCESS_LOGGING_TRUE : SET_ACCESS_LOGGING_FALSE, 1);

    }
    return true;
  }

  /**
   * Shared stateless actions that set or clear file logging; like the versioning pair they assume
   * they receive files only.
   */
  private static RecursiveDirectoryTraversal.EntryAction SET_ACCESS_LOGGING_TRUE = new RecursiveDirectoryTraversal.EntryAction()
  {
    public void performAction(FileSystemEntry p_entry) throws BridelinException
    {
      ((FileSystemFile) p_entry).setFileLogging(true);
    }
  };

  private static RecursiveDirectoryTraversal.EntryAction SET_ACCESS_LOGGING_FALSE = new RecursiveDirectoryTraversal.EntryAction()
  {
    public void performAction(FileSystemEntry p_entry) throws BridelinException
    {
      ((FileSystemFile) p_entry).setFileLogging(false);
    }
  };


  /**
   * Changes the value of an existing property named by PROP_NAME, looked up first in the web UI
   * namespace and then in the storage server namespace.
   */
  private static void doChangeCustom(RequestData p_rd)
      throws Exception
  {
    FileSystemEntry l_entry =
        FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
    String l_propName = ServletUtil.getStringParameter(p_rd.getReq(), PROP_NAME, "");
    PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(WEBUINS, l_propName, p_rd.getContext());
    // The boolean argument is passed the same way by every property lookup in this class.
    Property l_propToChange = l_entry.getProperty(l_propDef, true);
    String l_propValue = ServletUtil.getStringParameter(p_rd.getReq(), PROP_VALUE, "");
    // fall back to the storage server namespace
    if (l_propToChange == null)
    {
      PropertyDefinition l_propDef2 = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_propName, p_rd.getContext());
      l_propToChange = l_entry.getProperty(l_propDef2, true);
    }

    // When neither namespace has the property, nothing is changed or committed and the list is
    // redisplayed with PROP_CANNOT_CHANGE.
    if (l_propToChange != null)
    {
      l_propToChange.setPropertyValue(l_propValue, true);
      p_rd.getContext().commitContext();
      printCustomProps(p_rd, null);
    }
    else
    {
      printCustomProps(p_rd, "PROP_CANNOT_CHANGE");
    }
  }

  /**
   * Deletes the named property using the same two-namespace lookup as doChangeCustom.
   */
  private static void doDeleteCustom(RequestData p_rd)
      throws Exception
  {
    FileSystemEntry l_entry =
        FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
    String l_propName = ServletUtil.getStringParameter(p_rd.getReq(), PROP_NAME, "");
    PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(WEBUINS, l_propName, p_rd.getContext());
    Property l_propToDelete = l_entry.getProperty(l_propDef, true);
    // fall back to the storage server namespace
    if (l_propToDelete == null)
    {
      PropertyDefinition l_propDef2 = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_propName, p_rd.getContext());
      l_propToDelete = l_entry.getProperty(l_propDef2, true);
    }
    try
    {
      // A name found in neither namespace deletes nothing, yet the request still commits and shows
      // the list without an error.
      if(l_propToDelete != null)
      {
        l_entry.deleteProperty(l_propToDelete, true);
      }
    }
    catch(EntryPermissionDeniedException l_epde)
    {
      // Permission denial returns before commitContext, so nothing from this request is committed.
      printCustomProps(p_rd, "PROP_CANNOT_DELETE"); return;
    }
    p_rd.getContext().commitContext();
    printCustomProps(p_rd, null);
  }

  /**
   * Shows the delete confirmation for the request's entry or its action files; used by doDeleting
   * when no trash can exists.
   */
  private static void printConfirmDelete(RequestData p_rd)
      throws Exception
  {
    if(!p_rd.canUserDelete(p_rd.getEntryName()))
    {
      throw(new EntryDeleteException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    Vector l_files = p_rd.getActionFiles();
    String l_entryNameAfter = p_rd.getEntryName();

    // With no action files, the entry itself becomes the only file and the form targets its
    // parent, so the page returned to after deletion still exists.
    if (l_files == null || l_files.size() == 0)
    {
      l_files = new Vector(1);
      l_files.add(p_rd.getEntryName());

      l_entryNameAfter = FileSystemUtil.getParentFullName(p_rd.getEntryName());
    }

    p_rd.getReq().setAttribute(ACTION_FILES, l_files);
    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    // The form posts "deleteforce", which dispatchMultiple sends to doDelete with force set,
    // skipping this confirmation.
    p_rd.getReq().setAttribute(FORM_TARGET,
        WebuiUtil.getWebuiPath(l_entryNameAfter, ACTION_MULTIPLE, "deleteforce",p_rd.getGoBackTo()));
    p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd,p_rd.getEntryName()));
    JSPManager.doJSP("delete.jsp", p_rd, null);
  }

  /**
   * Confirmation used by doDelete; the permission check is made on the given entry, while the
   * exception reports the request's entry name.
   */
  private static void printConfirmDelete(RequestData p_rd, FileSystemEntry p_entry)
      throws Exception
  {
    if(!p_rd.canUserDelete(p_entry.getName()))
    {
      throw(new EntryDeleteException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd,p_rd.getEntryName()));

    Vector l_files = p_rd.getActionFiles();

    if (l_files == null || l_files.size() == 0)
    {
      l_files = new Vector(1);
      l_files.add(p_entry.getName());
    }
    // Posting back re-runs the deletion as "deleteforce" on the same path, so the confirmation is
    // not shown twice.
    p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_MULTIPLE, "deleteforce"));
    p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute(ACTION_FILES, l_files);
    JSPManager.doJSP("delete.jsp", p_rd, null);
  }

  /**
   * Resolves the parent directory from the entry's full name with FileSystem.getEntry; findParent
   * below does the same with findEntry.
   */
  private static FileSystemDirectory getParent(FileSystemEntry p_entry)
      throws BridelinException
  {
    return (FileSystemDirectory)FileSystem.getEntry(
        p_entry.getVirtualServer()
        , FileSystemUtil.getParentFullName(p_entry.getName())
        , false
        , p_entry.getContext());
  }

  private static FileSystemDirectory findParent(FileSystemEntry p_entry)
      throws BridelinException
  {
    return (FileSystemDirectory)FileSystem.findEntry(
        p_entry.getVirtualServer()
        , FileSystemUtil.getParentFullName(p_entry.getName())
        , false
        , p_entry.getContext());
  }

  /**
   * Returns the trash can path that applies to the entry: a directory's own, or its parent's for a
   * file; callers treat null or "" as meaning no trash can exists.
   */
  private static String getTrashCanPath(FileSystemEntry p_entry)
      throws BridelinException
  {
    FileSystemDirectory l_fsd;
    if (p_entry instanceof FileSystemDirectory)
      l_fsd = (FileSystemDirectory)p_entry;
    else
      l_fsd = findParent(p_entry);
    String l_trashcanPath;
    // When the parent cannot be found the result is "", which makes callers ask for confirmation
    // or skip trash handling.
    if (l_fsd != null)
      l_trashcanPath = l_fsd.getTrashcanPath();
    else
      l_trashcanPath = "";
    return l_trashcanPath;
  }

  /**
   * Deletes the request's own entry; p_confirmDelete is true for SUBACTION_DELETE and false for
   * SUBACTION_CONFIRM_DELETE, which comes from an already confirmed form. Every failure is turned
   * into an error page, so nothing is thrown.
   */
  private static void doDeleting(RequestData p_rd, boolean p_confirmDelete)
  {
    try
    {
      String l_deleteEntryName = p_rd.getEntryName();
      // An empty entry name yields an error page without looking anything up.
      if (l_deleteEntryName.equals(""))
      {
        WebuiServlet.printErrorPage(p_rd, "THIS_ENTRY_NO_LONGER_ASSESSABLE", p_rd.getEntryName(), false);
        return;
      }
      FileSystemEntry l_deleteEntry = FileSystem.findEntry(p_rd.getVServer(), l_deleteEntryName, true, p_rd.getContext());
      if (l_deleteEntry != null)
      {
        // The user's home directory is never deleted, and the user's trash can is offered for
        // emptying instead of deletion.
        if (l_deleteEntry.equals(p_rd.getUser().getHomeDirectory(p_rd.getContext())))
        {
          WebuiServlet.printErrorPage(p_rd, "YOU_MAY_NOT_DELETE_YOUR_HOME_DIRECTORY", p_rd.getEntryName(), false);
          return;
        } else if (p_rd.getUserHomeDirectory() != null &&
            l_deleteEntry.getName().equals(p_rd.getUserHomeDirectory().getTrashcanPath()))
        {
          WebuiServlet.printConfirmEmpty(p_rd);
          return;
        }
        // Deletion asks for confirmation only when requested and there is no trash can to fall
        // back on; otherwise it deletes at once.
        String l_trashcanPath = getTrashCanPath(l_deleteEntry);
        if (p_confirmDelete && (l_trashcanPath == null || l_trashcanPath.equals("")))
        {
          printConfirmDelete(p_rd);
          return;
        } else
        {
          // The navigation view of the trash can is reloaded, and the "deleted" attribute is set
          // only on the unconfirmed path.
          NavigationAppletUtil.reloadDirectory(p_rd, l_trashcanPath);
          if (p_confirmDelete)
            p_rd.getReq().setAttribute("deleted", p_rd.getEntryName());
          l_deleteEntry.delete();
        }
      }
      // A missing entry skips straight here, so the request still commits and returns to the
      // parent.
      p_rd.getContext().commitContext();
      WebuiUtil.goBack(p_rd, FileSystemUtil.getParentFullName(p_rd.getEntryName()));
    }
    catch(Exception l_e)
    {
      // Failures map to message keys; invalid trash cans and unknown failures are also logged.
      if(l_e instanceof QuotaExceededException)
      {
        WebuiServlet.printErrorPage(p_rd, "TRASHCAN_DELETE_PROBLEM", p_rd.getEntryName(), false);
      }
      else if(l_e instanceof EntryLockedException)
      {
        WebuiServlet.printErrorPage(p_rd, "LOCK_DELETE_PROBLEM", p_rd.getEntryName(), false);
      }
      else if(l_e instanceof InvalidTrashCanException)
      {
        WebuiServlet.printErrorPage(p_rd, "TRASHCAN_INVALID_DELETE_PROBLEM", false);
        WebuiLog.logError("Details:517", "The delete failed because the trashcan is invalid.",l_e);
      }
      else
      {
        WebuiServlet.printErrorPage(p_rd, "DELETE_PROBLEM", false);
        WebuiLog.logError("Details:399", "Delete failed",l_e);
      }
    }
  }

  /**
   * Deletes one revision of a file, refusing when the entry is not a file, when it has only one
   * revision, or when no version parameter was sent.
   */
  private static void doDeleteRevision(RequestData p_rd)
      throws Exception
  {
    if ((p_rd.getEntry()==null) || !(p_rd.getEntry() instanceof FileSystemFile))
    {
      printVersionHistory(p_rd,"DELETE_REVISION_ERROR");
      WebuiLog.logInfo("Details:506","Attempt to delete revision of null entry or directory");
      return;
    }

    // check resource revisioning -- error if 1 revision only
    FileSystemFile l_entry = (FileSystemFile) p_rd.getEntry();

    // Deleting the sole revision would leave the file without content history, so a one-element
    // version list is rejected.
    if(l_entry.getFileVersionIDs().length == 1)
    {
      printVersionHistory(p_rd, "DELETE_ONLY_REVISION_ERROR");
      return;
    }

    // -1 is the default, so a missing or -1 "version" parameter produces an error page.
    int l_ver = ServletUtil.getIntParameter(p_rd.getReq(), VERSION, -1);

    if(l_ver == -1)
    {
      WebuiServlet.printErrorPage(p_rd, "DELETE_REVISION_ERROR", false);
      return;
    }

    // deleteFileVersion takes no argument and acts on the version target, which must therefore be
    // set first; e.g. version=2 on a file with revisions 1, 2 and 3 removes revision 2.
    l_entry.setFileVersionTarget(l_ver);
    l_entry.deleteFileVersion();
    p_rd.getContext().commitContext();
    printVersionHistory(p_rd, null);

  }

  /**
   * Checks a file out in place, reusing the user's existing lock of type 1 or creating one owned
   * by AUTO_LOCK_OWNER; the cast assumes the entry is a file.
   */
  private static void doCheckOutRevisionInPlace(RequestData p_rd)
      throws Exception
  {
    FileSystemFile l_entry = (FileSystemFile) FileSystem.findEntry(p_rd.getVServer(),
        p_rd.getEntryName(),
        false, p_rd.getContext());

    String l_error = null;

    if (!l_entry.isCheckedOut())
    {
      LockEntry[] l_locks = l_entry.getLocks();
      LockEntry l_lock = null;
      String l_principalID = p_rd.getUser().getPrincipalID();

      // Scans every lock and stops at the first that matches both the type and the user's
      // principal ID.
      for(int i = 0; i < l_locks.length; i++)
      {
        //check to see if user already has authenticated lock
        if(l_locks[i].getType() == 1
            && l_locks[i].getLockOwnerPrincipalID().equals(l_principalID))
        {
          l_lock = l_locks[i];
          break;
        }
      }

      // otherwise create an automatic lock
      if (l_lock == null)
      {
        // The lock is created with type 1, 0 and the maximum lock seconds from Parameters; its
        // WebDAV owner is AUTO_LOCK_OWNER so check-in and uncheckout can recognise and remove it
        // later.
        l_lock = l_entry.lock(
            1,
            0,
            /* the default max lock seconds */
            Parameters.getMaxLockSeconds(),
            Details.AUTO_LOCK_OWNER);
      }

      // Exposes the lock owner to the history page, whether the lock was found or created.
      p_rd.getReq().setAttribute("lockOwnerID", l_lock.getLockOwnerPrincipalID());

      l_entry.doCheckOutInPlace();
    }
    else
    {
      l_error = "ALREADY_CHECKED_OUT";
    }

    // Commits on both paths, including when the entry was already checked out and only an error
    // key is shown.
    p_rd.getContext().commitContext();
    printVersionHistory(p_rd, l_error);

  }

  /**
   * Checks a file back in, removing the automatic lock first when the current user owns it; any
   * error key blocks the check-in itself.
   */
  private static void doCheckInRevisionInPlace(RequestData p_rd)
      throws Exception
  {

    if ((p_rd.getEntry() == null) || !(p_rd.getEntry() instanceof FileSystemFile)) {
      if (WebuiLog.m_bTraceOn) {
          WebuiLog.logTrace("Details:434","Possible error finding " + p_rd.getEntryName());
      }
      printVersionHistory(p_rd, "ENTRY_NOT_FOUND_ERROR");
      return;
    }

    FileSystemFile l_entry = (FileSystemFile) p_rd.getEntry();

    String l_error = null;

    // check to see if there are lock conflicts
    if (l_entry.hasExistingLocks()) {
      // Only the first lock is examined; its owner is compared with the current user
      // case-insensitively.
      LockEntry[] l_lockEntries = l_entry.getLocks();

      String l_lockOwner = l_lockEntries[0].getLockOwnerPrincipalID();
      // A user-owned lock is deleted only if its WebDAV owner equals AUTO_LOCK_OWNER, so locks
      // taken by other means remain in place.
      if (p_rd.getContext().getContextUser().getPrincipalID().equalsIgnoreCase(l_lockOwner)) {
      // check if DAV_lock is on to delete it
      // (see if the lockowner is the same as the autolock owner)
        if (l_lockEntries[0].getWebdavLockOwner() != null &&
          l_lockEntries[0].getWebdavLockOwner().equals(Details.AUTO_LOCK_OWNER)) {
          l_entry.deleteLock(l_lockEntries[0]);
        }
      }
      else
      {
        // A lock held by someone else blocks check-in with CHECKIN_LOCKED.
        l_error = "CHECKIN_LOCKED";
      }
    }
    // check to see if entry is not checked out
    if (!l_entry.isCheckedOutInPlace())
    {
      // Not being checked out in place overrides any lock error key, since it is assigned
      // afterwards.
      l_error = "NOT_CHECKED_OUT_INPLACE";
    }
    // don't do checkin if there are any errors
    if (l_error == null)
    {
      l_entry.doCheckInInPlace();
    }

    // Commit runs on every path, so a lock removed above is kept even when l_error is set.
    p_rd.getContext().commitContext();

    printVersionHistory(p_rd, l_error);
  }

  /**
   * Undoes an in-place checkout; unlike check-in, the entry owner may also act on a file locked by
   * another user.
   */
  private static void doUnCheckOut(RequestData p_rd)
      throws Exception
  {
    // The cast assumes a file; the null check below covers only a missing entry.
    FileSystemFile l_entry = (FileSystemFile) p_rd.getEntry();
    String l_error = null;

    if (l_entry == null) {
      if (WebuiLog.m_bTraceOn) {
        WebuiLog.logTrace("Details:472","Possible error finding " + p_rd.getEntryName());
      }
      printVersionHistory(p_rd, "ENTRY_NOT_FOUND_ERROR");
      return;
    }

    if (l_entry.hasExistingLocks())
    {
      LockEntry[] l_lockEntries = l_entry.getLocks();
      String l_lockOwner = l_lockEntries[0].getLockOwnerPrincipalID();
      // Either the first lock's owner or the entry's owner, compared case-insensitively, may
      // proceed; only automatic locks are deleted.
      if (p_rd.getContext().getContextUser ().getPrincipalID().equalsIgnoreCase(l_lockOwner) ||
          p_rd.getContext().getContextUser().getPrincipalID().equalsIgnoreCase(l_entry.getEntryOwnerPrincipalID()))
      {
      // check if DAV_lock is on to delete it
      // (see if the lockowner is the same as the autolock owner)
        if (l_lockEntries[0].getWebdavLockOwner() != null &&
            l_lockEntries[0].getWebdavLockOwner().equals(Details.AUTO_LOCK_OWNER))
        {
          l_entry.deleteLock(l_lockEntries[0]);
        }
      }
      else
      {
        l_error = "UNCHECKOUT_LOCKED";
      }

    }
    // check to see if entry is not checked out
    if (!l_entry.isCheckedOutInPlace())
    {
      // As in check-in, this key replaces any lock error.
      l_error = "NOT_CHECKED_OUT_INPLACE";
    }
    // don't undo the checkout if there are any errors
    if (l_error == null)
    {
      // Commit happens only when uncheckout runs, so a lock deleted above is not committed when an
      // error is reported.
      l_entry.unCheckOut();

      p_rd.getContext().commitContext();
    }



    printVersionHistory(p_rd, l_error);
  }

  private static void doCopy(RequestData p_rd)
      throws Exception
  {
    // "to" refers to the destination of the copy dataflow.
    int l_version = ServletUtil.getIntParameter(p_rd.getReq(), VERSION, -1);

    // The target is trimmed, and blank after trimming redisplays the copy form with NO_VALUE.
    String l_target = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", "").trim();

    // Only the exact value "T" allows overwriting; any other or missing value is passed to
    // copyToLocal as false.
    String l_overwrite = ServletUtil.getStringParameter(p_rd.getReq(), "overwrite", "F");
    if(l_target.equals(""))
    {
      printCopy(p_rd, "NO_VALUE");
    }
    else
    {
      // A missing leading slash is added, e.g. "docs/a.txt" becomes "/docs/a.txt".
      l_target = addLeadingSlash(l_target);

      FileSystemEntry l_entry = null;
      String l_entryName = null;
      String l_destinationName = null;
      String l_destination = l_target;
      try
      {
        String l_newName = "";
        // With one action file the target is a full path: "/docs/a.txt" splits into destination
        // "/docs" and new name "a.txt". With several, the target is the destination directory and
        // each copy keeps its own base name, e.g. "/x/a" and "/x/b" to "/y" give "/y/a" and
        // "/y/b".
        boolean l_singleCopy = (p_rd.getActionFiles().size()==1);
        if (l_singleCopy)
        {
          l_destination = FileSystemUtil.getParentFullName(l_target);
          l_newName = FileSystemUtil.getBaseName(l_target);
        }
        for(int i = 0; i < p_rd.getActionFiles().size(); i++)
        {
          l_entryName = (String)p_rd.getActionFiles().elementAt(i);
          l_entry = FileSystem.findEntry(
              p_rd.getVServer(),
              l_entryName,
              false,
              p_rd.getContext());
          // l_entry and l_destinationName hold the item being copied when a failure occurs, so the
          // duplicate handling below inspects that item.
          l_destinationName = l_singleCopy ? l_newName : FileSystemUtil.getBaseName(l_entryName);
          l_entry.copyToLocal(
              l_version,
              p_rd.getVServer(),
              l_destination,
              l_destinationName,
              p_rd.getUser().getPrincipalID(), l_overwrite.equals("T"));
        }
        // One commit covers all copies, so the batch is committed together or, on failure, rolled
        // back.
        p_rd.getContext().commitContext();

        WebuiUtil.goBack(p_rd, p_rd.getEntryName());
      }
      catch(Exception e)
      {
        Exception l_e = e;

        // Rollback failures are ignored so the original exception still decides the page shown.
        try
        {
          p_rd.getContext().rollbackContext();
        }
        catch (Exception l_toss)
        {

        }

        // A recursive move failure is replaced by its first nested exception so the checks below
        // see the underlying cause.
        if(l_e instanceof RecursiveMoveException)
        {
          Enumeration l_enum = ((RecursiveException)l_e).elements();
          if(l_enum.hasMoreElements()) l_e = (Exception)l_enum.nextElement();
        }

        // When the name is taken, the existing entry's kind decides: a file over a directory or
        // the reverse cannot be overwritten, otherwise the overwrite page offers to repeat the
        // copy.
        if(l_e instanceof DuplicateEntryException)
        {
          String l_toEntryName = l_destination + "/" + l_destinationName;
          FileSystemEntry l_toEntry = FileSystem.findEntry
              (p_rd.getVServer(),l_toEntryName,false,p_rd.getContext());
          if (checkOverwrite(l_entry,l_toEntry))
          {
            printCopy(p_rd, "OVERWRITE_NOT_POSSIBLE");
          }
          else
          {
            printOverwrite(p_rd, Details.SUBACTION_DO_COPY);
          }
        }
        else if(l_e instanceof MoveCopyToSubdirectoryException)
        {
          printCopy(p_rd, "COPYMOVE_MESSAGE");
        }
        else if(l_e instanceof InvalidEntryNameException)
        {
          printCopy(p_rd, "INVALID_NAME");
        }
        else if(l_e instanceof NoSuchParentDirectoryException)
        {
          printCopy(p_rd, "PARENT_FOLDER_DOES_NOT_EXIST");
        }
        else if(l_e instanceof QuotaExceededException)
        {
          printCopy(p_rd, "NO_ROOM");
        }
        else if(l_e instanceof EntryLockedException)
        {
          printCopy(p_rd, "COPY_LOCKED");
        }
        else if(l_e instanceof RecursiveDeleteException)
        {
          printCopy(p_rd, "ERROR_DELETING_EXISTING");
        }
        else if(l_e instanceof EntryPermissionDeniedException)
        {
          printCopy(p_rd, "COPY_PERMISSIONS");
        }
        else
        {
          WebuiServlet.printErrorPage(p_rd, "COPY_PROBLEM", false);
          WebuiLog.logError("Details:578", "Copy failed",l_e);
        }

      }
    }
  }

  /**
   * Checks to see whether the operation
   * between the parameters will yield a
   * mismatch (i.e. Directory --> File,
   * File --> Directory.
   */
  private static boolean checkOverwrite(FileSystemEntry p_from, FileSystemEntry p_to)
  {
    // True only when the kinds differ, e.g. file to directory; two files, two directories or a
    // null on either side give false.
    return (p_from instanceof FileSystemFile && p_to instanceof FileSystemDirectory) ||
        (p_to instanceof FileSystemFile && p_from instanceof FileSystemDirectory);
  }


  /**
   * Deletes every action file under the request's directory, using that directory's trash can to
   * decide whether confirmation is needed; p_bForce is true for "deleteforce".
   */
  private static void doDelete(RequestData p_rd, boolean p_bForce) throws BridelinException
  {
    FileSystemEntry l_deleteRoot = FileSystem.findEntry(
        p_rd.getVServer(), p_rd.getEntryName(), true, p_rd.getContext());
    String l_trashcanPath = null;
    if (l_deleteRoot != null)
    {
      l_trashcanPath = getTrashCanPath(l_deleteRoot);
    }
    // The trash can is taken once from the request's entry and applies to every file in the batch.
    boolean l_trashExists = l_trashcanPath != null && !l_trashcanPath.equals("");
    try
    {
      for(int i = 0; i < p_rd.getActionFiles().size(); i++)
      {
        String l_entryName = (String)p_rd.getActionFiles().elementAt(i);
        FileSystemEntry l_deleteEntry = FileSystem.findEntry(
            p_rd.getVServer(),
            l_entryName,
            true,
            p_rd.getContext());
        // The home directory check compares full names; finding it stops the request before any
        // later file is processed.
        if ( l_deleteEntry != null && l_deleteEntry.getName().equals(p_rd.getUser().getHomeDirectoryName()) )
        {
          WebuiServlet.printErrorPage(p_rd,
              "YOU_MAY_NOT_DELETE_YOUR_HOME_DIRECTORY",
              l_deleteEntry.getName(),
              false);
          return;
        }
        else
        {
          FileSystemDirectory l_userHome = p_rd.getUserHomeDirectory();
          // A trash can alone in the selection is offered for emptying; inside a larger selection
          // it is refused.
          if ( l_deleteEntry != null && l_userHome != null &&
              l_deleteEntry.getName().equals(l_userHome.getTrashcanPath()) )
          {
            if (p_rd.getActionFiles().size() == 1)
              WebuiServlet.printConfirmEmpty(p_rd);
            else
              WebuiServlet.printErrorPage(p_rd,"YOU_MAY_NOT_DELETE_YOUR_TRASH_DIRECTORY",l_deleteEntry.getName(),false);
            return;
          }
        }

        // The condition is the same for every file, so the first existing file shows the
        // confirmation before anything is deleted.
        if ( l_deleteEntry != null && !p_bForce && !l_trashExists)
        {
          printConfirmDelete(p_rd, l_deleteEntry);
          return;
        }
        else if(l_deleteEntry != null && p_rd.getContext().isEntryDeleteable(l_deleteEntry))
        {
          l_deleteEntry.delete();
        }
        else if (l_deleteEntry != null)
        {
          // entry exists but may not be deleted
          throw(new EntryDeleteException(p_rd.getVServer()
              , p_rd.getEntryName(),p_rd.getContext()));
        }
      }
      // With a trash can, the page is told either which single entry was deleted or which trash
      // can received several.
      if (l_trashExists)
      {
        NavigationAppletUtil.reloadDirectory(p_rd, l_trashcanPath);
        if (p_rd.getActionFiles().size() ==  1)
          p_rd.getReq().setAttribute("deleted", p_rd.getActionFiles().elementAt(0));
        else
          p_rd.getReq().setAttribute("multipledelete", l_trashcanPath);
      }
      // One commit covers the whole batch after every file has been processed.
      p_rd.getContext().commitContext();
      WebuiUtil.goBack(p_rd, p_rd.getEntryName());
    }
    catch (Exception l_e)
    {
      if(l_e instanceof QuotaExceededException)
      {
        WebuiServlet.printErrorPage(p_rd, "TRASHCAN_DELETE_PROBLEM", p_rd.getEntryName(), false);
      }
      else if(l_e instanceof EntryLockedException)
      {
        WebuiServlet.printErrorPage(p_rd, "LOCK_DELETE_PROBLEM", p_rd.getEntryName(), false);
      }
      else if(l_e instanceof EntryDeleteException)
      {
        // A refused deletion shows the directory with a message and rolls back, so files deleted
        // earlier in this request are not committed; if that fails, an error page is shown
        // instead.
        try
        {
          WebuiServlet.printView(p_rd
              , p_rd.getEntryName()
              , "NO_DELETE_PERMISSIONS"
              );
          p_rd.getContext().rollbackContext();
        }
        catch(Exception l_exc)
        {
          WebuiServlet.printErrorPage(p_rd,
              "NO_DELETE_PERMISSIONS",
              p_rd.getEntryName(), true);
        }
      }
      else
      {
        WebuiServlet.printErrorPage(p_rd, "DELETE_PROBLEM", p_rd.getEntryName(), false);
        WebuiLog.logError("Details:614", "Delete failed",l_e);
      }
    }
  }

  /**
   * Moves the action files to a target path; for a single file the target may also rename it.
   */
  private static void doMove(RequestData p_rd) throws Exception
  {
    String l_targetPath = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", "").trim();
    String l_overwrite = ServletUtil.getStringParameter(p_rd.getReq(), "overwrite", "F");
    String l_destination = l_targetPath;

    FileSystemEntry l_entry = null;
    String l_thisName = null;
    // A blank target redisplays the move form with NO_VALUE.
    if (l_targetPath.equals(""))
    {
      printMove(p_rd, "NO_VALUE");
    }
    else
    {
      try
      {
        boolean l_singleMove = (p_rd.getActionFiles().size()==1);
        l_targetPath = addLeadingSlash(l_targetPath);
        String l_newName = null;

        // A single move whose target lacks a trailing slash renames too: "/arch/b2.txt" gives
        // destination "/arch" and name "b2.txt". With a trailing slash, "/arch/" keeps the file's
        // own base name.
        if (l_singleMove)
        {
          // target path includes the new name
          if (!l_targetPath.endsWith("/"))
          {
            l_destination = FileSystemUtil.getParentFullName(l_targetPath);
            l_newName = FileSystemUtil.getBaseName(l_targetPath);
          }
          // target path is a directory; keep the current name
          else
          {
            l_destination = l_targetPath;
            l_newName = FileSystemUtil.getBaseName((String)p_rd.getActionFiles().firstElement());

          }
        }
        // The destination is normalised after the single-move split so the multiple-move case,
        // which uses the raw trimmed target, also gets a leading slash and loses any trailing
        // slash, e.g. "arch/" becomes "/arch".
        l_destination = addLeadingSlash(l_destination);
        l_destination = FileSystemUtil.stripTrailingSlash(l_destination);

        for(int i = 0; i < p_rd.getActionFiles().size(); i++)
        {
          l_entry = FileSystem.findEntry(
              p_rd.getVServer(),
              (String)p_rd.getActionFiles().elementAt(i),
              true,
              p_rd.getContext());
          // A missing entry stops the loop without commit and redisplays the form with
          // MOVE_PROBLEM.
          if (l_entry == null)
          {
            printMove(p_rd, "MOVE_PROBLEM");
            return;
          }
          l_thisName = FileSystemUtil.getBaseName((String)p_rd.getActionFiles().elementAt(i));
          if (l_singleMove)
            l_thisName = l_newName;
          // Files in a multiple move keep their base names; l_thisName is kept for the duplicate
          // handling below.
          l_entry.move(
              l_destination,
              l_thisName, l_overwrite.equals("T") );
        }
        if (l_singleMove)
          WebuiLog.logTrace("Details:608", "Successfully moved file to " + l_targetPath);
        else
          WebuiLog.logTrace("Details:611", "Successfully moved " + p_rd.getActionFiles().size() + " files to " + l_targetPath);
        p_rd.getContext().commitContext();

        // After a single move into a readable parent, the user follows the file to its new parent;
        // otherwise the new parent is reloaded and the user returns to the original directory.
        if (l_singleMove && p_rd.canUserRead(FileSystemUtil.getParentFullName(l_entry.getName())))
        {
          NavigationAppletUtil.reloadDirectory(p_rd, p_rd.getEntry().getName());
          WebuiUtil.goBack(p_rd, FileSystemUtil.getParentFullName(l_entry.getName()));
        }
        else
        {
          NavigationAppletUtil.reloadDirectory(p_rd, FileSystemUtil.getParentFullName(l_entry.getName()));
          WebuiUtil.goBack(p_rd, p_rd.getEntryName());
        }
      }
      catch(Exception e)
      {
        Exception l_e = e;
        try
        {
          p_rd.getContext().rollbackContext();
        }
        catch (Exception l_toss)
        {
        }

        // Same unwrapping of recursive failures as doCopy.
        if(l_e instanceof RecursiveMoveException)
        {
          Enumeration l_enum = ((RecursiveException)l_e).elements();
          if(l_enum.hasMoreElements()) l_e = (Exception)l_enum.nextElement();
        }

        // check if destination name are identical to actual name already in use
        if(l_e instanceof DuplicateEntryException)
        {
          // Builds the conflicting path from the normalised destination and the name being moved.
          String l_toEntryName = l_destination + "/" + l_thisName;
          FileSystemEntry l_toEntry = FileSystem.findEntry
              (p_rd.getVServer(),l_toEntryName,false,p_rd.getContext());
          if (checkOverwrite(l_entry,l_toEntry))
          {
            printMove(p_rd, "OVERWRITE_NOT_POSSIBLE");
          }
          else
          {
            printOverwrite(p_rd, "domove");
          }
        }
        else if(l_e instanceof MoveCopyToSubdirectoryException)
        {
          printMove(p_rd, "COPYMOVE_MESSAGE");
        }
        else if(l_e instanceof InvalidEntryNameException)
        {
          printMove(p_rd, "INVALID_NAME");
        }
        else if(l_e instanceof NoSuchParentDirectoryException)
        {
          // The destination is passed as a message argument so the page can name the missing
          // directory.
          printMove(p_rd, "ERROR_DEST_DNE",
                    new String[] { l_destination });
        }
        else if(l_e instanceof EntryLockedException)
        {
          printMove(p_rd, "MOVE_LOCK_PROBLEM");
        }
        else if(l_e instanceof RecursiveDeleteException)
        {
          printMove(p_rd, "ERROR_DELETING_EXISTING");
        }
        else if(l_e instanceof EntryDeleteException)
        {
          printMove(p_rd, "ERROR_DELETING_MOVED");
        }
        else if(l_e instanceof EntryPermissionDeniedException)
        {
          printMove(p_rd, "MOVE_PERMISSIONS");
        }
        else if(l_e instanceof QuotaExceededException)
        {
          printMove(p_rd, "NO_ROOM");
        }
        else
        {
          WebuiServlet.printErrorPage(p_rd, "MOVE_PROBLEM", false);
          WebuiLog.logError("Details:667", "Move failed",l_e);
        }

      }
    }
  }

  /**
   * Renames each action file in place, taking new names from parameters "new0", "new1" and so on
   * by list position.
   */
  private static void doRename(RequestData p_rd) throws Exception
  {
    try
    {
      // The initial value is overwritten on the first iteration; dispatchMultiple guarantees at
      // least one action file.
      String l_newName = (String)p_rd.getActionFiles().get(0);
      FileSystemEntry l_entry = null;
      for(int i = 0; i < p_rd.getActionFiles().size(); i++)
      {
        l_entry = FileSystem.findEntry(
            p_rd.getVServer(),
            (String)p_rd.getActionFiles().get(i),
            true,
            p_rd.getContext());
        // Each name is trimmed and the entry is moved within its own parent with overwriting off,
        // so an existing name raises DuplicateEntryException.
        l_newName = ServletUtil.getStringParameter(p_rd.getReq(), "new" + i, "").trim();
        l_entry.move(
            FileSystemUtil.getParentFullName(l_entry.getName()),
            l_newName,
            false);
      }
      // using l_entry incase target was moved
      String l_parent = FileSystemUtil.getParentFullName(l_entry.getName());
      // One commit covers all renames; a missing entry raises an exception that reaches the
      // generic MOVE_PROBLEM branch below.
      p_rd.getContext().commitContext();
      WebuiUtil.goBack(p_rd, l_parent);
    }
    catch(Exception e)
    {
      Exception l_e = e;
      try
      {
        p_rd.getContext().rollbackContext();
      }
      catch (Exception l_toss)
      {
      }
      if(l_e instanceof RecursiveMoveException)
      {
        Enumeration l_enum = ((RecursiveException)l_e).elements();
        if(l_enum.hasMoreElements()) l_e = (Exception)l_enum.nextElement();
      }

      if(l_e instanceof DuplicateEntryException)
      {
        printRename(p_rd, "DUPLICATE_NAME");
      }
      else if(l_e instanceof MoveCopyToSubdirectoryException)
      {
        printRename(p_rd, "COPYMOVE_MESSAGE");
      }
      else if(l_e instanceof InvalidEntryNameException)
      {
        printRename(p_rd, "INVALID_NAME");
      }
      else if(l_e instanceof NoSuchParentDirectoryException)
      {
        printRename(p_rd, "PARENT_FOLDER_DOES_NOT_EXIST");
      }
      else if(l_e instanceof EntryLockedException)
      {
        printRename(p_rd, "MOVE_LOCK_PROBLEM");
      }
      else if(l_e instanceof RecursiveDeleteException)
      {
        printRename(p_rd, "ERROR_DELETING_EXISTING");
      }
      else if(l_e instanceof EntryPermissionDeniedException)
      {
        printRename(p_rd, "MOVE_PERMISSIONS");
      }
      else
      {
        WebuiServlet.printErrorPage(p_rd, "MOVE_PROBLEM", false);
        WebuiLog.logError("Details:667", "Multiple rename failed",l_e);
      }

    }
  }

  /**
   * Adds a new custom property with a name and value from the form, creating its definition in the
   * web UI namespace on first use.
   */
  private static void doNewCustom(RequestData p_rd)
      throws Exception
  {
    FileSystemEntry l_entry = p_rd.getEntry();
    String l_propName = ServletUtil.getStringParameter(p_rd.getReq(), PROP_NAME, "");
    String l_propValue = ServletUtil.getStringParameter(p_rd.getReq(), PROP_VALUE, "");
    // An empty name is rejected before any definition is looked up or created.
    if (l_propName == null || l_propName.equals(""))
    { // make sure user has specified a valid property name
      printNewCustom(p_rd, "ILLEGAL_PROP_NAME"); return;
    }
    try
    {
      PropertyDefinition l_propDef =
          PropertyDefinitionManager.findPropertyDefinition(WEBUINS, l_propName, p_rd.getContext());
      // A definition is created only when none exists; the arguments after the name are fixed
      // values used for every created definition.
      if (l_propDef == null)
      {
        l_propDef = PropertyDefinitionManager.createPropertyDefinition(
            WEBUINS
            , l_propName
            , 1
            , true
            , true
            , true
            , true
            , p_rd.getContext()
            );
      }
      l_entry.addProperty(l_propDef, l_propValue, true);
      p_rd.getContext().commitContext();
    }
    catch(BridelinException l_xe)
    {
      //property already exists
      if(l_xe instanceof DuplicatePropertyException)
      {
        // A property of this name already on the entry rolls back the request and shows DUPE_PROP;
        // any other BridelinException propagates to the caller.
        p_rd.getContext().rollbackContext();
        printCustomProps(p_rd, "DUPE_PROP");
        return;
      }
      throw l_xe;
    }
    printCustomProps(p_rd, null);
  }

  /**
   * Shows the edit form for one property, filled with its current value from the two-namespace
   * lookup.
   */
  private static void printChangeCustom(RequestData p_rd)
      throws Exception
  {
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    String l_propName = ServletUtil.getStringParameter(p_rd.getReq(), PROP_NAME, "");
    p_rd.getReq().setAttribute(PROP_NAME, l_propName);
    PropertyDefinition l_propDef =
        PropertyDefinitionManager.findPropertyDefinition(WEBUINS, l_propName, p_rd.getContext());
    Property l_propToChange = p_rd.getEntry().getProperty(l_propDef, true);
    // fall back to the storage server namespace
    if (l_propToChange == null)
    {
      PropertyDefinition l_propDef2 = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_propName, p_rd.getContext());
      l_propToChange = p_rd.getEntry().getProperty(l_propDef2, true);
    }
    // Uses the found property directly, so the name must exist in one of the two namespaces.
    p_rd.getReq().setAttribute(PROP_VALUE, l_propToChange.getValue());
    p_rd.getReq().setAttribute(Details.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, "dochangecustom"));
    p_rd.getReq().setAttribute(CANCEL_TARGET,getPrintCustomPropsPath(p_rd.getEntryName(),p_rd.getGoBackTo()));
    JSPManager.doJSP("custompropschange.jsp", p_rd, null);
  }

  /**
   * Lists the entry's user-visible properties: those in the storage server or web UI namespaces
   * that isCustom accepts.
   */
  private static void printCustomProps(RequestData p_rd, String p_error)
      throws Exception
  {
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    Vector l_deadProps = new Vector();
    FileSystemEntry l_entry =
        FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
    Property[] l_allProps = l_entry.getProperties(true);
    //only print custom props
    for(int i = 0; i < l_allProps.length; i++)
    {
      String l_ns = l_allProps[i].getPropertyDefinition().getPropertyNamespaceName();

      if ((l_ns.equals("http://www.bridelin.com/namespaces/StorageServer") ||
          l_ns.equals(WEBUINS))
          && isCustom(l_allProps[i]))
      {
        l_deadProps.add(l_allProps[i]);
      }
    }


    // Each row holds name at index 0 and value at index 1; index 2 is left null. Two matching
    // properties give a 2 by 3 array.
    String[][] l_deadPropsInfo = new String[l_deadProps.size()][3];
    for (int i = 0; i < l_deadProps.size(); i++)
    {
      l_deadPropsInfo[i][0] = ((Property)l_deadProps.elementAt(i)).getName();
      try
      {
        // A value that cannot be read is shown as empty rather than failing the whole page.
        l_deadPropsInfo[i][1] = ((Property)l_deadProps.elementAt(i)).getValue();
      }
      catch (Exception e)
      {
        // unable to get property value
        l_deadPropsInfo[i][1] = "";
      }
    }
    p_rd.getReq().setAttribute("deadPropsInfo", l_deadPropsInfo);
    JSPManager.doJSP("customprops.jsp", p_rd, p_error);
  }

  // Excludes properties used internally by the web UI and the API.
  private static boolean isCustom(Property p_prop)
  {
    // Each check removes one kind of property stored by other web UI features or the API, so only
    // user-created properties remain.
    if (Search.isBookmarkedSearchProp(p_prop))
      return false;
    if (DirectorySort.isDirectorySortProp(p_prop))
      return false;
    if (BookmarkedDirs.isBookmarkProp(p_prop))
      return false;
    if (Portal.isPortalProp(p_prop))
      return false;
    if (PropertyInfos.isAPIProperty(p_prop))
      return false;

      return true;

  }

  /**
   * Fills the directory details page with available space, quota, quota link and ticket link.
   */
  private static void printDetailsDirectory(RequestData p_rd, FileSystemDirectory p_entry, String p_error)
      throws Exception
  {
    String l_goBackOld = ServletUtil.getStringParameter(p_rd.getReq(), "goBackTo", "");
    String l_goBackToNew = l_goBackOld;
    // The goBackTo parameter gets the "info-" prefix only once: "list" becomes "info-list", while
    // "info-list" stays as it is.
    if (!l_goBackOld.startsWith("info-"))
      l_goBackToNew = "info-" + l_goBackOld;

    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,
        WebuiUtil.getBackPath(p_rd,p_entry.getName()));
    String l_availableSpace = null;
    // Unlimited directories show a localised message instead of a byte count.
    if(!p_entry.isQuotaLimited())
    {
      l_availableSpace = p_rd.getMessageBundle().getString("AVAILABLE_NO_LIMIT");
    }
    else
    {
      l_availableSpace = ServletUtil.getPrintableNumberBytes(p_entry.getAvailableDirectoryQuota(), p_rd.getMessageBundle());
    }
    p_rd.getReq().setAttribute("availableSpace", l_availableSpace);

    // no quota link for protected directories or for non-owners
    String l_quotaTarget;
    // Only owners of directories that are not quota-protected get a link; "NONE" tells the JSP to
    // show no link.
    if (!p_entry.isDirectoryQuotaProtected() && p_rd.getContext().isEntryOwner(p_entry))
    {
     l_quotaTarget = WebuiUtil.getWebuiPath(p_rd.getEntryName(), ACTION_DETAILS, "quotapage",l_goBackToNew);
    }
    else
    {
      l_quotaTarget = "NONE";
     }
    p_rd.getReq().setAttribute("quotaTarget", l_quotaTarget);

    // A negative quota, as stored by changeQuota for an empty field, shows QUOTA_NONE.
    long l_quotaLong = p_entry.getDirectoryQuota();
    String l_quota = l_quotaLong < 0 ?
        p_rd.getMessageBundle().getString("QUOTA_NONE") :
        ServletUtil.getPrintableNumberBytes(l_quotaLong, p_rd.getMessageBundle());
    p_rd.getReq().setAttribute("quota", l_quota);

    // The JSP receives the string "true" only when tickets are enabled and the user may change
    // permissions.
    String l_showTicketLink = "false";
    if (Parameters.getTicketsEnabledFlag() &&
        WebuiServlet.canUserChangePermissions(p_rd, p_rd.getEntryName()))
    {
      l_showTicketLink = "true";
    }
    p_rd.getReq().setAttribute("showticketlink",l_showTicketLink);
    JSPManager.doJSP("detailsdirectory.jsp", p_rd, p_error);
  }

  /**
   * Adds file-specific attributes: the entry itself, a WebDAV open link, dates, principals and
   * size.
   */
  private static void printDetailsFile(RequestData p_rd, FileSystemFile p_entry, String p_error)
      throws Exception
  {
    String l_name = p_entry.getName();

    p_rd.getReq().setAttribute("fileEntry", p_entry);

    // The open link is the WebDAV output prefix plus the escaped file name.
    String l_openTarget =
        Parameters.getWebdavServletOutPrefix()
        + ServletUtil.string2HttpSafe(l_name);

    // unique path appended if cache needs to be bypassed
    Boolean l_forceRefresh = (Boolean)p_rd.getReq().getAttribute("forceRefresh");
    // When the forceRefresh attribute is true a unique query value is appended so a cached copy is
    // not reused.
    if (l_forceRefresh != null && l_forceRefresh.booleanValue())
    {
      l_openTarget += "?uniq=" + WebuiUtil.getUniquifier();
    }

    p_rd.getReq().setAttribute("openTarget", l_openTarget);

    // set formats
    DateFormat l_dateFormat = p_rd.getDateFormat();

    p_rd.getReq().setAttribute("lastModifiedOn", l_dateFormat.format((p_entry.getLastUpdateTimestamp())));
    p_rd.getReq().setAttribute("createdOn", l_dateFormat.format((p_entry.getCreationTimestamp())));
    p_rd.getReq().setAttribute("createdBy", WebuiUtil.getPrincipalDisplayName(p_rd, (p_entry.getCreatedByPrincipalID())));
    p_rd.getReq().setAttribute("lastModifiedBy", WebuiUtil.getPrincipalDisplayName(p_rd, (p_entry.getLastUpdatedByPrincipalID())));
    p_rd.getReq().setAttribute("size", ServletUtil.getPrintableNumberBytes(p_entry.getEntrySize(), p_rd.getMessageBundle()));
    JSPManager.doJSP("detailsfile.jsp", p_rd, p_error);
  }

  /**
   * Shows the copy form; the browse link receives the sole file name when only one is selected,
   * and null otherwise.
   */
  private static void printCopy(RequestData p_rd, String p_error)
      throws Exception
  {
    // if multiple files, don't preset value
    // in input box and force user to auto-complete
    // or browse for a destination
    boolean l_singleFile = p_rd.getActionFiles().size()==1;
    String l_appendName = l_singleFile ? (String)p_rd.getActionFiles().elementAt(0) : null;
    p_rd.getReq().setAttribute(
        "browseTarget", WebuiUtil.getBrowseURL(p_rd.getEntryName(), l_appendName));
    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(Details.FORM_TARGET, getDoCopyURL(p_rd));
    p_rd.getReq().setAttribute(Details.ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute(Details.ACTION_FILES, p_rd.getActionFiles());
    JSPManager.doJSP("copymultiple.jsp", p_rd, p_error);
  }

  /**
   * Convenience overload with no message arguments.
   */
  private static void printMove(RequestData p_rd, String p_error)
      throws Exception {
    printMove(p_rd, p_error, null);
  }

  /**
   * Same layout as printCopy, posting to "domove"; p_errorArgs fill placeholders in the error
   * message.
   */
  private static void printMove(RequestData p_rd, String p_error, String[] p_errorArgs)
      throws Exception
  {
    // if multiple files, don't preset value
    // in input box and force user to auto-complete
    // or browse for a destination
    boolean l_singleFile = p_rd.getActionFiles().size()==1;
    String l_appendName = l_singleFile ? (String)p_rd.getActionFiles().elementAt(0) : null;
    p_rd.getReq().setAttribute(
        "browseTarget", WebuiUtil.getBrowseURL(p_rd.getEntryName(), l_appendName));
    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(Details.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_MULTIPLE, "domove"));
    p_rd.getReq().setAttribute(Details.ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute(Details.ACTION_FILES, p_rd.getActionFiles());
    JSPManager.doJSP("movemultiple.jsp", p_rd, p_error, p_errorArgs);
  }

  /**
   * The form posts back to the given subaction under ACTION_MULTIPLE, so the copy or move runs
   * again over the same action files.
   */
  private static void printOverwrite(RequestData p_rd, String p_subaction)
      throws Exception
  {
    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(Details.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_MULTIPLE, p_subaction));
    p_rd.getReq().setAttribute(Details.ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute(Details.ACTION_FILES, p_rd.getActionFiles());
    JSPManager.doJSP("overwritemultiple.jsp", p_rd);
  }

  /**
   * Lists the action files for renaming; doRename reads the new names by each file's position.
   */
  private static void printRename(RequestData p_rd, String p_error)
      throws Exception
  {
    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(Details.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_MULTIPLE, "dorename"));
    p_rd.getReq().setAttribute(Details.ENTRY_NAME, p_rd.getEntryName());
    p_rd.getReq().setAttribute(Details.ACTION_FILES, p_rd.getActionFiles());
    JSPManager.doJSP("renamemultiple.jsp", p_rd, p_error);
  }

  /**
   * Form for a new custom property; cancel returns to the custom property list.
   */
  private static void printNewCustom(RequestData p_rd, String p_error)
      throws Exception
  {
    p_rd.getReq().setAttribute(Details.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, "donewcustom"));
    p_rd.getReq().setAttribute(CANCEL_TARGET,getPrintCustomPropsPath(p_rd.getEntryName(),p_rd.getGoBackTo()));
    JSPManager.doJSP("custompropsnew.jsp", p_rd, p_error);
  }

  /**
   * Sets whether a file keeps revisions from the "newvalue" parameter; non-files raise an
   * exception.
   */
  private static void updateRevisionable(RequestData p_rd) throws Exception
  {
    FileSystemEntry l_entry = p_rd.getEntry();

    if (l_entry instanceof FileSystemFile)
    {
      FileSystemFile l_file = (FileSystemFile) l_entry;
      // The current state is expressed as "on" or "off" and is also the parameter default, so a
      // missing parameter changes nothing.
      String l_oldValue = l_file.isRevisionable() ? "on" : "off";

      String l_newValue = ServletUtil.getStringParameter(p_rd.getReq(), "newvalue", l_oldValue);

      // The comparison ignores case, so "ON" against "on" is no change; any value other than the
      // current state toggles, and commit runs only then.
      if (!l_newValue.equalsIgnoreCase(l_oldValue))
      {
        //toggle
        l_file.setFileRevisionable(!l_file.isRevisionable());

        p_rd.getContext().commitContext();

      }
      printVersionHistory(p_rd, null);
    }
    else
    {
      throw new Exception("Details:1192 -- Can't update revisioning on non-file");
    }
  }

  /**
   * Returns the path unchanged if it already starts with "/", otherwise prefixes one, e.g. "a/b"
   * becomes "/a/b".
   */
  private static String addLeadingSlash(String p_addTo)
  {
    if (!p_addTo.startsWith("/"))
    {
      return "/" + p_addTo;
    }
    return p_addTo;
  }

  /**
   * Builds the shared details attributes and links, then delegates to the file or directory
   * variant.
   */
  protected static void printDetails(RequestData p_rd, String p_err)
      throws Exception
  {
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    FileSystemEntry l_entry = p_rd.getEntry();
    if (l_entry == null)
    {
      WebuiLog.logError("Details:145", "An error occured in the web UI code: null l_entry");
      WebuiServlet.printErrorPage(p_rd, "AN_ERROR_OCCURRED", false);
      return;
    }
    // A null goBackTo is treated as "" before the "info-" prefix is applied, e.g. "" becomes
    // "info-".
    String l_goBackTo = p_rd.getGoBackTo() == null ? "" : p_rd.getGoBackTo();

    // mark the back path as coming from the details page
    String l_goBackToNew = !l_goBackTo.startsWith("info-")
        ? ("info-" + l_goBackTo) : ("" + l_goBackTo);
    p_rd.getReq().setAttribute("goBackToNew",l_goBackToNew);


    DateFormat l_dateFormat = p_rd.getDateFormat();
    p_rd.getReq().setAttribute("lastModifiedOn", l_dateFormat.format((l_entry.getLastUpdateTimestamp())));
    p_rd.getReq().setAttribute("createdOn", l_dateFormat.format((l_entry.getCreationTimestamp())));
    p_rd.getReq().setAttribute("createdBy", WebuiUtil.getPrincipalDisplayName(p_rd, (l_entry.getCreatedByPrincipalID())));
    p_rd.getReq().setAttribute("lastModifiedBy", WebuiUtil.getPrincipalDisplayName(p_rd, (l_entry.getLastUpdatedByPrincipalID())));
    p_rd.getReq().setAttribute("size", ServletUtil.getPrintableNumberBytes(l_entry.getEntrySize(), p_rd.getMessageBundle()));

    p_rd.getReq().setAttribute("emailLink",getPrintEmailSingleURL(p_rd.getEntryName(),l_goBackToNew));
    // The custom property link keeps the unprefixed goBackTo, while the email, comments and lock
    // links use the "info-" form.
    p_rd.getReq().setAttribute("custPropsTarget",getPrintCustomPropsPath(p_rd.getEntryName(),l_goBackTo));
    p_rd.getReq().setAttribute("commentsTarget",getPrintCommentsPath(p_rd.getEntryName(),l_goBackToNew));
    p_rd.getReq().setAttribute("lockTarget", Lock.getPrintLocksURL(p_rd.getEntryName(), l_goBackToNew));
    // Appended to move, copy and rename paths so each form starts with this entry as its sole
    // action file.
    String l_actionFile = "&file0=" + ServletUtil.string2HttpSafe(p_rd.getEntryName()) + "&numFiles=1";
    p_rd.getReq().setAttribute("moveTarget", Details.getPrintMoveURL(p_rd.getEntryName(),"") + l_actionFile);
    p_rd.getReq().setAttribute("copyTarget", WebuiUtil.getWebuiPath(p_rd.getEntryName(),ACTION_MULTIPLE,SUBACTION_PRINT_COPY,"") + l_actionFile);
    p_rd.getReq().setAttribute("renameTarget", WebuiUtil.getWebuiPath(p_rd.getEntryName(),ACTION_MULTIPLE,SUBACTION_PRINT_RENAME,"") + l_actionFile);

    // The whole RequestData is exposed to the JSPs.
    p_rd.getReq().setAttribute("requestData",p_rd);

    // Entries that are neither files nor directories raise an exception.
    if(l_entry instanceof FileSystemFile)
    {
      printDetailsFile(p_rd, (FileSystemFile)l_entry, p_err);
    }
    else if(l_entry instanceof FileSystemDirectory)
    {
      printDetailsDirectory(p_rd, (FileSystemDirectory)l_entry, p_err);
    }
    else
    {
      throw new Exception("Details:199 -- unknown resource type");
    }
  }


  /**
   * Shows comments without an error message.
   */
  private static void printComments(RequestData p_rd)
      throws Exception
  {
    printComments(p_rd,null);
  }

  /**
   * Read access is checked before rendering the comment list.
   */
  private static void printComments(RequestData p_rd, String p_error)
      throws Exception
  {
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }

    JSPManager.doJSP("printcomments.jsp", p_rd, p_error);
  }

  /**
   * Shows the comment form; cancel returns to the entry and the form posts to "createcomment".
   */
  private static void printAddComment(RequestData p_rd, String p_error)
      throws Exception
  {
    if(!p_rd.canUserRead(p_rd.getEntryName()))
    {
      throw(new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()));
    }
    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute(Details.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, "createcomment"));
    p_rd.getReq().setAttribute(Details.ENTRY_NAME, p_rd.getEntryName());
    // look up the entry before the page is included
    FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
    JSPManager.doJSP("addcomment.jsp", p_rd, p_error);
  }

  /**
   * Adds a comment after validating its text, then shows the comment list.
   */
  private static void doAddComment(RequestData p_rd)
      throws Exception
  {
    String l_commentText = ServletUtil.getStringParameter(p_rd.getReq(), "commenttext", "");
    l_commentText = l_commentText.trim();
    if(l_commentText.equals(""))
    {
      printAddComment(p_rd, "ERROR_MUST_ENTER_COMMENT");
      return;
    }
    // Trimmed text of 2000 characters is allowed; 2001 is rejected and the text is kept on the
    // request so the form can redisplay it.
    if( l_commentText.length() > 2000)
    {
      p_rd.getReq().setAttribute("commenttext", l_commentText);
      printAddComment(p_rd, "ERROR_COMMENT_OVER_MAX_LENGTH_FORMAT");
      return;
    }
    Comment l_comment = p_rd.getEntry().createComment(
        p_rd.getUser().getPrincipalID(), l_commentText);
    // A null comment from createComment is reported as COMMENT_NOT_ALLOWED, but the commit and
    // list display still happen.
    String l_error = l_comment == null ? "COMMENT_NOT_ALLOWED" : null;
    p_rd.getContext().commitContext();
    printComments(p_rd, l_error);
  }

  /**
   * Finds a comment by linear search over the entry's comments, comparing IDs with equals; returns
   * null when none matches, including when p_commentID is null.
   */
  private static Comment getSpecificComment(FileSystemEntry p_entry, String p_commentID)
      throws Exception
  {
    Comment[] l_allComments = p_entry.getComments();
    for(int i = 0; i < l_allComments.length; i++)
    {
      if(l_allComments[i].getID().equals(p_commentID))
      {
        return l_allComments[i];
      }
    }
    return null;
  }

  private static void deleteComment(RequestData p_rd)
      throws Exception
  {
    // A missing ID parameter yields null, which matches no comment, so nothing is deleted.
    String l_commentID = ServletUtil.getStringParameter(p_rd.getReq(), COMMENT_ID, null);
    Comment l_comment = getSpecificComment(p_rd.getEntry(), l_commentID);
    if(l_comment != null)
    {
      l_comment.delete();
    }
    printComments(p_rd);
  }

  /**
   * Shows the delete confirmation for one comment, or the comment list with
   * ERROR_COMMENT_NOT_FOUND when the ID is missing or unknown.
   */
  private static void printDeleteComment(RequestData p_rd)
      throws Exception
  {
    String l_commentID = ServletUtil.getStringParameter(p_rd.getReq(), COMMENT_ID, null);
    // A null ID skips the search entirely.
    Comment l_comment = (l_commentID==null)?(null):(getSpecificComment(p_rd.getEntry(), l_commentID));

    if(l_comment == null)
    {
      printComments(p_rd, "ERROR_COMMENT_NOT_FOUND");
      return;
    }

    // The confirm form posts to the delete path carrying the same comment ID.
    p_rd.getReq().setAttribute(Details.FORM_TARGET,
        getDeleteCommentPath(p_rd.getEntryName(),p_rd.getGoBackTo(), l_commentID));
    DateFormat l_format = p_rd.getDateFormat();
    p_rd.getReq().setAttribute("creationdate",l_format.format((l_comment.getCreationDate())));
    p_rd.getReq().setAttribute("author", WebuiUtil.getPrincipalDisplayName(p_rd, (l_comment.getAuthorPrincipalID())));
    JSPManager.doJSP("deletecomment.jsp", p_rd);
  }

  /**
   * Removes every comment on the entry, then shows the now empty list.
   */
  private static void deleteAllComments(RequestData p_rd)
      throws Exception
  {
    FileSystemEntry l_entry = FileSystem.findEntry(
        p_rd.getVServer(), p_rd.getEntryName(),
        false, p_rd.getContext());
    l_entry.deleteAllComments();
    printComments(p_rd);
  }

  private static void printDeleteAllComments(RequestData p_rd)
      throws Exception
  {
    JSPManager.doJSP("deleteallcomments.jsp", p_rd);
  }

  /**
   * Collects the action files that still exist, with a name-and-ID URL for each, and hands them to
   * the email page; missing files are skipped.
   */
  private static void printEmail(RequestData p_rd, String p_error)
      throws Exception
  {
    Vector l_tempEntries = new Vector(p_rd.getActionFiles().size());
    Vector l_entryURLs = new Vector(p_rd.getActionFiles().size());
    String l_entryNameStr = null;
    WebuiURL l_url;
    for(int i = 0; i < p_rd.getActionFiles().size(); i++)
    {
      l_entryNameStr = (String)p_rd.getActionFiles().get(i);
      FileSystemEntry l_thisEntry = FileSystem.getEntry(p_rd.getVServer(), l_entryNameStr, false, p_rd.getContext());
      if(l_thisEntry != null)
      {
        l_url = new WebuiURL(p_rd, l_thisEntry.getName());
        l_tempEntries.add(l_thisEntry);
        l_entryURLs.add(l_url.getNameIDURL(p_rd, null));
      }
    }
    // The entries list is copied into an array for the link builders, keeping the same order as
    // entryURLs.
    FileSystemEntry l_entries[] = new FileSystemEntry[l_tempEntries.size()];
    l_tempEntries.toArray(l_entries);
    p_rd.getReq().setAttribute(Details.CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
    p_rd.getReq().setAttribute("entryURLs", l_entryURLs);
    p_rd.getReq().setAttribute("emailIntellilinks", WebuiUtil.getEmailShortLink(p_rd, l_entries, null));
    p_rd.getReq().setAttribute("emailFullLinks", WebuiUtil.getEmailFullLink(p_rd, l_entries, null));
    JSPManager.doJSP("emailmultiple.jsp", p_rd, p_error);
  }

  /**
   * The content type form is offered only for files; any other entry raises an exception.
   */
  private static void printEditContentType(RequestData p_rd)
      throws Exception
  {
    if(p_rd.getEntry() instanceof FileSystemFile)
    {
      JSPManager.doJSP("editcontenttype.jsp", p_rd);
    }
    else
    {
      throw new Exception("Details:1342");
    }
  }


  /**
   * Same file-only rule as the content type form, with a cancel link back to the entry.
   */
  private static void printEditFile(RequestData p_rd)
      throws Exception
  {
    if(p_rd.getEntry() instanceof FileSystemFile)
    {
      p_rd.getReq().setAttribute(CANCEL_TARGET,WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
      JSPManager.doJSP("editfile.jsp", p_rd);
    }
    else
    {
      throw new Exception("Details:1557");
    }
  }


  /**
   * Sets a file's content type from the selection, or from the free-text field when "OTHER" is
   * chosen.
   */
  private static void changeContentType(RequestData p_rd)
      throws Exception
  {
    String l_newContentType = ServletUtil.getStringParameter(p_rd.getReq(), "selected_newcontenttype", "");
    if (l_newContentType.equals("OTHER"))
    {
      l_newContentType = ServletUtil.getStringParameter(p_rd.getReq(), "other_newcontenttype", "");
    }
    l_newContentType = l_newContentType.trim();
    // The trimmed value must contain "/" after at least one character: "text/plain" passes with
    // the slash at index 4, while "/plain" (index 0) and "text" (no slash) are rejected.
    if(l_newContentType.equals("") || l_newContentType.indexOf("/") < 1)
    {
      WebuiServlet.printErrorPage(p_rd, "ERROR_MUST_ENTER_VALID_CONTENT_TYPE", false);
      return;
    }
    if(p_rd.getEntry() instanceof FileSystemFile)
    {
      FileSystemFile l_thisFile = (FileSystemFile)p_rd.getEntry();
      l_thisFile.setFileContentType(l_newContentType);
    }
    else
    {
      throw new Exception("Details:1348");
    }
    // return to regular file view
    printDetails(p_rd, null);
  }

  /**
   * Reads a boolean default from the entry's directory: the entry itself if a directory, otherwise
   * its parent.
   */
  private static boolean getDefaultBooleanPropertyValue(FileSystemEntry p_entry,
                                                     BooleanPropertyInfo p_propInfo)
        throws Exception
    {
      FileSystemDirectory l_directory = null;
      if (p_entry instanceof FileSystemDirectory)
      {
        l_directory = (FileSystemDirectory) p_entry;
      }
      else
      {
        l_directory = (FileSystemDirectory) FileSystem.findEntry(p_entry.getVirtualServer(), ServletUtil.getParentFullName(p_entry.getName()),
            false, p_entry.getContext());
      }

      PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(p_propInfo.getPropertyNamespaceName(),
          p_propInfo.getPropertyName(),
          l_directory.getContext());

      Property l_prop = l_directory.getProperty(l_propDef, true);
      // The value starts from the property's default and is replaced by the stored value when the
      // directory has the property; both compare to "true" ignoring case, so "TRUE" counts as
      // true.
      boolean l_propertyValue = p_propInfo.getDefaultValue().equalsIgnoreCase("true");

      if (l_prop != null)
      {
        l_propertyValue = l_prop.getValue().equalsIgnoreCase("true");

      }
      return l_propertyValue;
    }

  /**
   * Registers the class's version header with ClassVersionCache during class initialization.
   */
  private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Details.java,v 42.54 2004/10/27 01:02:07 builduser Exp $");
}
