// Stand-in of the AppProjector applet framework's host side: the tree model shown by the client's tree control.
package com.asperon.approject.application;

import com.asperon.util.NamedObject;

/**
 * A named tree model with a current node. The client's tree control reads the nodes through the
 * model methods and makes a node current when the user selects it.
 */
public interface TreeDataBuffer extends NamedObject {

  Object getRoot();

  Object getParent(Object p_node);

  boolean isLeaf(Object p_node);

  boolean hasChildren(Object p_node);

  int getChildCount(Object p_node);

  Object getChild(Object p_parent, int p_index);

  int getIndexOfChild(Object p_parent, Object p_child);

  /**
   * Returns what the tree control shows for the node.
   */
  Object getNodeValue(Object p_node);

  /**
   * Returns the current (selected) node, or null.
   */
  Object getCurrentNode();

  /**
   * Makes the node current; the current node listeners are told if it changed.
   */
  void setCurrentNode(Object p_node);

  void addCurrentNodeListener(CurrentNodeListener p_listener);
}
