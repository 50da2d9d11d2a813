// Stand-in of the AppProjector applet framework's host side: a named set of parameters shared with the client.
package com.asperon.approject.application;

import com.asperon.util.NamedObject;
import com.asperon.util.ValidationException;

/**
 * A named set of typed parameters that the client (or its page) and the application both set.
 */
public interface ControlBlock extends NamedObject {

  /**
   * Adds a listener that is told at once whenever the named parameter gets a different value.
   */
  void addParameterChangeListener(String p_parameterName, ParameterChangeListener p_listener);

  /**
   * Sets the named parameter after checking the value against the parameter's type.
   */
  void setParameterValue(String p_parameterName, Object p_value) throws ValidationException;

  /**
   * Returns the value of the named parameter (null until it is set).
   */
  Object getParameterValue(String p_parameterName);
}
