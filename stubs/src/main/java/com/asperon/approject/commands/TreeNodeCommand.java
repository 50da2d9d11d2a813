// Stand-in of the AppProjector applet framework's host side: a command on the current node of a tree buffer.
package com.asperon.approject.commands;

import com.asperon.approject.application.AbstractApplication;
import com.asperon.approject.application.CurrentNodeEvent;
import com.asperon.approject.application.CurrentNodeListener;
import com.asperon.approject.application.TreeDataBuffer;

/**
 * A command on the current node of a tree buffer. It sets its enabled state when it is made and
 * again each time the buffer's current node changes. The buffer may be null: then the command
 * keeps the state it was made with.
 */
public abstract class TreeNodeCommand extends TreeCommand {

  private TreeDataBuffer m_treeDataBuffer;

  public TreeNodeCommand(String p_name, AbstractApplication p_application, TreeDataBuffer p_treeDataBuffer) {
    super(p_name, p_application);
    m_treeDataBuffer = p_treeDataBuffer;
    if (p_treeDataBuffer != null) {
      p_treeDataBuffer.addCurrentNodeListener(new CurrentNodeListener() {
        public void currentNodeChanged(CurrentNodeEvent p_event) {
          updateEnabledState();
        }
      });
    }
    updateEnabledState();
  }

  public TreeDataBuffer getTreeDataBuffer() {
    return m_treeDataBuffer;
  }
}
