// Small in-memory replacement of the file server's core: the store's entry point (one tree per virtual server, lookups, creation, trash, subscriptions).
package com.bridelin.storageServer.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.SecurityContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;

public class FileSystem
{
	// guards every read and change of the store
	static final Object LOCK = new Object();
	static final String SYSTEM_PRINCIPAL = "SYSTEM@PUBLIC";
	private static final String UNAUTHENTICATED = "NO_USER@PUBLIC";

	private static Map m_roots = new HashMap(); // virtual server name -> root Node

	private FileSystem()
	{
	}

	public static FileSystemEntry findEntry(VirtualServer p_vs, String p_path, boolean p_lock, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			return FileSystemEntry.wrap(lookup(p_vs, p_path), p_context);
		}
	}

	public static FileSystemEntry getEntry(VirtualServer p_vs, String p_path, boolean p_lock, Context p_context) throws BridelinException
	{
		return findEntry(p_vs, p_path, p_lock, p_context);
	}

	public static FileSystemEntry getEntryFromID(String p_nameID, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			Node l_node;
			synchronized (Node.m_byNameID)
			{
				l_node = (Node) Node.m_byNameID.get(p_nameID);
			}
			return l_node != null && l_node.isAttached() ? FileSystemEntry.wrap(l_node, p_context) : null;
		}
	}

	public static FileSystemDirectory createDirectory(CreateDirectoryData p_data, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			Node l_parent = checkNewChild(p_data.m_vs, p_data.m_parentPath, p_data.m_name, p_context);
			if (l_parent.m_children.get(p_data.m_name) != null)
				throw new DuplicateEntryException(p_data.m_vs, childPath(l_parent, p_data.m_name), p_context);
			Node l_node = new Node(l_parent.m_vs, true, p_data.m_name, p_data.m_creator);
			attach(l_node, l_parent, p_context);
			return (FileSystemDirectory) FileSystemEntry.wrap(l_node, p_context);
		}
	}

	public static FileSystemFile createFile(CreateFileData p_data, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			Node l_parent = checkNewChild(p_data.m_vs, p_data.m_parentPath, p_data.m_name, p_context);
			Node l_existing = (Node) l_parent.m_children.get(p_data.m_name);
			String l_path = childPath(l_parent, p_data.m_name);
			if (l_existing != null && (l_existing.m_dir || !p_data.m_overwrite))
				throw new DuplicateEntryException(p_data.m_vs, l_path, p_context);
			if (l_existing != null)
			{
				FileSystemEntry l_handle = FileSystemEntry.wrap(l_existing, p_context);
				if (!p_context.isEntryWriteable(l_handle))
					throw new EntryWriteException(p_data.m_vs, l_path, p_context);
				if (l_existing.isLockedAgainst(principalOf(p_context), false))
					throw new EntryLockedException(p_data.m_vs, l_path, p_context);
			}
			byte[] l_content = readAll(p_data.m_content, p_context);
			checkQuota(l_parent, l_content.length - (l_existing == null ? 0 : l_existing.size()), null, p_context);
			if (p_data.m_countBandwidth)
				countBandwidth(l_parent, l_content.length, true, p_context);
			Node l_file = l_existing;
			if (l_file == null)
			{
				l_file = new Node(l_parent.m_vs, false, p_data.m_name, p_data.m_creator);
				l_file.m_revisionable = "true".equals(getDefault(l_parent, PropertyInfos.DEFAULT_VERSIONING.getPropertyName(), PropertyInfos.DEFAULT_VERSIONING.getDefaultValue()));
				l_file.m_logging = "true".equals(getDefault(l_parent, PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName(), PropertyInfos.DEFAULT_ACCESS_LOGGING.getDefaultValue()));
				attach(l_file, l_parent, p_context);
			}
			writeContent(l_file, l_content, p_data.m_contentType, p_data.m_creator, p_context);
			return (FileSystemFile) FileSystemEntry.wrap(l_file, p_context);
		}
	}

	public static FileSystemTopLevelDirectory createTopLevelDirectory(CreateTopLevelDirectoryData p_data, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			String l_path = normalize(p_data.m_path);
			Node l_parent = lookup(p_data.m_vs, FileSystemUtil.getParentFullName(l_path));
			String l_name = FileSystemUtil.getBaseName(l_path);
			if (l_parent == null || !l_parent.m_dir)
				throw new NoSuchParentDirectoryException(p_data.m_vs, l_path, p_context);
			if (!isValidName(l_name))
				throw new InvalidEntryNameException(p_data.m_vs, l_path, p_context);
			if (l_parent.m_children.get(l_name) != null)
				throw new DuplicateEntryException(p_data.m_vs, l_path, p_context);
			Node l_node = new Node(l_parent.m_vs, true, l_name, p_data.m_owner);
			l_node.m_topLevel = true;
			l_node.m_quota = p_data.m_quota < 0 ? -1 : p_data.m_quota;
			l_node.m_bandwidthQuota = p_data.m_bandwidthQuota < 0 ? -1 : p_data.m_bandwidthQuota;
			l_node.m_documentStore = p_data.m_documentStore;
			attach(l_node, l_parent, p_context);
			l_node.m_aces.put("OWNER@PUBLIC", new int[] { Node.ALL_RIGHTS });
			return (FileSystemTopLevelDirectory) FileSystemEntry.wrap(l_node, p_context);
		}
	}

	/**
	 * Deletes the contents of the home folder's trash can for good; the trash can itself stays.
	 */
	public static void emptyTrashcan(FileSystemDirectory p_home) throws BridelinException
	{
		synchronized (LOCK)
		{
			Context l_context = p_home.getContext();
			Node l_trash = lookup(p_home.getVirtualServer(), p_home.getTrashcanPath());
			if (l_trash == null || !l_trash.m_dir)
				return;
			String l_principal = principalOf(l_context);
			Node[] l_children = (Node[]) l_trash.m_children.values().toArray(new Node[0]);
			for (int i = 0; i < l_children.length; i++)
			{
				if (!l_context.isEntryDeleteable(FileSystemEntry.wrap(l_children[i], l_context)))
					continue;
				if (l_children[i].isLockedAgainst(l_principal, true))
					throw new EntryLockedException(l_trash.m_vs, l_children[i].getPath(), l_context);
				detach(l_children[i], l_context);
			}
		}
	}

	public static Subscription[] getSubscriptions(String p_principalID, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			List l_result = new ArrayList();
			for (Iterator i = m_roots.values().iterator(); i.hasNext();)
				collectSubscriptions((Node) i.next(), p_principalID, p_context, l_result);
			return (Subscription[]) l_result.toArray(new Subscription[0]);
		}
	}

	/**
	 * Internal (for PrincipalManager.deletePrivateGroup): drops every access control entry that names the principal.
	 */
	public static void dropAccessControlEntries(String p_principalID)
	{
		synchronized (LOCK)
		{
			for (Iterator i = m_roots.values().iterator(); i.hasNext();)
				dropAccessControlEntries((Node) i.next(), p_principalID);
		}
	}

	/**
	 * Internal (for Context.verifyBandwidth): whether the top-level folder of the path still has bandwidth left.
	 */
	public static boolean isBandwidthAvailable(VirtualServer p_vs, String p_path)
	{
		synchronized (LOCK)
		{
			Node l_node = lookup(p_vs, FileSystemUtil.getTopLevelDirectory(p_path == null ? "/" : p_path));
			return l_node == null || l_node.m_bandwidthQuota < 0 || l_node.m_bandwidthUsed < l_node.m_bandwidthQuota;
		}
	}

	/**
	 * Internal (for AdminUtil.shutdownServer): drops every stored entry.
	 */
	public static void shutdown()
	{
		synchronized (LOCK)
		{
			m_roots.clear();
			synchronized (Node.m_byNameID)
			{
				Node.m_byNameID.clear();
			}
		}
	}

	// ---- internal helpers of the store ----

	static boolean isRoot(Node p_node)
	{
		return m_roots.get(p_node.m_vs.getName()) == p_node;
	}

	static Node root(VirtualServer p_vs)
	{
		Node l_root = (Node) m_roots.get(p_vs.getName());
		if (l_root == null)
		{
			l_root = new Node(p_vs, true, null, SYSTEM_PRINCIPAL);
			// signed-in users see the list of top-level folders; nothing is inherited from the root
			l_root.m_aces.put("AUTHENTICATED@PUBLIC", new int[] { Node.READ });
			m_roots.put(p_vs.getName(), l_root);
		}
		return l_root;
	}

	/**
	 * "" and "/" mean the root; doubled and trailing slashes are ignored; null gives null.
	 */
	static String normalize(String p_path)
	{
		if (p_path == null)
			return null;
		String[] l_parts = FileSystemUtil.parseName(p_path);
		if (l_parts.length == 0)
			return "/";
		StringBuffer l_path = new StringBuffer();
		for (int i = 0; i < l_parts.length; i++)
			l_path.append('/').append(l_parts[i]);
		return l_path.toString();
	}

	static Node lookup(VirtualServer p_vs, String p_path)
	{
		if (p_vs == null || p_path == null)
			return null;
		Node l_node = root(p_vs);
		String[] l_parts = FileSystemUtil.parseName(p_path);
		for (int i = 0; i < l_parts.length && l_node != null; i++)
			l_node = l_node.m_dir ? (Node) l_node.m_children.get(l_parts[i]) : null;
		return l_node;
	}

	static String childPath(Node p_parent, String p_name)
	{
		String l_parent = p_parent.getPath();
		return (l_parent.equals("/") ? "" : l_parent) + "/" + p_name;
	}

	static boolean isValidName(String p_name)
	{
		if (p_name == null || p_name.length() == 0 || p_name.length() > 255 || p_name.equals(".") || p_name.equals(".."))
			return false;
		for (int i = 0; i < p_name.length(); i++)
		{
			char l_c = p_name.charAt(i);
			if (l_c < 0x20 || "/\\:*?\"<>|".indexOf(l_c) >= 0)
				return false;
		}
		return true;
	}

	static String principalOf(Context p_context) throws BridelinException
	{
		UserBase l_user = p_context == null ? null : p_context.getContextUser();
		return l_user == null ? UNAUTHENTICATED : l_user.getPrincipalID();
	}

	static boolean isUnauthenticated(String p_principalID)
	{
		return UNAUTHENTICATED.equals(p_principalID);
	}

	static boolean isAdmin(Context p_context) throws BridelinException
	{
		return p_context.getContextFileSystemSecurityManager() instanceof FileSystemAdminSecurityManager;
	}

	/**
	 * Records the inverse of a change so that rolling the context back undoes it.
	 */
	static void undo(Context p_context, final Runnable p_undo)
	{
		if (p_context instanceof SecurityContext)
		{
			((SecurityContext) p_context).addUndo(new Runnable()
			{
				public void run()
				{
					synchronized (LOCK)
					{
						p_undo.run();
					}
				}
			});
		}
	}

	/**
	 * The parent folder for a new child, after the name, write and lock checks.
	 */
	private static Node checkNewChild(VirtualServer p_vs, String p_parentPath, String p_name, Context p_context) throws BridelinException
	{
		Node l_parent = lookup(p_vs, normalize(p_parentPath));
		if (l_parent == null || !l_parent.m_dir)
			throw new NoSuchParentDirectoryException(p_vs, p_parentPath, p_context);
		String l_path = childPath(l_parent, p_name == null ? "" : p_name);
		if (!isValidName(p_name))
			throw new InvalidEntryNameException(p_vs, l_path, p_context);
		if (l_parent.m_children.get(p_name) == null)
		{
			if (!p_context.isEntryWriteable(FileSystemEntry.wrap(l_parent, p_context)))
				throw new EntryWriteException(p_vs, l_path, p_context);
			if (l_parent.isLockedAgainst(principalOf(p_context), false))
				throw new EntryLockedException(p_vs, l_path, p_context);
		}
		return l_parent;
	}

	/**
	 * Links the node under the parent; a new node takes the rights its new parent passes on to children.
	 */
	static void attach(final Node p_node, final Node p_parent, Context p_context)
	{
		if (p_node.m_parent == null && p_node.m_aces.isEmpty())
			inheritAces(p_node, p_parent);
		final Node l_oldParent = p_node.m_parent;
		final String l_oldName = p_node.m_name;
		p_node.m_parent = p_parent;
		p_parent.m_children.put(p_node.m_name, p_node);
		undo(p_context, new Runnable()
		{
			public void run()
			{
				if (p_parent.m_children.get(p_node.m_name) == p_node)
					p_parent.m_children.remove(p_node.m_name);
				p_node.m_parent = l_oldParent;
				p_node.m_name = l_oldName;
			}
		});
	}

	/**
	 * Unlinks the node from its parent (a permanent delete, or the first half of a move).
	 */
	static void detach(final Node p_node, Context p_context)
	{
		final Node l_parent = p_node.m_parent;
		final String l_name = p_node.m_name;
		l_parent.m_children.remove(l_name);
		undo(p_context, new Runnable()
		{
			public void run()
			{
				p_node.m_parent = l_parent;
				p_node.m_name = l_name;
				l_parent.m_children.put(l_name, p_node);
			}
		});
	}

	/**
	 * Moves the node under a new parent and name.
	 */
	static void relink(Node p_node, Node p_newParent, String p_newName, Context p_context)
	{
		detach(p_node, p_context);
		p_node.m_name = p_newName;
		attach(p_node, p_newParent, p_context);
	}

	static void inheritAces(Node p_child, Node p_parent)
	{
		synchronized (p_parent.m_aces)
		{
			for (Iterator i = p_parent.m_aces.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry l_ace = (Map.Entry) i.next();
				int l_rights = Node.inherited(((int[]) l_ace.getValue())[0], p_child.m_dir);
				if (l_rights != 0)
					p_child.m_aces.put(l_ace.getKey(), new int[] { l_rights });
			}
		}
	}

	/**
	 * Throws QuotaExceededException if adding p_delta bytes under p_dir goes over the quota of p_dir or
	 * of an ancestor (ancestors of p_from, whose size does not change, are skipped).
	 */
	static void checkQuota(Node p_dir, long p_delta, Node p_from, Context p_context) throws QuotaExceededException
	{
		if (p_delta <= 0)
			return;
		for (Node l_node = p_dir; l_node != null; l_node = l_node.m_parent)
		{
			if (p_from != null && (l_node == p_from || l_node.isAncestorOf(p_from)))
				continue;
			if (l_node.m_quota >= 0 && l_node.size() + p_delta > l_node.m_quota)
				throw new QuotaExceededException(l_node.m_vs, l_node.getPath(), p_context);
		}
	}

	/**
	 * Counts transferred bytes against the top-level folder's bandwidth quota; with p_enforce an
	 * overrun is refused.
	 */
	static void countBandwidth(Node p_node, long p_bytes, boolean p_enforce, Context p_context) throws BandwidthExceededException
	{
		Node l_top = p_node.getTopLevel();
		if (p_enforce && l_top.m_bandwidthQuota >= 0 && l_top.m_bandwidthUsed + p_bytes > l_top.m_bandwidthQuota)
			throw new BandwidthExceededException(l_top.getPath(), p_context);
		l_top.m_bandwidthUsed += p_bytes;
	}

	private static byte[] readAll(InputStream p_in, Context p_context) throws StorageServerIOException
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		if (p_in == null)
			return l_out.toByteArray();
		try
		{
			byte[] l_buffer = new byte[8192];
			int l_read;
			while ((l_read = p_in.read(l_buffer)) != -1)
				l_out.write(l_buffer, 0, l_read);
		}
		catch (IOException l_ioe)
		{
			throw new StorageServerIOException("reading the content failed", l_ioe, p_context);
		}
		return l_out.toByteArray();
	}

	/**
	 * The value of a folder's default property (see PropertyInfos), or the built-in default.
	 */
	static String getDefault(Node p_dir, String p_name, String p_default)
	{
		Object[] l_prop = (Object[]) p_dir.m_props.get(PropertyInfos.DEFAULT_VERSIONING.getPropertyNamespaceName() + "\n" + p_name);
		return l_prop == null ? p_default : ((String[]) l_prop[1])[0];
	}

	/**
	 * Saves the version state of a file so that a rollback restores it.
	 */
	static void saveFileState(final Node p_file, Context p_context)
	{
		final ArrayList l_versions = new ArrayList(p_file.m_versions);
		final int l_nextVersion = p_file.m_nextVersion;
		final boolean l_checkedOut = p_file.m_checkedOut;
		final Node.Version l_base = p_file.m_checkoutBase;
		final java.sql.Timestamp l_updated = p_file.m_lastUpdated;
		final String l_updatedBy = p_file.m_lastUpdatedBy;
		undo(p_context, new Runnable()
		{
			public void run()
			{
				p_file.m_versions = l_versions;
				p_file.m_nextVersion = l_nextVersion;
				p_file.m_checkedOut = l_checkedOut;
				p_file.m_checkoutBase = l_base;
				p_file.m_lastUpdated = l_updated;
				p_file.m_lastUpdatedBy = l_updatedBy;
			}
		});
	}

	/**
	 * Stores new content: a new version when versioning is on, otherwise (and while checked out) it
	 * replaces the current version.
	 */
	static void writeContent(Node p_file, byte[] p_content, String p_contentType, String p_by, Context p_context) throws BridelinException
	{
		saveFileState(p_file, p_context);
		Node.Version l_current = p_file.current();
		String l_type = p_contentType != null ? p_contentType : (l_current != null ? l_current.m_contentType : "application/octet-stream");
		if (l_current == null || (p_file.m_revisionable && !p_file.m_checkedOut))
			p_file.m_versions.add(new Node.Version(p_file.m_nextVersion++, p_content, l_type, Node.now(), p_by));
		else
			p_file.m_versions.set(p_file.m_versions.size() - 1, new Node.Version(l_current.m_id, p_content, l_type, Node.now(), p_by));
		p_file.m_lastUpdated = Node.now();
		p_file.m_lastUpdatedBy = p_by;
		log(p_file, "WRITE", null, p_context);
	}

	/**
	 * Adds an access-log record when the file's logging is on.
	 */
	static void log(final Node p_node, String p_action, String p_extra, Context p_context) throws BridelinException
	{
		if (p_node.m_dir || !p_node.m_logging)
			return;
		String l_ip = null;
		if (p_context instanceof SecurityContext)
		{
			Properties l_props = ((SecurityContext) p_context).getProperties();
			l_ip = l_props == null ? null : l_props.getProperty("Bridelin.Logger.IPAddress");
		}
		Node.Version l_current = p_node.current();
		final LogEntry l_entry = new LogEntry(principalOf(p_context), p_action, Node.now(), l_ip, p_extra, l_current == null ? -1 : l_current.m_id);
		p_node.m_log.add(l_entry);
		undo(p_context, new Runnable()
		{
			public void run()
			{
				p_node.m_log.remove(l_entry);
			}
		});
	}

	private static void dropAccessControlEntries(Node p_node, String p_principalID)
	{
		synchronized (p_node.m_aces)
		{
			p_node.m_aces.remove(p_principalID);
		}
		if (p_node.m_dir)
		{
			for (Iterator i = p_node.m_children.values().iterator(); i.hasNext();)
				dropAccessControlEntries((Node) i.next(), p_principalID);
		}
	}

	private static void collectSubscriptions(Node p_node, String p_principalID, Context p_context, List p_result)
	{
		FileSystemEntry l_handle = null;
		for (Iterator i = p_node.m_subscriptions.iterator(); i.hasNext();)
		{
			Subscription l_sub = (Subscription) i.next();
			if (l_sub.isLive() && l_sub.getPrincipalID().equals(p_principalID))
			{
				if (l_handle == null)
					l_handle = FileSystemEntry.wrap(p_node, p_context);
				p_result.add(l_sub.view(l_handle));
			}
		}
		if (p_node.m_dir)
		{
			for (Iterator i = p_node.m_children.values().iterator(); i.hasNext();)
				collectSubscriptions((Node) i.next(), p_principalID, p_context, p_result);
		}
	}
}
