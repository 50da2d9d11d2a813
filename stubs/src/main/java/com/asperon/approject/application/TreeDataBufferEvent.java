// Stand-in of the AppProjector applet framework's host side: a notice from a tree buffer.
package com.asperon.approject.application;

import java.util.EventObject;

/**
 * A notice whose source is a tree buffer.
 */
public class TreeDataBufferEvent extends EventObject {

  public TreeDataBufferEvent(TreeDataBuffer p_source) {
    super(p_source);
  }

  public TreeDataBuffer getTreeDataBuffer() {
    return (TreeDataBuffer) getSource();
  }
}
