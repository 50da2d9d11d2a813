package com.bridelin.webui;

import com.asperon.approject.application.CurrentNodeEvent;
import com.asperon.approject.application.CurrentNodeListener;
import com.asperon.approject.application.TreeDataBuffer;

/**
 * NavigationTreeAdapter is a CurrentNodeListener that notifies a
 * navigation tree node when it becomes the current node.
 *
 */
public class NavigationTreeAdapter implements CurrentNodeListener {

  private NavigationTree m_navigationTree;

  private static final boolean DEBUG = false;

  // ---------------------------------------------------

  // ---------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------

  /**
   * Constructs an instance of the adapter
   */
  public NavigationTreeAdapter(NavigationTree app) {
    m_navigationTree = app;
  }

  // ---------------------------------------------------------------
  // Get methods
  // ---------------------------------------------------------------

  /**
   * Returns the application instance associated with this instance
   */
  public final NavigationTree getNavigationTree() {
    return m_navigationTree;
  }

  // ---------------------------------------------------------------
  // Event handler method
  // ---------------------------------------------------------------

  /**
   * Notifies the node that is now current.
   */
  public void currentNodeChanged(CurrentNodeEvent e) {

    TreeDataBuffer tree = e.getTreeDataBuffer();
    Object currentNode = tree.getCurrentNode();
    // Nodes that are not NavigationTreeNodes are ignored.
    if (currentNode instanceof NavigationTreeNode) {
      ((NavigationTreeNode) currentNode).madeCurrent();
    }
  }
}
