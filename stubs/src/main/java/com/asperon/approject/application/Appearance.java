// Stand-in of the AppProjector applet framework's host side: a registered appearance (look of the client).
package com.asperon.approject.application;

import com.asperon.util.NamedObject;

/**
 * An appearance registered from a resource; the client applet draws with it. The stand-in keeps
 * its name and resource path only.
 */
public class Appearance implements NamedObject {

  private String m_name;
  private String m_resourcePath;

  public Appearance(String p_name, String p_resourcePath) {
    m_name = p_name;
    m_resourcePath = p_resourcePath;
  }

  public String getName() {
    return m_name;
  }

  public String toString() {
    return m_name + " (" + m_resourcePath + ")";
  }
}
