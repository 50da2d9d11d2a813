/*
 * Menu command that bookmarks the navigation tree's current node. Errors are passed to the tree's
 * programError and are not thrown.
 */
package com.bridelin.webui;

import com.asperon.approject.application.TreeDataBuffer;

public class BookmarkCommand extends NavigationTreeCommand {

  public BookmarkCommand(NavigationTree app, TreeDataBuffer tree) {
    super(NAME, app, tree);
  }

  public void execute() {
    try {
      NavigationTreeNode node = getCurrentNavigationTreeNode();
      if (node != null && node.isBookmarkable()) {
        node.bookmark();
      }
    }
    catch (Exception e) {
      getNavigationTree().programError(e);
    }
  }

  /**
   * Enables the command only when there is a current node and that node can be bookmarked, which
   * matches the check in execute.
   */
  protected void updateEnabledState() {
    try {
      NavigationTreeNode node = getCurrentNavigationTreeNode();
      setEnabled(node != null && node.isBookmarkable());
    }
    catch (Exception e) {
      getNavigationTree().programError(e);
    }
  }

  public static final String NAME = "bookmarkCommand";

}
