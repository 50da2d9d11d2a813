package com.bridelin.webui;

import java.util.ArrayList;
import java.util.List;

/**
 * A branch whose children are held in memory and filled by callers rather than read from storage.
 */
public class NavigationTreeFolder extends NavigationTreeBranch {

  /**
   * The field initializer uses the static constant, which is already set when the instance is
   * built.
   */
  private ArrayList m_children = new ArrayList(DEFAULT_CHILD_COUNT);

  private static final int DEFAULT_CHILD_COUNT = 8;

  private static final boolean DEBUG = true;

  // ---------------------------------------------------

  /**
   * Constructs an instance of NavigationTreeFolder
   */
  public NavigationTreeFolder(String title) {
    super(title);
  }

  /**
   * Constructs an instance of NavigationTreeFolder
   */
  public NavigationTreeFolder(String title, String iconName) {
    super(title);
    this.setCustomIcon(iconName);
  }

  /**
   * Returns a collection of the children of this node
   */
  protected List getChildren() {
    return m_children;
  }
}
