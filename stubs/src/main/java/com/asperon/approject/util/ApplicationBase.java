// Stand-in of the AppProjector applet framework's host side: the bookkeeping of a hosted application.
package com.asperon.approject.util;

import com.asperon.approject.application.AbstractAppProjectorApplication;
import com.asperon.approject.application.AbstractApplicationCommand;
import com.asperon.approject.application.Appearance;
import com.asperon.approject.application.ApplicationContext;
import com.asperon.approject.application.ControlBlock;
import com.asperon.approject.application.Screen;
import com.asperon.approject.application.TreeDataBuffer;
import com.asperon.util.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of a hosted application: it keeps the application's control blocks, tree buffers and
 * commands by name, its appearances and screens, its application context and the errors it
 * reported. The host sets the context, calls init, drives the parts by name and calls dispose.
 */
public abstract class ApplicationBase extends AbstractAppProjectorApplication {

  private String m_name;
  private ApplicationContext m_applicationContext;
  private Map m_controlBlocks = new HashMap();
  private Map m_treeDataBuffers = new HashMap();
  private Map m_commands = new HashMap();
  private Map m_appearances = new HashMap();
  private Map m_screens = new HashMap();
  private Appearance m_currentAppearance;
  private Screen m_firstScreen;
  private Screen m_backgroundScreen;
  private List m_userErrors = new ArrayList();
  private List m_programErrors = new ArrayList();

  /**
   * Only keeps the name: the subclass is not built yet.
   */
  public ApplicationBase(String p_name) {
    m_name = p_name;
  }

  public String getName() {
    return m_name;
  }

  /**
   * Starts the application; the host has set the application context before.
   */
  public abstract void init(ApplicationContext p_context);

  /**
   * Ends the application.
   */
  public void dispose() {
  }

  public ApplicationContext getApplicationContext() {
    return m_applicationContext;
  }

  /**
   * Called by the host before init.
   */
  public void setApplicationContext(ApplicationContext p_applicationContext) {
    m_applicationContext = p_applicationContext;
  }

  public void addControlBlock(ControlBlock p_block) {
    m_controlBlocks.put(p_block.getName(), p_block);
  }

  public void addTreeDataBuffer(TreeDataBuffer p_buffer) {
    m_treeDataBuffers.put(p_buffer.getName(), p_buffer);
  }

  public void addCommand(AbstractApplicationCommand p_command) {
    m_commands.put(p_command.getName(), p_command);
  }

  /**
   * Registers the appearance in the resource under the resource's base name. The stand-in does not
   * read the resource: only the client draws with it.
   */
  public void addAppearance(String p_resourcePath) {
    String l_name = getBaseName(p_resourcePath);
    m_appearances.put(l_name, new Appearance(l_name, p_resourcePath));
  }

  public Appearance getAppearance(String p_name) {
    return (Appearance) m_appearances.get(p_name);
  }

  public void setCurrentAppearance(Appearance p_appearance) {
    m_currentAppearance = p_appearance;
  }

  /**
   * Registers the screen in the resource under the resource's base name. The stand-in does not
   * read the resource: only the client lays out with it.
   */
  public void addScreen(String p_resourcePath) {
    String l_name = getBaseName(p_resourcePath);
    m_screens.put(l_name, new Screen(l_name, p_resourcePath));
  }

  public Screen getScreen(String p_name) {
    return (Screen) m_screens.get(p_name);
  }

  public void setFirstScreen(Screen p_screen) {
    m_firstScreen = p_screen;
  }

  public void setBackgroundScreen(Screen p_screen) {
    m_backgroundScreen = p_screen;
  }

  /**
   * Shows the message to the user.
   */
  public void userError(String p_message) {
    m_userErrors.add(p_message);
    System.err.println(m_name + ": user error: " + p_message);
  }

  /**
   * Reports an error in the program.
   */
  public void programError(Exception p_exception) {
    m_programErrors.add(p_exception);
    System.err.println(m_name + ": program error:");
    p_exception.printStackTrace();
  }

  public List getUserErrors() {
    return Collections.unmodifiableList(m_userErrors);
  }

  public List getProgramErrors() {
    return Collections.unmodifiableList(m_programErrors);
  }

  public TreeDataBuffer getTreeDataBuffer(String p_name) {
    return (TreeDataBuffer) m_treeDataBuffers.get(p_name);
  }

  public AbstractApplicationCommand getCommand(String p_name) {
    return (AbstractApplicationCommand) m_commands.get(p_name);
  }

  /**
   * Runs the named command as the client does: only if it exists and is enabled. Returns whether
   * it ran.
   */
  public boolean executeCommand(String p_name) {
    AbstractApplicationCommand l_command = getCommand(p_name);
    boolean l_run = (l_command != null) && l_command.isEnabled();
    if (l_run) {
      l_command.execute();
    }
    return l_run;
  }

  /**
   * Sets a parameter of the named control block as the client does.
   */
  public void setControlBlockParameter(String p_blockName, String p_parameterName, Object p_value)
      throws ValidationException {
    findControlBlock(p_blockName).setParameterValue(p_parameterName, p_value);
  }

  public Object getControlBlockParameter(String p_blockName, String p_parameterName) throws ValidationException {
    return findControlBlock(p_blockName).getParameterValue(p_parameterName);
  }

  private ControlBlock findControlBlock(String p_blockName) throws ValidationException {
    ControlBlock l_block = (ControlBlock) m_controlBlocks.get(p_blockName);
    if (l_block == null) {
      throw new ValidationException("No control block " + p_blockName);
    }
    return l_block;
  }

  private static String getBaseName(String p_resourcePath) {
    String l_name = p_resourcePath.substring(p_resourcePath.lastIndexOf('/') + 1);
    int l_dot = l_name.lastIndexOf('.');
    return (l_dot > 0) ? l_name.substring(0, l_dot) : l_name;
  }
}
