package com.bridelin.webui;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A NavigationTreeDirectory is a branch node which represents a bridelin
 * directory.
 *
 */
public class NavigationTreeDirectory extends NavigationTreeBranch {

  private String m_path;
  private String m_pathSegment;
  private volatile ArrayList m_children;

  private static final boolean NO_LOCK = false;
  private static final boolean LOCK = true;

  /**
   * The root path.
   *
   * \todo Something probably needs to be done to handle non-Unix platforms.
   * Or not.
   */
  private static final String ROOT_PATH = "/";

  /**
   * The path separator character.
   *
   * \todo Something probably needs to be done to handle non-Unix platforms.
   * Or not.
   */
  static final char PATH_SEPARATOR_CHAR = '/';

  private static final boolean DEBUG = false;

  // ---------------------------------------------------

  /**
   * Constructs an instance of this class.
   */
  public NavigationTreeDirectory(NavigationTreeDirectory parent,
      String path) {
    // The title defaults to the last segment of the path.
    this(parent, path, ServletUtil.getBaseName(path));
  }

  /**
   * Constructs an instance of this class.
   */
  public NavigationTreeDirectory(NavigationTreeDirectory parent,
      String path, String title) {

    setParent(parent);
    setPath(path);
    setTitle(title);
    setURL(WebuiServlet.getViewPath(path));

  }

  /**
   * Returns the path associated with this tree node
   */
  public String getPath() {
    return m_path;
  }

  /**
   * Returns true if this directory has children, or if it's children have
   * not yet been read from the database.  (Essentially assume it has children
   * until they are read.)
   */
  public boolean hasChildren() {
    // Before the children are loaded this reports true, so a branch may show an expander that
    // turns out empty when opened.
    if (this.childrenCached()) {
      return getChildCount() > 0;
    }
    else {
      return true;
    }
  }

  /**
   * Causes the navigation tree to show the directory view when this
   * directory is selected in the navigation tree.
   */
  public void madeCurrent() {
    // Setting the parameter fires CurrentDirectoryListener, which reloads the working directory.
    getNavigationTree().setCurrentDirectory(this.getPath());
    super.madeCurrent();
  }

  /**
   * Returns an existing subdirectory of this directory based on the
   * given path (which may be relative or absolute).
   * Note that this checks the *cached* data only, not the underlying data
   * store.
   */
  public NavigationTreeDirectory findChild(String path) {

    NavigationTreeDirectory dir = null;

    // A null or empty path refers to this directory itself.
    if (path == null || path.length() == 0) {
      // parent?
      dir = this;
    }
    else {
      if (path.startsWith(ROOT_PATH)) {
        // Absolute path
        String thisPath = this.getPath();
        // The prefix must end at a separator, so "/ab" does not match "/a".
        if (thisPath != null && path.startsWith(thisPath) && (path.length() == thisPath.length()
            || thisPath.endsWith(ROOT_PATH) || path.charAt(thisPath.length()) == PATH_SEPARATOR_CHAR)) {
          path = path.substring(thisPath.length());
          // The leading separator left after stripping this path is removed, making the remainder
          // relative.
          if (path.length() > 0 && path.startsWith(ROOT_PATH)) {
            path = path.substring(ROOT_PATH.length());
          }

          dir = this.findChild(path);
        }
      }
      else {
        // Relative path

        // XXX assumes that separator is single char (i.e. not "/\")
        int nextSeparator = path.indexOf(PATH_SEPARATOR_CHAR);
        if (nextSeparator < 0) {
          // Last segment in path
          NavigationTreeNode aChild = null;

          // Only cached children are searched, and getChild triggers the lazy read if needed.
          for (int i = this.getChildCount() - 1; i >= 0; i--) {
            aChild = this.getChild(i);
            if (aChild instanceof NavigationTreeDirectory) {
              NavigationTreeDirectory d = (NavigationTreeDirectory) aChild;
              if (path.equals(d.getPathSegment())) {
                dir = d;
                break;
              }
            }
          }
        }
        else {
          // More path to process
          String pathSegment = path.substring(0, nextSeparator);
          // The first segment is resolved, then the rest recursively; an empty segment from "//"
          // finds no child.
          NavigationTreeDirectory child = this.findChild(pathSegment);
          if (child != null) {
            dir = child.findChild(path.substring(nextSeparator + 1));
          }
        }
      }
    }

    return dir;
  }


  /**
   * Returns true if this directory is deletable.
   */
  public boolean isDeletable() throws Exception {

    boolean result = false;
    Context ctx = getContext();
    FileSystemDirectory fsd = getFileSystemDirectory(NO_LOCK);
    // A null context or a missing directory makes it not deletable.
    if (fsd != null && ctx != null && ctx.isEntryDeleteable(fsd)) {

      // Don't allow users to delete their home directories
      if (!(fsd.equals(ctx.getContextUser().getHomeDirectory(ctx)))) {
        result = true;
      }
    }

    // The commit runs whether or not the directory is deletable.
    this.commitContext();

    return result;
  }


  /**
   * Deletes this directory.
   */
  public void delete() throws Exception {
    NavigationTree app = this.getNavigationTree();
    // When no trash can is configured, deletion is handed to a confirmation page in the right
    // frame rather than done directly.
    if (this.deleteRequiresConfirmation()) {
      app.showInRightFrame(getConfirmDeletePath());
    }
    else {
      getNavigationTreeDataBuffer().deleteDirectory(this);
    }
  }


  /**
   * Returns true if this directory is bookmarkable.
   */
  public boolean isBookmarkable() throws Exception {
    return true;
  }


  /**
   * Bookmarks this directory.
   */
  public void bookmark() throws Exception {
    getNavigationTreeDataBuffer().addBookmark(this);
  }

  // ---------------------------------------------------

  protected Context getContext() {

    Context ctx = null;

    // Context and virtual server come from the root. Subclasses at the top override these methods,
    // and a detached node returns null.
    NavigationTreeDirectory parent = this.getParentDirectory();
    if (parent != null) {
      ctx = parent.getContext();
    }

    return ctx;
  }


  protected VirtualServer getVirtualServer() {

    VirtualServer vs = null;

    NavigationTreeDirectory parent = this.getParentDirectory();
    if (parent != null) {
      vs = parent.getVirtualServer();
    }

    return vs;
  }


  /**
   * Returns a collection of the children of this node
   */
  protected List getChildren() {

    // This uses double-checked lazy loading; m_children is volatile, so another thread sees the
    // published list.
    ArrayList children = m_children;
    if (children == null) {
      synchronized (this) {
        children = m_children;
        if (children == null) {
          try {
            // On a read failure children stays null, and since a null list is cached it is re-read
            // on the next call.
            children = this.readImmediateChildren();
          } catch (BridelinException xe) {
            // \todo Just print stack trace.  Print to server log?
            xe.printStackTrace();
          }
          m_children = children;
        }
      }
    }

    return children;
  }


  void setPath(String path) {
    m_path = path;
    if (path != null) {
      // For "/a/b" the segment is "b"; for "/" it is "".
      int lastSeparator = path.lastIndexOf(PATH_SEPARATOR_CHAR);
      if (lastSeparator >= 0) {
        path = path.substring(lastSeparator + 1);
      }
      m_pathSegment = path;
    }
  }

  /**
   * Returns the child of this node corresponding to the contents of this
   * directory. Tnis may search recursively through this node's children.
   * This method returns the directory whose cached children need to be
   * invalidated after the contents of this node have changed.
   */
  NavigationTreeDirectory findCachedDirectory(String path) {

    NavigationTreeDirectory cachedDirectory = null;

    if (path != null) {
      String thisPath = this.getPath();
      // An exact match returns this node even when its children are not cached.
      if (path.equals(thisPath)) {
        return this;
      }

      if (thisPath != null) {
        boolean isParent = path.startsWith(thisPath);
        boolean childrenCached = childrenCached();
        // Uncached subtrees are not descended into; null then means there is no cached node to
        // invalidate.
        if (isParent && childrenCached) {

            int len = thisPath.length();
            String childName = path.substring(len);

            // Just to be sure...
            if (childName.length() > 0 &&
              childName.charAt(0) == PATH_SEPARATOR_CHAR) {

              childName = childName.substring(1);
            }

            int nextSeparator = childName.indexOf(PATH_SEPARATOR_CHAR);
            if (nextSeparator >= 0) {
              childName = childName.substring(0, nextSeparator);
            }

            // Ensure that the child is valid.  The call to the inherited
            // findChild() does this and excludes non-directory elements.
            NavigationTreeDirectory child = this.findChild(childName);
            // Guarding against child == this stops endless recursion when the child name is empty.
            if (child != null && child != this) {
              cachedDirectory = child.findCachedDirectory(path);
            }
        }
      }
    }

    return cachedDirectory;
  }

  /**
  * Returns true if this node contains a valid, cached child nodes.
  * Derived classes can override this determination if necessary.
  */
  boolean childrenCached() {
    return m_children != null;
  }

  void clearCache() {
    m_children = null;
  }

  /**
   * Clearing first forces a fresh database read and drops all existing child nodes.
   */
  void refresh() {
     this.clearCache();
     this.getChildren(); // this results in query
  }

  // ---------------------------------------------------

  private String getPathSegment() {
    return m_pathSegment;
  }

  private NavigationTreeDirectory getParentDirectory() {
    NavigationTreeNode parent = getParent();
    if (parent instanceof NavigationTreeDirectory) {
      return (NavigationTreeDirectory )parent;
    }
    else {
      return null;
    }
  }

  /**
   * Reads in the immediate children of this directory and keeps only the
   * subdirectories.
   *
   * \todo This is performed internally.  No user feedback (like a message or
   * percentage complete meter) is provided.
   */
  private ArrayList readImmediateChildren() throws BridelinException {

    ArrayList result = null;

    // Read contents from the database and organize
    FileSystemDirectory fsd = getFileSystemDirectory(NO_LOCK);
    if (fsd != null) {
      // Only readable entries are returned, and only directories are kept.
      FileSystemEntry[] children = fsd.getReadableDirectoryContents(false);
      if (children != null) {
        int n = children.length;
        result = new ArrayList(n);

        FileSystemEntry child = null;
        for (int i = 0; i < n; i++) {
          child = children[i];
          if (child instanceof FileSystemDirectory) {
            // The entry's full name is used as the child's path.
            result.add(new NavigationTreeDirectory(this, child.getName()));
          }
        }
      }
    }

    // The commit happens even when the directory could not be found.
    this.commitContext();

    return result;
  }

  private boolean deleteRequiresConfirmation() throws BridelinException {

    String trash = getTrashCanPath(getFileSystemDirectory(NO_LOCK));

    // return false if trashcan is set properly
    return (trash == null || trash.equals(""));
  }

  private String getTrashCanPath(FileSystemEntry p_entry) throws
      BridelinException {
    FileSystemDirectory l_fsd;

    if (p_entry instanceof FileSystemDirectory) {
      l_fsd = (FileSystemDirectory) p_entry;
    }
    else {
      // A directory no longer in the store has no trash can.
      l_fsd = (p_entry == null) ? null : findParent(p_entry);
    }

    String l_trashcanPath;
    if (l_fsd != null) {
      l_trashcanPath = l_fsd.getTrashcanPath();
    }
    else {
      l_trashcanPath = "";
    }

    return l_trashcanPath;
  }

  private FileSystemDirectory findParent(FileSystemEntry p_entry) throws
      BridelinException {
    return (FileSystemDirectory) FileSystem.findEntry(p_entry
        .getVirtualServer(),
        FileSystemUtil.getParentFullName(p_entry.getName()), false,
        p_entry.getContext());
  }

  private FileSystemDirectory getFileSystemDirectory(boolean lock) throws BridelinException {

    FileSystemDirectory dir = null;

    String path = this.getPath();
    Context context = this.getContext();
    VirtualServer vs = this.getVirtualServer();
    FileSystemEntry fse = FileSystem.findEntry(vs, path, lock, context);
    if (fse instanceof FileSystemDirectory) {
      dir = (FileSystemDirectory) fse;
    }

    return dir;
  }


  private String getConfirmDeletePath() throws BridelinException {
    FileSystemDirectory fsd = getFileSystemDirectory(NO_LOCK);
    // A directory no longer in the store is named by this node's path.
    return WebuiUtil.getWebuiPath((fsd == null) ? this.getPath() : fsd.getName(), "details",
                                  "delete",
                                  null);
  }

  private void commitContext() throws BridelinException {
    Context ctx = this.getContext();
    if (ctx != null) {
      ctx.commitContext();
    }
  }

}
