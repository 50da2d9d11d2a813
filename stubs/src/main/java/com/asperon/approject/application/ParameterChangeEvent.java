// Stand-in of the AppProjector applet framework's host side: the notice of a changed parameter.
package com.asperon.approject.application;

import java.util.EventObject;

/**
 * Sent to a ParameterChangeListener; its source is the control block whose parameter changed.
 */
public class ParameterChangeEvent extends EventObject {

  public ParameterChangeEvent(ControlBlock p_source) {
    super(p_source);
  }
}
