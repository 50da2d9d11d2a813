// Stand-in of the AppProjector applet framework's host side: a label with an icon, as a tree control shows it.
package com.asperon.approject.application;

/**
 * A label shown with the named icon; a null icon name means the control's default icon.
 */
public class LabelledIconValue {

  private String m_label;
  private String m_iconName;

  public LabelledIconValue(String p_label, String p_iconName) {
    m_label = p_label;
    m_iconName = p_iconName;
  }

  public String getLabel() {
    return m_label;
  }

  public String getIconName() {
    return m_iconName;
  }

  public String toString() {
    return (m_iconName == null) ? m_label : m_label + " [" + m_iconName + "]";
  }
}
