package com.bridelin.webui;

/**
 * A NavigationTreeBookmark is a tree node which represents a user's 
 * bookmark.
 *
 */
public class NavigationTreeBookmark extends NavigationTreeNode {

  private String m_token;
  private static final String BOOKMARK_ICON = "bookmarkIcon";
  
  private static final boolean DEBUG = false;

  /**
   * Constructs an instance of NavigationTreeBookmark
   */
  public NavigationTreeBookmark(String token, String title, String url) {

    // The title doubles as the path returned by getPath.
    super(title, url);
    m_token = token;  
    setCustomIcon(BOOKMARK_ICON);
  }
  
  /**
   * Returns the path associated with this tree node
   */
  public String getPath() {
    return getTitle();
  }
    
  /**
   * Returns the token associated with this tree node
   */
  public String getToken() {
    return m_token;
  }
    
  /**
   * Returns true if this bookmark is deletable.
   */
  public boolean isDeletable() throws Exception {
    // Bookmarks can always be deleted.
    return true;
  }

  /**
   * Deletes this bookmark.
   */
  public void delete() throws Exception {
    // Removal goes through the data buffer, which owns the bookmark list.
    getNavigationTreeDataBuffer().deleteBookmark(this);
  }
  
  // ---------------------------------------------------------------------
}
