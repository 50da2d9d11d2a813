// Stand-in of the AppProjector applet framework's host side: the definition of a control block parameter.
package com.asperon.approject.application;

import com.asperon.types.Type;
import com.asperon.util.NamedObject;

/**
 * A named, typed parameter of a control block.
 */
public class Parameter implements NamedObject {

  private String m_name;
  private Type m_type;

  public Parameter(String p_name, Type p_type) {
    m_name = p_name;
    m_type = p_type;
  }

  public String getName() {
    return m_name;
  }

  public Type getType() {
    return m_type;
  }
}
