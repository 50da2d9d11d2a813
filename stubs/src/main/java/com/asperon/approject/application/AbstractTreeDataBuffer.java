// Stand-in of the AppProjector applet framework's host side: the bookkeeping of a tree buffer.
package com.asperon.approject.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a tree buffer's name, current node and current node listeners, and records the change
 * notices that the framework would send to the client's tree control.
 */
public abstract class AbstractTreeDataBuffer implements TreeDataBuffer {

  private String m_name;
  private Object m_currentNode;
  private List m_currentNodeListeners = new ArrayList();
  private List m_changeNotices = new ArrayList();

  public AbstractTreeDataBuffer() {
  }

  public String getName() {
    return m_name;
  }

  public void setName(String p_name) {
    m_name = p_name;
  }

  public Object getCurrentNode() {
    return m_currentNode;
  }

  /**
   * Sets the current node first, then, if it is another node, tells each listener at once in the
   * order they were added.
   */
  public void setCurrentNode(Object p_node) {
    Object l_oldNode = m_currentNode;
    m_currentNode = p_node;

    if (l_oldNode != p_node) {
      CurrentNodeEvent l_event = new CurrentNodeEvent(this);
      Object[] l_copy = m_currentNodeListeners.toArray();
      for (int i = 0; i < l_copy.length; i++) {
        ((CurrentNodeListener) l_copy[i]).currentNodeChanged(l_event);
      }
    }
  }

  public void addCurrentNodeListener(CurrentNodeListener p_listener) {
    m_currentNodeListeners.add(p_listener);
  }

  /**
   * Returns the change notices recorded since the last call, oldest first, and forgets them.
   */
  public List takeChangeNotices() {
    List l_notices = new ArrayList(m_changeNotices);
    m_changeNotices.clear();
    return l_notices;
  }

  protected void fireNodesInserted(Object p_parent, int p_index, int p_count) {
    recordChange("nodesInserted", p_parent, p_index, p_count);
  }

  protected void fireNodesDeleted(Object p_parent, int p_index, int p_count) {
    recordChange("nodesDeleted", p_parent, p_index, p_count);
  }

  protected void fireNodesUpdated(Object p_parent, int p_index, int p_count) {
    recordChange("nodesUpdated", p_parent, p_index, p_count);
  }

  protected void fireStructureChanged(Object p_root) {
    m_changeNotices.add("structureChanged " + p_root);
  }

  private void recordChange(String p_kind, Object p_parent, int p_index, int p_count) {
    m_changeNotices.add(p_kind + " " + p_parent + " index " + p_index + " count " + p_count);
  }
}
