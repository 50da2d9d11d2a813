// Stand-in of the AppProjector applet framework's host side: the notice of a new current node.
package com.asperon.approject.application;

/**
 * Sent to the current node listeners of a tree buffer when its current node changed.
 */
public class CurrentNodeEvent extends TreeDataBufferEvent {

  public CurrentNodeEvent(TreeDataBuffer p_source) {
    super(p_source);
  }
}
