// Stand-in of the AppProjector applet framework's host side: a command of a tree.
package com.asperon.approject.commands;

import com.asperon.approject.application.AbstractApplication;
import com.asperon.approject.application.AbstractApplicationCommand;

/**
 * A command that works on a tree.
 */
public abstract class TreeCommand extends AbstractApplicationCommand {

  public TreeCommand(String p_name, AbstractApplication p_application) {
    super(p_name, p_application);
  }
}
