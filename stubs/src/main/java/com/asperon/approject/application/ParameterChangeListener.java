// Stand-in of the AppProjector applet framework's host side: a listener to one control block parameter.
package com.asperon.approject.application;

/**
 * Told when the value of the control block parameter it is registered for has changed.
 */
public interface ParameterChangeListener {

  void parameterChanged(ParameterChangeEvent p_event);
}
