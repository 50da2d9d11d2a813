// Stand-in of the AppProjector applet framework's host side: a registered screen (layout of the client).
package com.asperon.approject.application;

import com.asperon.util.NamedObject;

/**
 * A screen registered from a resource; the client applet lays out its controls with it. The
 * stand-in keeps its name and resource path only.
 */
public class Screen implements NamedObject {

  private String m_name;
  private String m_resourcePath;

  public Screen(String p_name, String p_resourcePath) {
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
