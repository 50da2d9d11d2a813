// Small in-memory replacement of the file server's core: one stored file or folder with all its data (internal to the store).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.bridelin.common.RandomUtil;
import com.bridelin.common.api.VirtualServer;

final class Node
{
	// rights of an access control entry: the four direct rights, the same four shifted by 4 for
	// what new children inherit, and FIXED for an entry that cannot be removed
	static final int READ = 1;
	static final int WRITE = 2;
	static final int DELETE = 4;
	static final int PERMISSION = 8;
	static final int DIRECT = 15;
	static final int ALL_RIGHTS = 255;
	static final int FIXED = 256;

	// every node ever made, by name ID (IDs are unique over all virtual servers)
	static final Map m_byNameID = new HashMap();
	private static long m_nextID = 1;

	final VirtualServer m_vs;
	final boolean m_dir;
	final String m_nameID;
	Node m_parent;
	String m_name;
	boolean m_topLevel;
	TreeMap m_children; // name -> Node, folders only

	String m_owner;
	String m_createdBy;
	String m_lastUpdatedBy;
	Timestamp m_created;
	Timestamp m_lastUpdated;

	// folders
	long m_quota = -1;
	boolean m_quotaProtected;
	String m_trashcan; // null: inherited from the parent
	long m_bandwidthQuota = -1;
	long m_bandwidthUsed;
	Object m_documentStore;

	// files
	ArrayList m_versions; // Version, the current one last
	int m_nextVersion = 1;
	boolean m_revisionable;
	boolean m_logging;
	boolean m_checkedOut;
	Version m_checkoutBase;
	ArrayList m_log = new ArrayList(); // LogEntry

	// all entries
	LinkedHashMap m_aces = new LinkedHashMap(); // principal ID -> int[1] rights (see FileSystemEntry.ACE_*)
	LinkedHashMap m_props = new LinkedHashMap(); // namespace + '\n' + name -> Object[] {PropertyDefinition, String[1]}
	ArrayList m_comments = new ArrayList(); // Comment
	ArrayList m_locks = new ArrayList(); // LockEntry
	ArrayList m_subscriptions = new ArrayList(); // Subscription
	ArrayList m_tickets = new ArrayList(); // Ticket data: Object[] {id, Boolean write, Timestamp expiration}

	static final class Version
	{
		int m_id;
		byte[] m_content;
		String m_contentType;
		Timestamp m_time;
		String m_by;

		Version(int p_id, byte[] p_content, String p_contentType, Timestamp p_time, String p_by)
		{
			m_id = p_id;
			m_content = p_content;
			m_contentType = p_contentType;
			m_time = p_time;
			m_by = p_by;
		}
	}

	Node(VirtualServer p_vs, boolean p_dir, String p_name, String p_creator)
	{
		m_vs = p_vs;
		m_dir = p_dir;
		m_name = p_name;
		synchronized (m_byNameID)
		{
			m_nameID = Long.toString(m_nextID++, 36) + "x" + RandomUtil.generateURLSafeRandomID(6);
			m_byNameID.put(m_nameID, this);
		}
		m_owner = p_creator;
		m_createdBy = p_creator;
		m_lastUpdatedBy = p_creator;
		m_created = now();
		m_lastUpdated = m_created;
		if (p_dir)
			m_children = new TreeMap();
		else
			m_versions = new ArrayList();
	}

	/**
	 * @return the rights a new child gets from its parent's rights: the inherited ones become its
	 *         direct rights, and a folder passes them on again
	 */
	static int inherited(int p_parentRights, boolean p_dir)
	{
		int l_rights = (p_parentRights >> 4) & DIRECT;
		return p_dir ? l_rights | (l_rights << 4) : l_rights;
	}

	static Timestamp now()
	{
		return new Timestamp(System.currentTimeMillis());
	}

	String getPath()
	{
		if (m_parent == null)
			return m_name == null ? "/" : "/" + m_name;
		String l_parent = m_parent.getPath();
		return (l_parent.equals("/") ? "" : l_parent) + "/" + m_name;
	}

	boolean isAttached()
	{
		Node l_node = this;
		while (l_node.m_parent != null)
		{
			if (l_node.m_parent.m_children.get(l_node.m_name) != l_node)
				return false;
			l_node = l_node.m_parent;
		}
		return l_node.m_name == null && FileSystem.isRoot(l_node);
	}

	boolean isAncestorOf(Node p_other)
	{
		for (Node l_node = p_other.m_parent; l_node != null; l_node = l_node.m_parent)
		{
			if (l_node == this)
				return true;
		}
		return false;
	}

	Node getTopLevel()
	{
		Node l_node = this;
		while (l_node.m_parent != null && l_node.m_parent.m_parent != null)
			l_node = l_node.m_parent;
		return l_node;
	}

	Version current()
	{
		return m_versions.isEmpty() ? null : (Version) m_versions.get(m_versions.size() - 1);
	}

	long size()
	{
		if (!m_dir)
		{
			Version l_current = current();
			return l_current == null ? 0 : l_current.m_content.length;
		}
		long l_size = 0;
		for (Iterator i = m_children.values().iterator(); i.hasNext();)
			l_size += ((Node) i.next()).size();
		return l_size;
	}

	String getTrashcan()
	{
		for (Node l_node = this; l_node != null; l_node = l_node.m_parent)
		{
			if (l_node.m_trashcan != null)
				return l_node.m_trashcan;
		}
		return "";
	}

	/**
	 * Drops the expired locks of this node.
	 */
	void pruneLocks()
	{
		long l_now = System.currentTimeMillis();
		for (Iterator i = m_locks.iterator(); i.hasNext();)
		{
			if (((LockEntry) i.next()).getExpirationDate().getTime() <= l_now)
				i.remove();
		}
	}

	/**
	 * @return the live locks that cover this node: its own and the infinite-depth locks of its ancestors
	 */
	List getCoveringLocks()
	{
		List l_locks = new ArrayList();
		for (Node l_node = this; l_node != null; l_node = l_node.m_parent)
		{
			l_node.pruneLocks();
			for (Iterator i = l_node.m_locks.iterator(); i.hasNext();)
			{
				LockEntry l_lock = (LockEntry) i.next();
				if (l_node == this || l_lock.getDepth() == 2)
					l_locks.add(l_lock);
			}
		}
		return l_locks;
	}

	/**
	 * @return true when a lock covers this node (or, with p_subtree, any node below it) and the principal holds none of the covering locks
	 */
	boolean isLockedAgainst(String p_principalID, boolean p_subtree)
	{
		List l_locks = getCoveringLocks();
		if (!l_locks.isEmpty())
		{
			boolean l_holds = false;
			for (int i = 0; i < l_locks.size(); i++)
				l_holds |= ((LockEntry) l_locks.get(i)).getLockOwnerPrincipalID().equals(p_principalID);
			if (!l_holds)
				return true;
		}
		return p_subtree && hasForeignLockBelow(p_principalID);
	}

	private boolean hasForeignLockBelow(String p_principalID)
	{
		if (!m_dir)
			return false;
		for (Iterator i = m_children.values().iterator(); i.hasNext();)
		{
			Node l_child = (Node) i.next();
			l_child.pruneLocks();
			for (Iterator j = l_child.m_locks.iterator(); j.hasNext();)
			{
				if (!((LockEntry) j.next()).getLockOwnerPrincipalID().equals(p_principalID))
					return true;
			}
			if (l_child.hasForeignLockBelow(p_principalID))
				return true;
		}
		return false;
	}
}
