package com.bridelin.webui;

import com.asperon.approject.application.AbstractApplicationCommand;
import com.asperon.approject.application.TreeDataBuffer;
import com.asperon.approject.commands.TreeCommand;
import com.asperon.approject.commands.TreeNodeCommand;

/**
 * A base class for commands that act on the current node of the navigation tree.
 */
public abstract class NavigationTreeCommand extends TreeNodeCommand {

  /**
   * Constructs the NavigationTreeCommand instance
   */
  public NavigationTreeCommand(String name, NavigationTree app,
      TreeDataBuffer tree) {

    super(name, app, tree);
  }

  /**
   * Returns the application instance associated with this NavigationTreeCommand
   * instance
   */
  public final NavigationTree getNavigationTree() {
    // The cast holds because the constructor accepts only a NavigationTree.
    return (NavigationTree) this.getApplication();
  }

  /**
   * Executes the command.
   */
  public abstract void execute();

  /**
   * Enables or disables this command based on the state of the target tree
   * node.
   */
  protected abstract void updateEnabledState();

  /**
   * Returns the current NavigationTreeNode, if there is one.
   * If the current node is not a NavigationTreeNode, or if there is
   * no current node, returns null.
   */
  protected NavigationTreeNode getCurrentNavigationTreeNode() {

    NavigationTreeNode ntn = null;

    TreeDataBuffer tree = getTreeDataBuffer();
    if (tree != null) {
      Object node = tree.getCurrentNode();
      // A current node of any other type gives null, the same as having no current node.
      if (node instanceof NavigationTreeNode) {
        ntn = (NavigationTreeNode) node;
      }
    }

    return ntn;
  }
}
