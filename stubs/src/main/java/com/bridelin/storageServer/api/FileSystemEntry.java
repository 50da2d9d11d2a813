// Small in-memory replacement of the file server's core: a file or folder as seen through one Context (a handle on a stored entry).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.bridelin.common.RandomUtil;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.permissions.api.Ticket;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.DuplicatePropertyException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

public abstract class FileSystemEntry
{
	final Node m_node;
	final Context m_context;
	private String m_name; // the name this handle was found under; only its own move changes it

	FileSystemEntry(Node p_node, Context p_context)
	{
		m_node = p_node;
		m_context = p_context;
		synchronized (FileSystem.LOCK)
		{
			m_name = p_node.getPath();
		}
	}

	static FileSystemEntry wrap(Node p_node, Context p_context)
	{
		if (p_node == null)
			return null;
		if (!p_node.m_dir)
			return new FileSystemFile(p_node, p_context);
		if (p_node.m_topLevel)
			return new FileSystemTopLevelDirectory(p_node, p_context);
		return new FileSystemDirectory(p_node, p_context);
	}

	// ---- identity and plain data ----

	public String getName()
	{
		return m_name;
	}

	public long getEntrySize()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.size();
		}
	}

	public Timestamp getLastUpdateTimestamp()
	{
		return m_node.m_lastUpdated;
	}

	public Timestamp getCreationTimestamp()
	{
		return m_node.m_created;
	}

	public String getCreatedByPrincipalID()
	{
		return m_node.m_createdBy;
	}

	public String getLastUpdatedByPrincipalID()
	{
		return m_node.m_lastUpdatedBy;
	}

	public String getEntryOwnerPrincipalID()
	{
		return m_node.m_owner;
	}

	public VirtualServer getVirtualServer()
	{
		return m_node.m_vs;
	}

	public Context getContext()
	{
		return m_context;
	}

	public String getNameID()
	{
		return m_node.m_nameID;
	}

	public boolean equals(Object p_other)
	{
		return p_other instanceof FileSystemEntry
			&& ((FileSystemEntry) p_other).m_node.m_vs.getName().equals(m_node.m_vs.getName())
			&& ((FileSystemEntry) p_other).getName().equals(getName());
	}

	public int hashCode()
	{
		return getName().hashCode();
	}

	// ---- checks shared by the changes ----

	String principal() throws BridelinException
	{
		return FileSystem.principalOf(m_context);
	}

	void checkWrite() throws BridelinException
	{
		if (!m_context.isEntryWriteable(this))
			throw new EntryWriteException(m_node.m_vs, getName(), m_context);
	}

	void checkUnlocked(boolean p_subtree) throws BridelinException
	{
		if (m_node.isLockedAgainst(principal(), p_subtree))
			throw new EntryLockedException(m_node.m_vs, getName(), m_context);
	}

	// ---- tickets ----

	public Ticket[] getTickets()
	{
		synchronized (FileSystem.LOCK)
		{
			Ticket[] l_tickets = new Ticket[m_node.m_tickets.size()];
			for (int i = 0; i < l_tickets.length; i++)
			{
				Object[] l_data = (Object[]) m_node.m_tickets.get(i);
				l_tickets[i] = new Ticket(this, (String) l_data[0], ((Boolean) l_data[1]).booleanValue(), (Timestamp) l_data[2]);
			}
			return l_tickets;
		}
	}

	/**
	 * Internal: gives the entry a file ticket (read, or read and write) valid until the expiration (null: never).
	 */
	public Ticket createTicket(boolean p_write, Timestamp p_expiration) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryPermissionable(this))
				throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
			final Object[] l_data = { RandomUtil.generateURLSafeRandomID(16), Boolean.valueOf(p_write), p_expiration };
			m_node.m_tickets.add(l_data);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_tickets.remove(l_data);
				}
			});
			return new Ticket(this, (String) l_data[0], p_write, p_expiration);
		}
	}

	/**
	 * Internal (for Ticket.delete): revokes the ticket.
	 */
	public void removeTicket(String p_ticketID) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryPermissionable(this))
				throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
			for (int i = 0; i < m_node.m_tickets.size(); i++)
			{
				final Object[] l_data = (Object[]) m_node.m_tickets.get(i);
				if (l_data[0].equals(p_ticketID))
				{
					final int l_index = i;
					m_node.m_tickets.remove(i);
					FileSystem.undo(m_context, new Runnable()
					{
						public void run()
						{
							m_node.m_tickets.add(l_index, l_data);
						}
					});
					return;
				}
			}
		}
	}

	// ---- locks ----

	/**
	 * @return the live locks that cover the entry: its own and the infinite-depth locks of its folders
	 */
	public LockEntry[] getLocks()
	{
		synchronized (FileSystem.LOCK)
		{
			return (LockEntry[]) m_node.getCoveringLocks().toArray(new LockEntry[0]);
		}
	}

	public boolean hasExistingLocks()
	{
		return getLocks().length > 0;
	}

	public int getTypeOfLock()
	{
		LockEntry[] l_locks = getLocks();
		for (int i = 0; i < l_locks.length; i++)
		{
			if (l_locks[i].getType() == 1)
				return 1;
		}
		return 2;
	}

	public LockEntry getLock(String p_lockID)
	{
		LockEntry[] l_locks = getLocks();
		for (int i = 0; i < l_locks.length; i++)
		{
			if (l_locks[i].getID().equals(p_lockID))
				return l_locks[i];
		}
		return null;
	}

	public LockEntry lock(int p_scope, int p_depth) throws BridelinException
	{
		return lock(p_scope, p_depth, (int) Parameters.getMaxLockSeconds(), null);
	}

	/**
	 * @param p_scope 1 exclusive, 2 shared
	 * @param p_depth 0, or 2 for the whole subtree
	 * @param p_timeoutSecs seconds until the lock expires; 0 or less: it does not expire
	 */
	public LockEntry lock(int p_scope, int p_depth, int p_timeoutSecs, String p_webdavOwner) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryWriteable(this) && !m_context.isEntryPermissionable(this))
				throw new EntryWriteException(m_node.m_vs, getName(), m_context);
			List l_covering = m_node.getCoveringLocks();
			for (int i = 0; i < l_covering.size(); i++)
			{
				if (p_scope == 1 || ((LockEntry) l_covering.get(i)).getType() == 1)
					throw new EntryLockedException(m_node.m_vs, getName(), m_context);
			}
			if (p_depth == 2)
			{
				String l_conflict = findConflictBelow(m_node, p_scope);
				if (l_conflict != null)
					throw new RecursiveLockException(l_conflict, new EntryLockedException(m_node.m_vs, l_conflict, m_context), m_context);
			}
			long l_expires = p_timeoutSecs > 0 ? System.currentTimeMillis() + 1000L * p_timeoutSecs : Timestamp.valueOf("9999-12-31 23:59:59").getTime();
			final LockEntry l_lock = new LockEntry("L" + RandomUtil.generateURLSafeRandomID(16), principal(), p_scope == 1 ? 1 : 2,
				p_depth == 2 && m_node.m_dir ? 2 : 0, new Timestamp(l_expires), p_webdavOwner);
			m_node.m_locks.add(l_lock);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_locks.remove(l_lock);
				}
			});
			FileSystem.log(m_node, "LOCK", null, m_context);
			return l_lock;
		}
	}

	private static String findConflictBelow(Node p_node, int p_scope)
	{
		if (!p_node.m_dir)
			return null;
		for (Iterator i = p_node.m_children.values().iterator(); i.hasNext();)
		{
			Node l_child = (Node) i.next();
			l_child.pruneLocks();
			for (Iterator j = l_child.m_locks.iterator(); j.hasNext();)
			{
				if (p_scope == 1 || ((LockEntry) j.next()).getType() == 1)
					return l_child.getPath();
			}
			String l_below = findConflictBelow(l_child, p_scope);
			if (l_below != null)
				return l_below;
		}
		return null;
	}

	/**
	 * Removes the lock; its owner and the entry's owner may do so.
	 */
	public void deleteLock(LockEntry p_lock) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (p_lock == null)
				return;
			if (!p_lock.getLockOwnerPrincipalID().equals(principal()) && !m_context.isEntryOwner(this))
				throw new EntryWriteException(m_node.m_vs, getName(), m_context);
			for (Node l_node = m_node; l_node != null; l_node = l_node.m_parent)
			{
				for (int i = 0; i < l_node.m_locks.size(); i++)
				{
					final LockEntry l_lock = (LockEntry) l_node.m_locks.get(i);
					if (l_lock.getID().equals(p_lock.getID()))
					{
						final Node l_holder = l_node;
						final int l_index = i;
						l_node.m_locks.remove(i);
						FileSystem.undo(m_context, new Runnable()
						{
							public void run()
							{
								l_holder.m_locks.add(Math.min(l_index, l_holder.m_locks.size()), l_lock);
							}
						});
						FileSystem.log(m_node, "UNLOCK", null, m_context);
						return;
					}
				}
			}
		}
	}

	// ---- delete, move, copy ----

	/**
	 * Moves the entry into the governing trash can (made if missing), or deletes it for good when
	 * there is none, when it is the trash can or when it is inside it.
	 */
	public void delete() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			String l_path = getName();
			if (m_node.m_parent == null || !m_context.isEntryDeleteable(this))
				throw new EntryDeleteException(m_node.m_vs, l_path, m_context);
			checkUnlocked(true);
			String l_trashPath = m_node.m_parent.getTrashcan();
			if (l_trashPath.equals("") || l_path.equals(l_trashPath) || l_path.startsWith(l_trashPath + "/"))
			{
				FileSystem.log(m_node, "DELETE", null, m_context);
				FileSystem.detach(m_node, m_context);
				return;
			}
			Node l_trash = FileSystem.lookup(m_node.m_vs, l_trashPath);
			if (l_trash == null)
			{
				Node l_trashParent = FileSystem.lookup(m_node.m_vs, FileSystemUtil.getParentFullName(l_trashPath));
				String l_trashName = FileSystemUtil.getBaseName(l_trashPath);
				if (l_trashParent == null || !l_trashParent.m_dir || !FileSystem.isValidName(l_trashName))
					throw new InvalidTrashCanException(m_node.m_vs, l_trashPath, m_context);
				l_trash = new Node(m_node.m_vs, true, l_trashName, l_trashParent.m_owner);
				l_trash.m_createdBy = principal();
				l_trash.m_lastUpdatedBy = l_trash.m_createdBy;
				FileSystem.attach(l_trash, l_trashParent, m_context);
			}
			if (!l_trash.m_dir)
				throw new InvalidTrashCanException(m_node.m_vs, l_trashPath, m_context);
			if (l_trash == m_node || m_node.isAncestorOf(l_trash))
			{
				FileSystem.detach(m_node, m_context);
				return;
			}
			FileSystem.checkQuota(l_trash, m_node.size(), m_node, m_context);
			String l_name = m_node.m_name;
			for (int i = 2; l_trash.m_children.get(l_name) != null; i++)
				l_name = m_node.m_name + " (" + i + ")";
			FileSystem.log(m_node, "DELETE", l_path, m_context);
			FileSystem.relink(m_node, l_trash, l_name, m_context);
		}
	}

	/**
	 * Moves or renames the entry to p_destDir/p_newName; this handle then has the new name. Top-level
	 * (home) folders move only with admin rights.
	 */
	public void move(String p_destDir, String p_newName, boolean p_overwrite) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			String l_path = getName();
			Node l_dest = FileSystem.lookup(m_node.m_vs, FileSystem.normalize(p_destDir));
			String l_target = (p_destDir == null ? "" : p_destDir) + "/" + p_newName;
			if (l_dest == null || !l_dest.m_dir)
				throw new NoSuchParentDirectoryException(m_node.m_vs, l_target, m_context);
			l_target = FileSystem.childPath(l_dest, p_newName == null ? "" : p_newName);
			if (!FileSystem.isValidName(p_newName) || m_node.m_parent == null)
				throw new InvalidEntryNameException(m_node.m_vs, l_target, m_context);
			if (l_dest == m_node.m_parent && p_newName.equals(m_node.m_name))
				return;
			if (m_node.m_topLevel && !FileSystem.isAdmin(m_context))
				throw new EntryDeleteException(m_node.m_vs, l_path, m_context);
			if (l_dest == m_node || m_node.isAncestorOf(l_dest))
				throw new MoveCopyToSubdirectoryException(m_node.m_vs, l_target, m_context);
			if (l_dest == m_node.m_parent)
				checkWrite();
			else
			{
				if (!m_context.isEntryDeleteable(this))
					throw new EntryDeleteException(m_node.m_vs, l_path, m_context);
				if (!m_context.isEntryWriteable(wrap(l_dest, m_context)))
					throw new EntryWriteException(m_node.m_vs, l_target, m_context);
			}
			checkUnlocked(true);
			if (l_dest.isLockedAgainst(principal(), false))
				throw new EntryLockedException(m_node.m_vs, l_target, m_context);
			Node l_existing = (Node) l_dest.m_children.get(p_newName);
			long l_freed = replaceable(l_existing, p_overwrite, l_target);
			FileSystem.checkQuota(l_dest, m_node.size() - l_freed, m_node.m_parent, m_context);
			if (l_existing != null)
				FileSystem.detach(l_existing, m_context);
			FileSystem.log(m_node, "MOVE", l_path, m_context);
			FileSystem.relink(m_node, l_dest, p_newName, m_context);
			m_name = m_node.getPath();
		}
	}

	/**
	 * Checks that an existing target may be replaced; returns the bytes its removal frees.
	 */
	private long replaceable(Node p_existing, boolean p_overwrite, String p_target) throws BridelinException
	{
		if (p_existing == null)
			return 0;
		if (!p_overwrite || p_existing.m_dir != m_node.m_dir || p_existing == m_node)
			throw new DuplicateEntryException(m_node.m_vs, p_target, m_context);
		FileSystemEntry l_existing = wrap(p_existing, m_context);
		if (!m_context.isEntryDeleteable(l_existing))
			throw new RecursiveDeleteException(p_target, new EntryDeleteException(m_node.m_vs, p_target, m_context), m_context);
		l_existing.checkUnlocked(true);
		return p_existing.size();
	}

	/**
	 * Copies the entry (a folder with the readable entries below it) to p_destDir/p_destName on
	 * p_vs. p_version -1 copies the current content, otherwise that version of a file.
	 */
	public void copyToLocal(int p_version, VirtualServer p_vs, String p_destDir, String p_destName, String p_creatorPrincipalID, boolean p_overwrite) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryReadable(this))
				throw new EntryReadException(m_node.m_vs, getName(), m_context);
			Node l_dest = FileSystem.lookup(p_vs, FileSystem.normalize(p_destDir));
			String l_target = (p_destDir == null ? "" : p_destDir) + "/" + p_destName;
			if (l_dest == null || !l_dest.m_dir)
				throw new NoSuchParentDirectoryException(p_vs, l_target, m_context);
			l_target = FileSystem.childPath(l_dest, p_destName == null ? "" : p_destName);
			if (!FileSystem.isValidName(p_destName))
				throw new InvalidEntryNameException(p_vs, l_target, m_context);
			if (l_dest == m_node || m_node.isAncestorOf(l_dest))
				throw new MoveCopyToSubdirectoryException(p_vs, l_target, m_context);
			if (!m_context.isEntryWriteable(wrap(l_dest, m_context)))
				throw new EntryWriteException(p_vs, l_target, m_context);
			if (l_dest.isLockedAgainst(principal(), false))
				throw new EntryLockedException(p_vs, l_target, m_context);
			Node l_existing = (Node) l_dest.m_children.get(p_destName);
			long l_freed = replaceable(l_existing, p_overwrite, l_target);
			Node l_copy = copyTree(m_node, p_version, p_vs, p_destName, p_creatorPrincipalID);
			FileSystem.checkQuota(l_dest, l_copy.size() - l_freed, null, m_context);
			if (l_existing != null)
				FileSystem.detach(l_existing, m_context);
			FileSystem.log(m_node, "COPY", l_target, m_context);
			attachTree(l_copy, l_dest);
		}
	}

	private Node copyTree(Node p_from, int p_version, VirtualServer p_vs, String p_name, String p_creator) throws BridelinException
	{
		Node l_copy = new Node(p_vs, p_from.m_dir, p_name, p_creator);
		for (Iterator i = p_from.m_props.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry l_prop = (Map.Entry) i.next();
			Object[] l_value = (Object[]) l_prop.getValue();
			l_copy.m_props.put(l_prop.getKey(), new Object[] { l_value[0], new String[] { ((String[]) l_value[1])[0] } });
		}
		if (p_from.m_dir)
		{
			for (Iterator i = p_from.m_children.values().iterator(); i.hasNext();)
			{
				Node l_child = (Node) i.next();
				if (m_context.isEntryReadable(wrap(l_child, m_context)))
					l_copy.m_children.put(l_child.m_name, copyTree(l_child, -1, p_vs, l_child.m_name, p_creator));
			}
			return l_copy;
		}
		Node.Version l_version = p_from.current();
		for (int i = 0; p_version != -1 && i < p_from.m_versions.size(); i++)
		{
			if (((Node.Version) p_from.m_versions.get(i)).m_id == p_version)
				l_version = (Node.Version) p_from.m_versions.get(i);
		}
		if (p_version != -1 && l_version.m_id != p_version)
			throw new StorageServerException("no version " + p_version + " of " + p_from.getPath(), m_context);
		l_copy.m_revisionable = p_from.m_revisionable;
		l_copy.m_logging = p_from.m_logging;
		l_copy.m_versions.add(new Node.Version(l_copy.m_nextVersion++, l_version.m_content, l_version.m_contentType, Node.now(), p_creator));
		return l_copy;
	}

	/**
	 * Links a copied tree under its new parent; each entry takes the rights its new parent passes on.
	 */
	private void attachTree(Node p_copy, Node p_parent)
	{
		Node[] l_children = p_copy.m_dir ? (Node[]) p_copy.m_children.values().toArray(new Node[0]) : new Node[0];
		if (p_copy.m_dir)
			p_copy.m_children.clear();
		FileSystem.attach(p_copy, p_parent, m_context);
		for (int i = 0; i < l_children.length; i++)
			attachTree(l_children[i], p_copy);
	}

	// ---- properties ----

	private static String key(PropertyDefinition p_def)
	{
		return p_def.getPropertyNamespaceName() + "\n" + p_def.getPropertyName();
	}

	private Property view(Object[] p_stored)
	{
		PropertyDefinition l_def = (PropertyDefinition) p_stored[0];
		if (l_def.getPropertyType() == 7)
			return new BooleanProperty(this, l_def, (String[]) p_stored[1]);
		return new Property(this, l_def, (String[]) p_stored[1]);
	}

	public Property getProperty(PropertyDefinition p_def, boolean p_lock) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			Object[] l_stored = p_def == null ? null : (Object[]) m_node.m_props.get(key(p_def));
			return l_stored == null ? null : view(l_stored);
		}
	}

	public Property[] getProperties(boolean p_lock) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			List l_props = new ArrayList();
			for (Iterator i = m_node.m_props.values().iterator(); i.hasNext();)
				l_props.add(view((Object[]) i.next()));
			return (Property[]) l_props.toArray(new Property[0]);
		}
	}

	public void addProperty(PropertyDefinition p_def, String p_value, boolean p_lock) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (p_def == null)
				throw new StorageServerException("no property definition", m_context);
			checkPropertyChange();
			final String l_key = key(p_def);
			if (m_node.m_props.get(l_key) != null)
				throw new DuplicatePropertyException(p_def.getPropertyNamespaceName(), p_def.getPropertyName(), m_context);
			String l_value = p_value == null ? "" : p_value;
			if (p_def.getPropertyType() == 7)
				l_value = String.valueOf(Boolean.valueOf(l_value.trim()));
			m_node.m_props.put(l_key, new Object[] { p_def, new String[] { l_value } });
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_props.remove(l_key);
				}
			});
		}
	}

	/**
	 * Internal (for Property.setPropertyValue): a property changes only with write rights and no other user's lock.
	 */
	public void checkPropertyChange() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWrite();
			checkUnlocked(false);
		}
	}

	public void addStringProperty(PropertyDefinition p_def, String p_value, boolean p_lock) throws BridelinException
	{
		addProperty(p_def, p_value, p_lock);
	}

	public void addBooleanProperty(PropertyDefinition p_def, Boolean p_value, boolean p_lock) throws BridelinException
	{
		addProperty(p_def, String.valueOf(p_value != null && p_value.booleanValue()), p_lock);
	}

	public void deleteProperty(Property p_property, boolean p_lock) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (p_property == null)
				return;
			checkPropertyChange();
			final String l_key = key(p_property.getPropertyDefinition());
			final Object l_stored = m_node.m_props.remove(l_key);
			if (l_stored != null)
			{
				FileSystem.undo(m_context, new Runnable()
				{
					public void run()
					{
						m_node.m_props.put(l_key, l_stored);
					}
				});
			}
		}
	}

	// ---- comments ----

	/**
	 * @return the new comment, or null when the context user may not comment (anonymous, or no read right)
	 */
	public Comment createComment(String p_authorPrincipalID, String p_text) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (FileSystem.isUnauthenticated(p_authorPrincipalID) || !m_context.isEntryReadable(this))
				return null;
			final Comment l_comment = new Comment(p_authorPrincipalID, p_text);
			m_node.m_comments.add(l_comment);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_comments.remove(l_comment);
				}
			});
			FileSystem.log(m_node, "COMMENT", null, m_context);
			return l_comment.view(this);
		}
	}

	public Comment[] getComments()
	{
		synchronized (FileSystem.LOCK)
		{
			Comment[] l_comments = new Comment[m_node.m_comments.size()];
			for (int i = 0; i < l_comments.length; i++)
				l_comments[i] = ((Comment) m_node.m_comments.get(i)).view(this);
			return l_comments;
		}
	}

	/**
	 * The author, the owner and whoever may write the entry may remove a comment.
	 */
	void deleteComment(String p_commentID, String p_author) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!p_author.equals(principal()) && !m_context.isEntryOwner(this))
				checkWrite();
			for (int i = 0; i < m_node.m_comments.size(); i++)
			{
				final Comment l_comment = (Comment) m_node.m_comments.get(i);
				if (l_comment.getID().equals(p_commentID))
				{
					final int l_index = i;
					m_node.m_comments.remove(i);
					FileSystem.undo(m_context, new Runnable()
					{
						public void run()
						{
							m_node.m_comments.add(Math.min(l_index, m_node.m_comments.size()), l_comment);
						}
					});
					return;
				}
			}
		}
	}

	public void deleteAllComments() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryOwner(this))
				checkWrite();
			final ArrayList l_old = m_node.m_comments;
			m_node.m_comments = new ArrayList();
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_comments = l_old;
				}
			});
		}
	}

	// ---- access control entries ----

	private AccessControlEntry aceView(String p_principalID, int[] p_rights)
	{
		if (m_node.m_dir)
			return new DirectoryAccessControlEntry(this, p_principalID, m_node.m_aces, p_rights);
		return new AccessControlEntry(this, p_principalID, m_node.m_aces, p_rights);
	}

	/**
	 * @return the principal's entry; one without rights is stored when there is none, so that it
	 *         is listed (and can be edited) from then on
	 */
	public AccessControlEntry getAccessControlEntry(final String p_principalID) throws BridelinException
	{
		synchronized (m_node.m_aces)
		{
			final int[] l_rights = (int[]) m_node.m_aces.get(p_principalID);
			if (l_rights != null)
				return aceView(p_principalID, l_rights);
			final int[] l_new = new int[1];
			m_node.m_aces.put(p_principalID, l_new);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (m_node.m_aces)
					{
						if (m_node.m_aces.get(p_principalID) == l_new)
							m_node.m_aces.remove(p_principalID);
					}
				}
			});
			return aceView(p_principalID, l_new);
		}
	}

	/**
	 * @return one entry per principal (a DirectoryAccessControlEntry[] for a folder)
	 */
	public AccessControlEntry[] getPrincipalAccessControlEntries() throws BridelinException
	{
		synchronized (m_node.m_aces)
		{
			List l_aces = new ArrayList();
			for (Iterator i = m_node.m_aces.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry l_ace = (Map.Entry) i.next();
				l_aces.add(aceView((String) l_ace.getKey(), (int[]) l_ace.getValue()));
			}
			AccessControlEntry[] l_result = m_node.m_dir ? new DirectoryAccessControlEntry[l_aces.size()] : new AccessControlEntry[l_aces.size()];
			return (AccessControlEntry[]) l_aces.toArray(l_result);
		}
	}

	/**
	 * Removes the principal's entry (a fixed one, like the owner entry of a home folder, stays).
	 */
	public void deleteAccessControlEntry(final String p_principalID) throws BridelinException
	{
		if (!m_context.isEntryPermissionable(this))
			throw new EntryPermissionException(m_node.m_vs, getName(), m_context);
		synchronized (m_node.m_aces)
		{
			final int[] l_rights = (int[]) m_node.m_aces.get(p_principalID);
			if (l_rights == null || (l_rights[0] & Node.FIXED) != 0)
				return;
			final LinkedHashMap l_before = new LinkedHashMap(m_node.m_aces);
			m_node.m_aces.remove(p_principalID);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (m_node.m_aces)
					{
						m_node.m_aces.clear();
						m_node.m_aces.putAll(l_before);
					}
				}
			});
		}
	}

	public boolean isUserPermissionable() throws BridelinException
	{
		return m_context.isEntryPermissionable(this);
	}

	// ---- subscriptions ----

	public Subscription[] getSubscriptions()
	{
		return getSubscriptions(null);
	}

	public Subscription[] getSubscriptions(String p_principalID)
	{
		synchronized (FileSystem.LOCK)
		{
			List l_subs = new ArrayList();
			for (Iterator i = m_node.m_subscriptions.iterator(); i.hasNext();)
			{
				Subscription l_sub = (Subscription) i.next();
				if (l_sub.isLive() && (p_principalID == null || p_principalID.equals(l_sub.getPrincipalID())))
					l_subs.add(l_sub.view(this));
			}
			return (Subscription[]) l_subs.toArray(new Subscription[0]);
		}
	}

	/**
	 * @param p_type 1 upload/move/delete, 2 comment, 3 copy/download
	 * @param p_expiration Subscription.DOES_NOT_EXPIRE or the end of the subscription
	 */
	public void createSubscription(String p_principalID, int p_type, int p_frequency, Timestamp p_expiration) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_context.isEntryReadable(this))
				throw new EntryReadException(m_node.m_vs, getName(), m_context);
			final Subscription l_sub = new Subscription(p_principalID, p_type, p_frequency, p_expiration);
			m_node.m_subscriptions.add(l_sub);
			FileSystem.undo(m_context, new Runnable()
			{
				public void run()
				{
					m_node.m_subscriptions.remove(l_sub);
				}
			});
		}
	}

	/**
	 * The subscriber and the entry's owner may remove a subscription.
	 */
	void deleteSubscription(int p_id, String p_principalID) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			if (!p_principalID.equals(principal()) && !m_context.isEntryOwner(this))
				throw new EntryWriteException(m_node.m_vs, getName(), m_context);
			for (int i = 0; i < m_node.m_subscriptions.size(); i++)
			{
				final Subscription l_sub = (Subscription) m_node.m_subscriptions.get(i);
				if (l_sub.getID() == p_id)
				{
					final int l_index = i;
					m_node.m_subscriptions.remove(i);
					FileSystem.undo(m_context, new Runnable()
					{
						public void run()
						{
							m_node.m_subscriptions.add(Math.min(l_index, m_node.m_subscriptions.size()), l_sub);
						}
					});
					return;
				}
			}
		}
	}
}
