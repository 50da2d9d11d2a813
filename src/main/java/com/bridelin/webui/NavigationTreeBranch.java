package com.bridelin.webui;

import java.util.List;

/**
 * A NavigationTreeBranch is a navigation tree node which can contain
 * other nodes.
 *
 */
public abstract class NavigationTreeBranch extends NavigationTreeNode {

  private static final boolean DEBUG = false;


  // ---------------------------------------------------------------------

  public NavigationTreeBranch() {
    this(null);
  }

  public NavigationTreeBranch(String title) {
    super(title);
  }


  // ---------------------------------------------------------------------
  // Child node methods
  // ---------------------------------------------------------------------

  /**
   * Adds the specified node at the end of the list of child nodes.
   */
  public void add(NavigationTreeNode child) {

    if (child != null) {
      // Locking on this node serializes changes with removeAll and remove on the same branch.
      synchronized (this) {

        List children = getChildren();
        // setParent runs only if the list accepts the child, so a rejected add leaves the child's
        // parent unchanged.
        if (children.add(child)) {
          child.setParent(this);
        }
      } // synchronized
    }
  }

  /**
   * Removes the specified node from the list of child nodes.
   */
  public void remove(NavigationTreeNode child) {

    int index = -1;

    if (child != null) {
      synchronized (this) {

        List children = getChildren();
        index = children.indexOf(child);
        if (index >= 0) {
          // Only the first matching entry is removed, and that child's parent is cleared.
          children.remove(index);
          child.setParent(null);
        }
      } // synchronized
    }
  }

  /**
   * Removes all child nodes
   */
  public int removeAll() {

    int childCount = 0;

    synchronized (this) {

      // The count is taken inside the lock so it matches the list that gets cleared. Every former
      // child is left without a parent.
      childCount = getChildCount();
      List children = getChildren();
      NavigationTreeNode child = null;
      for (int i = 0; i < childCount; i++) {
        child = (NavigationTreeNode) children.get(i);
        child.setParent(null);
      }
      children.clear();

      return childCount;
    } // synchronized
  }

  // ---------------------------------------------------------------------
  // Methods defined by intermediate classes
  // ---------------------------------------------------------------------

  /**
   * Returns a collection of the children of this node
   */
  protected abstract List getChildren();

  // ---------------------------------------------------------------------
  // Convenience methods
  // ---------------------------------------------------------------------

  /**
   * Returns false to indicate that this node is not a leaf node
   */
  public boolean isLeaf() {
    return false;
  }

  /**
   * Returns true if this node has any children
   */
  public boolean hasChildren() {
    return getChildCount() > 0;
  }

  /**
   * Returns the number of immediate children of this node
   */
  public int getChildCount() {

    int count = 0;
    List children = getChildren();

    // A subclass may return null from getChildren, which is treated as zero children.
    if (children != null) {
      count = children.size();
    }

    return count;
  }

  /**
   * Returns a child node at the given index
   */
  public NavigationTreeNode getChild(int index) {

    NavigationTreeNode child = null;
    List children = getChildren();

    if (children != null) {
      // An index outside 0..size-1 throws from the list.
      child = (NavigationTreeNode) children.get(index);
    }

    return child;
  }

  /**
   * Returns the index of the child, -1 if not found
   */
  public int getIndexOfChild(NavigationTreeNode child) {

    int index = -1;

    if (child != null) {

      List children = getChildren();
      if (children != null) {
        index = children.indexOf(child);
      }
    }

    return index;
  }
}
