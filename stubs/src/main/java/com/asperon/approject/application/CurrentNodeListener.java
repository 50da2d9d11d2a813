// Stand-in of the AppProjector applet framework's host side: a listener to a tree buffer's current node.
package com.asperon.approject.application;

/**
 * Told when the current node of the tree buffer it is added to has changed.
 */
public interface CurrentNodeListener {

  void currentNodeChanged(CurrentNodeEvent p_event);
}
