// Stand-in of the AppProjector applet framework's host side: a named command of an application.
package com.asperon.approject.application;

/**
 * A command that the client runs by name. It is enabled until it says otherwise.
 */
public abstract class AbstractApplicationCommand {

  private String m_name;
  private AbstractApplication m_application;
  private boolean m_enabled = true;

  public AbstractApplicationCommand(String p_name, AbstractApplication p_application) {
    m_name = p_name;
    m_application = p_application;
  }

  public String getName() {
    return m_name;
  }

  public AbstractApplication getApplication() {
    return m_application;
  }

  public boolean isEnabled() {
    return m_enabled;
  }

  protected void setEnabled(boolean p_enabled) {
    m_enabled = p_enabled;
  }

  /**
   * Does what the command is for.
   */
  public abstract void execute();

  /**
   * Sets the enabled state from the application's state.
   */
  protected abstract void updateEnabledState();
}
