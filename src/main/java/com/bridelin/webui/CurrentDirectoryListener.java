/*
 * Forwards every change of the observed parameter to the navigation tree's
 * currentDirectoryChanged, ignoring the event's details.
 */
package com.bridelin.webui;

import com.asperon.approject.application.ParameterChangeEvent;
import com.asperon.approject.application.ParameterChangeListener;

class CurrentDirectoryListener
  implements ParameterChangeListener {

  CurrentDirectoryListener(NavigationTree app) {
    m_navigationTree = app;
  }

  public void parameterChanged(ParameterChangeEvent e) {
    getNavigationTree().currentDirectoryChanged();
  }

  private NavigationTree getNavigationTree() {
    return m_navigationTree;
  }

  private static final boolean DEBUG = false;

  private NavigationTree m_navigationTree;

}
