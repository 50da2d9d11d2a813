// Stand-in of the AppProjector applet framework's host side: a control block holding its parameter values.
package com.asperon.approject.application;

import com.asperon.util.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A control block with a fixed list of parameters. A value is stored only if the parameter
 * exists and its type accepts the value; when the stored value changes, the parameter's listeners
 * are told at once, in the order they were added.
 */
public class SimpleControlBlock implements ControlBlock {

  private String m_name;
  private Map m_parameters = new HashMap();
  private Map m_values = new HashMap();
  private Map m_listeners = new HashMap();

  public SimpleControlBlock(String p_name, Parameter[] p_parameters) {
    m_name = p_name;
    for (int i = 0; i < p_parameters.length; i++) {
      m_parameters.put(p_parameters[i].getName(), p_parameters[i]);
    }
  }

  public String getName() {
    return m_name;
  }

  public void addParameterChangeListener(String p_parameterName, ParameterChangeListener p_listener) {
    List l_listeners = (List) m_listeners.get(p_parameterName);
    if (l_listeners == null) {
      l_listeners = new ArrayList();
      m_listeners.put(p_parameterName, l_listeners);
    }
    l_listeners.add(p_listener);
  }

  public void setParameterValue(String p_parameterName, Object p_value) throws ValidationException {
    Parameter l_parameter = (Parameter) m_parameters.get(p_parameterName);
    if (l_parameter == null) {
      throw new ValidationException("Control block " + m_name + " has no parameter " + p_parameterName);
    }
    if (!l_parameter.getType().isValidValue(p_value)) {
      throw new ValidationException("Parameter " + p_parameterName + " of type " + l_parameter.getType()
          + " cannot take the value " + p_value);
    }

    Object l_oldValue = m_values.get(p_parameterName);
    m_values.put(p_parameterName, p_value);

    // Only a real change is announced; listeners that set the same parameter again are not told
    // about a value it already has.
    boolean l_changed = (l_oldValue == null) ? (p_value != null) : !l_oldValue.equals(p_value);
    List l_listeners = (List) m_listeners.get(p_parameterName);
    if (l_changed && (l_listeners != null)) {
      ParameterChangeEvent l_event = new ParameterChangeEvent(this);
      Object[] l_copy = l_listeners.toArray();
      for (int i = 0; i < l_copy.length; i++) {
        ((ParameterChangeListener) l_copy[i]).parameterChanged(l_event);
      }
    }
  }

  public Object getParameterValue(String p_parameterName) {
    return m_values.get(p_parameterName);
  }
}
