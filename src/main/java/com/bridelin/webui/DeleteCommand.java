/*
 * Menu command that deletes the navigation tree's current node when that node allows deletion.
 * Failures go to the tree's programError instead of propagating.
 */
package com.bridelin.webui;

import com.asperon.approject.application.TreeDataBuffer;

public class DeleteCommand extends NavigationTreeCommand {

  public DeleteCommand(NavigationTree app, TreeDataBuffer tree) {
    super(NAME, app, tree);
  }

  public void execute() {
    try {
      NavigationTreeNode node = getCurrentNavigationTreeNode();
      if (node != null && node.isDeletable()) {
        node.delete();
      }
    }
    catch (Exception e) {
      getNavigationTree().programError(e);
    }
  }

  protected void updateEnabledState() {
    try {
      NavigationTreeNode node = getCurrentNavigationTreeNode();
      // The same null and isDeletable test as execute, so the command is enabled exactly when
      // execute would act.
      setEnabled(node != null && node.isDeletable());
    }
    catch (Exception e) {
      getNavigationTree().programError(e);
    }
  }

  public static final String NAME = "deleteCommand";

}
