// Stand-in of the AppProjector applet framework's host side: the type of a control block parameter.
package com.asperon.types;

/**
 * The type of a parameter value; a value of this type is either null or an instance of the
 * type's class.
 */
public class Type {

  public static final Type STRING = new Type("STRING", String.class);

  private String m_name;
  private Class m_valueClass;

  private Type(String p_name, Class p_valueClass) {
    m_name = p_name;
    m_valueClass = p_valueClass;
  }

  /**
   * Returns true if the value may be held by a parameter of this type.
   */
  public boolean isValidValue(Object p_value) {
    return (p_value == null) || m_valueClass.isInstance(p_value);
  }

  public String toString() {
    return m_name;
  }
}
