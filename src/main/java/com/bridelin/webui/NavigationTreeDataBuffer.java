/*
 * Builds and keeps the model behind the navigation tree: it authenticates the applet's init
 * parameters, then assembles one tree holding the readable root directory, the home directory, a
 * bookmarks folder, a searches folder, utility links and help. The tree-model queries just pass
 * through to NavigationTreeNode objects. The mutators first change what is stored (a
 * space-separated token list in a home-directory property, search properties on the home
 * directory, file-system entries), then change the in-memory nodes and fire insert, delete or
 * update events so views stay in step. initialize must run first, because it sets the context and
 * virtual server that the mutators read.
 */
package com.bridelin.webui;

import com.asperon.approject.application.AbstractApplication;
import com.asperon.approject.application.AbstractTreeDataBuffer;
import com.asperon.approject.application.ApplicationContext;
import com.asperon.approject.application.LabelledIconValue;
import com.asperon.util.NamedObject;
import com.bridelin.common.api.Hex;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Top-level element for the model of the Printing Suite's navigation tree. <p>
 *
 * The Printing Suite's navigation tree shows the following items:
 * <ul>
 * <li> Root directory (i.e., <code>'/'</code>) if it is readable </li>
 * <li> Home directory, if it is on the local virtual server </li>
 * <li> The "My Bookmarks" items: <ul>
 *		<li> Existing bookmarks </li>
 *		</ul> </li>
 * <li> The "My Searches" items (not for private group users): <ul>
 *		<li> "New Search" item </li>
 *		<li> Saved searches </li>
 *		</ul> </li>
 * <li> The utility items (not for private group users): <ul>
 *		<li> "Preferences" </li>
 *		<li> "Contacts and Groups" </li>
 *		<li> "Subscriptions" (if the Subscriptions feature is enabled) </li>
 *		<li> "Empty Trash" </li>
 *		</ul> </li>
 * <li> "Help" </li>
 * </ul>
 * Each of these "items" is one of the following types:
 * <ul>
 * <li> NavigationTreeDirectory and its subinterfaces, indicating a
 *			directory in the Bridelin folder tree, on the local virtual server </li>
 * <li> NavigationTreeBookmark, indicating a bookmark </li>
 * <li> NavigationTreeSearch, indicating a Search item </li>
 * <li> Other NavigationTreeNode objects </li>
 * </ul>
 *
 * <p>
 * The usual life cycle for this class is:
 * </p>
 * <pre>
 * new NavigationTreeDataBuffer(name)
 * initialize(NavigationTree)
 * [...use it...]
 * dispose()
 * </pre>
 */
public class NavigationTreeDataBuffer extends AbstractTreeDataBuffer {


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Private instance vars /////////////////////////////////////////////////////////////////////
	//

	private NavigationTreeRoot				m_root;

	/**
	 * Both folders are built in buildNavigationTree. m_searches stays null for private group
	 * users, so refreshSearches does nothing for them; otherwise its child 0 is the new-search
	 * item.
	 */
	private NavigationTreeFolder			m_bookmarks;
	private NavigationTreeFolder			m_searches;
	
	/**
	 * m_homeDirectory stays null unless the home directory is on this virtual server and has a
	 * non-empty name. m_rootDirectory stays null unless '/' exists and is readable, so callers
	 * check both before use.
	 */
	private NavigationTreeRootDirectory		m_homeDirectory;
	private NavigationTreeRootDirectory		m_rootDirectory;

	/**
	 * This field is static, so all instances share it; it holds the user from the most recent
	 * successful init.
	 */
	private static UserBase					m_user;
	/**
	 * The context is created in init for the authenticated user and is committed after each unit
	 * of work.
	 */
	private Context							m_context;
	private VirtualServer					m_virtualServer;

	/**
	 * This is true except while setWorkingDirectory is moving the current node, so code that reads
	 * getReloadRightFrame during that move sees false.
	 */
	private boolean							m_reloadRightFrame		= true;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Private Constants /////////////////////////////////////////////////////////////////////////
	//

	private static final String			PRINCIPAL_ID_PARAM			= "appletParameter0";
	/**
	 * Together with the principal parameter, these name the init parameters that init reads: the
	 * virtual server's name and the authorization code, which is compared with the authenticator's
	 * code.
	 */
	private static final String			VIRTUAL_SERVER_PARAM		= "appletParameter1";
	private static final String			AUTHORIZATION_CODE_PARAM	= "appletParameter2";

	/**
	 * The same path serves as the readability test in isRootViewable and as the root directory
	 * node's path.
	 */
	private static final String			ROOT_DIRECTORY_NAME			= "/";

	/**
	 * This is the title of the top node, passed to NavigationTreeRoot.
	 */
	private static final String			ROOT_TITLE					= "Desktop";

	/**
	 * The icon keys below are set as nodes' custom icons, and getNodeValue passes them on inside
	 * LabelledIconValue.
	 */
	private static final String			HOME_ICON					= "homeIcon";

	private static final String			HELP_ICON					= "helpIcon";
	private static final String			PREFERENCES_ICON			= "prefsIcon";
	private static final String			SUBSCRIPTIONS_ICON			= "subscriptionsIcon";
	private static final String			CONTACTS_ICON				= "contactsIcon";
	private static final String			EMPTY_TRASH_ICON			= "emptyTrashIcon";
	
	private static final String			NEW_SEARCH_ICON				= "newSearchIcon";
	
	private static final String			BOOKMARKS_ICON				= "bookmarksIcon";
	private static final String			SEARCHES_ICON				= "searchesIcon";
	private static final String			UTILITIES_ICON				= "utilitiesIcon";
	
	/**
	 * A saved search is a home-directory property named this prefix plus the principal ID (raw, or
	 * passed through transformToLegalElementChars) plus the search name.
	 */
	private static final String			BOOKMARKED_SEARCHES_NAME_PREFIX		= "xy_search_";

	//
	// End private constants
	////////////////////////////////////////////////////////////////////////////////////////////////


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods ////////////////////////////////////////////////////////////////////////////
	//

	public NavigationTreeDataBuffer(String name) {
		// Only the name is set here; the tree stays empty and getRoot returns null until
		// initialize runs.
		setName(name);
	}

	/**
	 * init must come first, since buildNavigationTree reads the context and virtual server it
	 * stores. If init throws, no tree is built.
	 */
	public void initialize(NavigationTree ntapp) throws Exception {
		init(ntapp.getApplicationContext());
		buildNavigationTree(ntapp);
	}

	public void dispose() {
	}


	//
	// Data model access /////////////////////////////////////////////////////////////////////////
	//

	public Object getRoot() {
		// Returns null before initialize has built the tree.
		return getNavigationTreeRoot();
	}
	
	/**
	 * This and the following model queries accept any Object. Anything that is not a
	 * NavigationTreeNode counts as a childless leaf with no parent.
	 */
	public Object getParent(Object node) {
		if (node instanceof NavigationTreeNode) {
			return ((NavigationTreeNode)node).getParent();
		}
		else {
			return null;
		}
	}

	/**
	 * Non-node values report true, so a view never tries to expand them.
	 */
	public boolean isLeaf(Object node) {
		if (node instanceof NavigationTreeNode) {
			return ((NavigationTreeNode)node).isLeaf();
		}
		else {
			return true;
		}
	}
	
	public boolean hasChildren(Object node) {
		boolean hasChildren = false;
		
		if (node instanceof NavigationTreeNode) {
			hasChildren = ((NavigationTreeNode)node).hasChildren();
		}
		
		return hasChildren;
	}
	
	public int getChildCount(Object node) {
		int count = 0;
		
		if (node instanceof NavigationTreeNode) {
			count = ((NavigationTreeNode)node).getChildCount();
		}
		
		return count;
	}
	
	public Object getChild(Object parentNode, int index) {
		if (parentNode instanceof NavigationTreeNode) {
			return ((NavigationTreeNode)parentNode).getChild(index);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns -1 unless both arguments are nodes; otherwise the parent decides, which can also be
	 * -1.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		if ((parent instanceof NavigationTreeNode) && (child instanceof NavigationTreeNode)) {
			return ((NavigationTreeNode)parent).getIndexOfChild((NavigationTreeNode)child);
		}
		else {
			return -1;
		}
	}

	/**
	 * Each call builds a fresh LabelledIconValue from the node's current title and custom icon, so
	 * renamed nodes show their new title.
	 */
	public Object getNodeValue(Object node) {
		if (node instanceof NavigationTreeNode) {
			NavigationTreeNode n = (NavigationTreeNode) node;
			
			return new LabelledIconValue(n.getTitle(), n.getCustomIcon());
		}
		else {
			return null;
		}
	}
	
	
	//
	// Data model mutators ///////////////////////////////////////////////////////////////////////
	//

	void addBookmark(NavigationTreeDirectory dir) throws Exception {
		// The bookmark is stored in the property first, and the node is added only when a token
		// comes back. The new node goes at the end of the bookmarks folder.
		String path = dir.getPath();
		
		String token = addBookmark(getContext(), path);
		
		if (token != null) {
			String url = Navigation.getBookmarkPath(path);
			NavigationTreeFolder bookmarks = getBookmarks();
			
			// The index is read before the add so the insert event names the new node's slot. For
			// example, with 3 bookmarks the event reports index 3, count 1.
			int index = bookmarks.getChildCount();
			
			bookmarks.add(new NavigationTreeBookmark(token, path, url));
			
			fireNodesInserted(bookmarks, index, 1);
		}
	}
	
	/**
	 * A null bookmark is ignored. The node is removed only when its token was found and cut from
	 * the stored property.
	 */
	void deleteBookmark(NavigationTreeBookmark bookmark) throws Exception {
		if (bookmark != null) {
			if (deleteBookmark(getContext(), bookmark)) {
				deleteFromParent(bookmark);
			}
		}
	}
	
	/**
	 * A null search is ignored. The node is removed only when a matching property was deleted from
	 * the home directory.
	 */
	void deleteSearch(NavigationTreeSearch search) throws Exception {
		if (search != null) {
			if (deleteSearch(getContext(), search.getSearchName())) {
				deleteFromParent(search);
			}
		}
	}
	
	/**
	 * The trashcan is checked before and after the delete, to decide which cached directory to
	 * refresh afterwards: the trashcan itself if it already existed, or its parent if the delete
	 * made it appear.
	 */
	void deleteDirectory(NavigationTreeDirectory dir) throws Exception {
		boolean deleted = false;
		Context ctx = getContext();
		String path = dir.getPath();
		VirtualServer vs = getVirtualServer();
		boolean trashcanExists = false;
		boolean trashcanCreated = false;
		
		// The trashcan path comes from the deleted directory's parent. It is null when that parent
		// is not a directory.
		String trashcanPath = getTrashcanPath(path, vs, ctx);
		
		FileSystemEntry trashcan = FileSystem.findEntry(vs, trashcanPath, false, ctx);
		// Existence is recorded before the delete, so a trashcan found afterwards can be told
		// apart as newly created.
		trashcanExists = (trashcan != null);
		
		FileSystemEntry fsd = FileSystem.findEntry(vs, path, true, ctx);
		// If no entry is found, nothing is deleted and the tree is left alone, but the context is
		// still committed below.
		if (fsd != null) {
			fsd.delete();
			deleted = true;
			
			if (!trashcanExists) {
				// The path was null before the delete, so it is worked out again now that the
				// delete may have made the parent yield one.
				if (trashcanPath == null) {
					trashcanPath = getTrashcanPath(path, vs, ctx);
				}
				
				trashcan = FileSystem.findEntry(vs, trashcanPath, false, ctx);
				if (trashcan != null) {
					trashcanCreated = true;
				}
				
			}
		}
		
		// The commit happens whether or not anything was deleted, and before any tree update.
		ctx.commitContext();
		
		if (deleted) {
			deleteFromParent(dir);
			
			// A new trashcan shows up as a child of its parent, so the parent is refreshed; an
			// existing one gains an entry, so the trashcan itself is refreshed. If neither holds,
			// no refresh happens.
			if ((trashcanPath != null) && (trashcanPath.length() > 0)) {
				if (trashcanCreated) {
					updateDirectory(getParentPath(trashcanPath));
				}
				else
				if (trashcanExists) {
					updateDirectory(trashcanPath);
				}
			}
		}
	}

	/**
	 * The path is looked up in the root-directory and home-directory subtrees, starting with the
	 * one that holds the current node. For example, if the current node is under '/', root is
	 * searched before home; in every other case, including no current node, home is searched
	 * first.
	 */
	void setWorkingDirectory(String path) throws BridelinException {
		NavigationTreeDirectory dir = null;
		
		if (path != null) {
			NavigationTreeRootDirectory home = getHomeDirectory();
			NavigationTreeRootDirectory rootDir = getRootDirectory();
			
			// Find out if the given path corresponds to the home dir or some
			// other directory, in which case we have to look in the root dir.
			// Try the most likely case first.
			//
			NavigationTreeRootDirectory rd =
					findRootDirectory(getCurrentNode());
			
			if ((rd != null) && (rd == rootDir)) {
				dir = rootDir.findChild(path);
				if ((dir == null) && (home != null)) {
					dir = home.findChild(path);
				}
			}
			else {
				if (home != null) {
					dir = home.findChild(path);
				}
				if ((dir == null) && (rootDir != null)) {
					dir = rootDir.findChild(path);
				}
			}
		}
		
		// A null or unknown path leaves the current node unchanged. Otherwise the node moves with
		// the reload flag cleared, and the flag is set back to true afterwards.
		if (dir != null) {
			setReloadRightFrame(false);
			setCurrentNode(dir);
			setReloadRightFrame(true);
		}
	}

	boolean getReloadRightFrame() {
		return m_reloadRightFrame;
	}


	//
	// Non-API /////////////////////////////////////////////////////////////////////////////
	//

	void updateDirectory(String path) throws Exception {
		if (path != null) {
			NavigationTreeRootDirectory rootDir = getRootDirectory();
			NavigationTreeRootDirectory home = getHomeDirectory();
			
			// Only one of the following two statements should do anything (assuming that only
			// one of these dirs contains the given path, if any of them do at all)
			//	
			if (home != null) {
				refreshDirectory(home.findCachedDirectory(path));
			}
			if (rootDir != null) {
				refreshDirectory(rootDir.findCachedDirectory(path));
			}
		}
	}
	
	
	/**
	 * The folder is emptied and refilled from the stored property, then the old and new counts
	 * decide the events. For example, going from 4 to 2 bookmarks updates indices 0 to 1 and
	 * deletes 2 nodes from index 2.
	 */
	void refreshBookmarks() throws Exception {
		NavigationTreeFolder bookmarks = getBookmarks();
		if (bookmarks != null) {
			Context ctx = getContext();
			int oldCount = bookmarks.removeAll();
			readBookmarks(bookmarks, ctx, getVirtualServer());
			int newCount = bookmarks.getChildCount();
			ctx.commitContext();
			fireChildrenChangedEvents(bookmarks, oldCount, newCount);
		}
	}
	
	void refreshSearches() throws Exception {
		NavigationTreeFolder searches = getSearches();
		if (searches != null) {
			Context ctx = getContext();
			
			// Child 0 is the new-search item added first in buildNavigationTree. It is kept and
			// put back ahead of the re-read saved searches, so both counts include it.
			NavigationTreeNode searchForFiles = null;
			if (searches.getChildCount() > 0) {
				searchForFiles = searches.getChild(0);
			}
			
			int oldCount = searches.removeAll();
			
			if (searchForFiles != null) {
				searches.add(searchForFiles);
			}
			
			readUserSearches(searches, ctx);
			int newCount = searches.getChildCount();
			ctx.commitContext();
			fireChildrenChangedEvents(searches, oldCount, newCount);
		}
	}

	/**
	 * The field is static, so this returns the user from the last successful init of any instance,
	 * or null if none has happened.
	 */
	protected static UserBase getUser() {
		return m_user;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Private methods and classes ///////////////////////////////////////////////////////////////
	//

	// Synchronize changes to root instance var
	//

	private void setNavigationTreeRoot(NavigationTreeRoot root) {
		// The swap is done under the lock on this, but the event is fired outside the lock. The
		// event fires only when the root object actually changes.
		NavigationTreeRoot oldRoot = null;
		synchronized (this) {
			oldRoot = m_root;
			m_root = root;
		}
		
		if (root != oldRoot) {
			fireStructureChanged(root);
		}
	}
	
	/**
	 * The current node moves to the parent before the removal, so it never points at a detached
	 * node. The index is taken before the removal so the delete event can report it. A node
	 * without a parent, or one not found in it, is left as is.
	 */
	private void deleteFromParent(NavigationTreeNode node) {
		NavigationTreeBranch parent = node.getParent();
		
		if (parent != null) {
			int index = parent.getIndexOfChild(node);
			if (index >= 0) {
				setCurrentNode(parent);
				parent.remove(node);
				fireNodesDeleted(parent, index, 1);
			}
		}
	}
	
	/**
	 * FileSystemUtil is called only for a non-null path; a null path gives null.
	 */
	private String getParentPath(String path) {
		String parentPath = null;
		
		if (path != null) {
			parentPath = FileSystemUtil.getParentFullName(path);
		}
		
		return parentPath;
	}
	
	/**
	 * Walks up through getParent until a root-directory node is found. Returns null for a null
	 * node or for nodes outside both directory subtrees, such as bookmarks.
	 */
	private NavigationTreeRootDirectory findRootDirectory(Object node) {
		while (node != null) {
			if (node instanceof NavigationTreeRootDirectory) {
				return (NavigationTreeRootDirectory) node;
			}
			
			node = getParent(node);
		}
		
		return null;
	}
	
	/**
	 * The steps run in order: look up the principal, create a context for it, compare the
	 * authenticator's code for that context with the parameter, then look up the virtual server.
	 * The fields are set only after every check passes, so a failed init leaves the earlier values
	 * in place.
	 */
	private void init(ApplicationContext ac) throws BridelinException {
		
		//
		// Authenticate the applet parameters; any failure throws an
		// AuthenticationException with a message describing the problem.
		//
		String principalID = ac.getInitParameter(PRINCIPAL_ID_PARAM);
		String virtualServerName = ac.getInitParameter(VIRTUAL_SERVER_PARAM);
		String authorizationCode = ac.getInitParameter(AUTHORIZATION_CODE_PARAM);
		
		UserBase user = PrincipalManager.findUser(principalID);
		
		if (user == null) {
			throw new AuthenticationException("Unknown principal: " + principalID);
		}
		
		Properties props = new Properties();
		Context con = ContextFactory.create(user, props);
		
		String token = NavigationTreeAuthenticator.getInstance().getAuthorizationCode(con);
		// A missing parameter or a null code from the authenticator fails the equals test, so it
		// is rejected just like a wrong code.
		if ((token != null) && token.equals(authorizationCode)) {
			VirtualServer vs = VirtualServer.find(virtualServerName);
			if (vs == null) {
				throw new AuthenticationException("Unknown virtual server: " + virtualServerName);
			}
			
			m_user = user;
			m_context = con;
			m_virtualServer = vs;
			
			con.commitContext();
		}
		else {
			throw new AuthenticationException("Invalid authorization code.");
		}
	}

	private Context getContext() {
		return m_context;
	}
	
	private VirtualServer getVirtualServer() {
		return m_virtualServer;
	}

	/**
	 * The child count is read on each side of refresh, and the difference drives the events.
	 */
	private void refreshDirectory(NavigationTreeDirectory dir) {
		if (dir != null) {
			int oldChildCount = dir.getChildCount();
			dir.refresh();
			int newChildCount = dir.getChildCount();
		
			fireChildrenChangedEvents(dir, oldChildCount, newChildCount);
		}
	}

	/**
	 * Positions common to both counts get an update event; the rest is an insert or a delete at
	 * the end. For example, 5 to 7 updates 0 to 4 and inserts 2 at index 5, while 5 to 3 updates 0
	 * to 2 and deletes 2 at index 3. With both counts at 0, no event fires.
	 */
	private void fireChildrenChangedEvents(NavigationTreeBranch parent, int oldChildCount, int newChildCount) {
		int updateCount = Math.min(oldChildCount, newChildCount);
		if (updateCount > 0) {
			fireNodesUpdated(parent, 0, updateCount);
		}
		
		int nodesAdded = newChildCount - oldChildCount;
		
		if (nodesAdded > 0) {
			fireNodesInserted(parent, updateCount, nodesAdded);
		}
		else
		if (nodesAdded < 0) {
			fireNodesDeleted(parent, updateCount, -nodesAdded);
		}
	}
	
	/**
	 * Children are added in display order: root directory, home, bookmarks, searches, utilities,
	 * help. The whole tree is built before setNavigationTreeRoot, so views get one
	 * structure-changed event. Titles come from the user's message bundle.
	 */
	private void buildNavigationTree(NavigationTree ntapp) throws Exception {
		Context ctx = getContext();
		UserBase usr = ctx.getContextUser();
		VirtualServer vs = getVirtualServer();
		MessageBundle msgs = MessageUtil.getUserMessageBundle(usr);
		boolean privateGroupUser = usr instanceof PrivateGroupUser;

		NavigationTreeRoot root = new NavigationTreeRoot(ROOT_TITLE, ntapp);
		
		if (isRootViewable(ctx, vs)) {
			m_rootDirectory = new NavigationTreeRootDirectory(ctx, vs, ROOT_DIRECTORY_NAME, msgs.getString("ROOT"));
			root.add(m_rootDirectory);
		}

		// Home appears only when it is on this virtual server and its name is non-empty.
		if (vs.equals(usr.getHomeDirectoryVirtualServer())) {
			String homeDirectory = usr.getHomeDirectoryName();
			if ((homeDirectory != null) && (homeDirectory.length() > 0)) {
				m_homeDirectory = new NavigationTreeRootDirectory(ctx, vs, homeDirectory, msgs.getString("MY_HOME"));
				m_homeDirectory.setCustomIcon(HOME_ICON);
				root.add(m_homeDirectory);
			}
		}
			
		m_bookmarks = new NavigationTreeFolder(msgs.getString("MY_BOOKMARKS"), BOOKMARKS_ICON);
		root.add(m_bookmarks);
		readBookmarks(m_bookmarks, ctx, vs);
		
		if (!privateGroupUser) {		// No search capability for private group users
			m_searches = new NavigationTreeFolder(msgs.getString("MY_SEARCHES"), SEARCHES_ICON);
			root.add(m_searches);
		
			String searchURL = WebuiUtil.getWebuiPath("nav", "printsearch");
			String title = msgs.getString("FILE_SEARCH");
		
			// A null search name marks the new-search entry. It is added before the saved searches
			// so that refreshSearches can find it at index 0.
			NavigationTreeSearch searchNode = new NavigationTreeSearch(null, title, searchURL, false);
			searchNode.setCustomIcon(NEW_SEARCH_ICON);
		
			m_searches.add(searchNode);
			readUserSearches(m_searches, ctx);
		}
		
		if (!privateGroupUser) {		// No preferences/contacts/subscriptions/trash for private group users
			// Utility items are added directly to the root
			NavigationTreeFolder utils = root;
			
			String prefs = WebuiServlet.getPrintPreferencesPath();
			utils.add(new NavigationTreeNode(msgs.getString("PREFERENCES"), prefs, PREFERENCES_ICON));
			
			// If the address-book path fails, the stack trace is printed and only the contacts
			// item is skipped; the rest of the tree is still built.
			try {
				String book = WUIAddressBook.getPrintAddressBookPath();
				utils.add(new NavigationTreeNode(msgs.getString("CONTACTS_AND_GROUPS"), book, CONTACTS_ICON));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if (Parameters.isSubscriptionsEnabled()) {
				String subs = getPrintSubscriptionsPath(usr);
				utils.add(new NavigationTreeNode(msgs.getString("SUBSCRIPTIONS"), subs, SUBSCRIPTIONS_ICON));
			}
		
			String trash = getPrintEmptyTrashPath(usr, ctx);
			utils.add(new NavigationTreeNode(msgs.getString("EMPTY_TRASH"), trash, EMPTY_TRASH_ICON));
		}
		
		// Help is added for every user, including private group users, and always last.
		root.add(new NavigationTreeNode(msgs.getString("HELP"), getHelpPath(), HELP_ICON));
		
		setNavigationTreeRoot(root);
		ctx.commitContext();
	}
	
	/**
	 * Appends the server's bookmarks after any existing children and returns how many were added,
	 * or 0 when the list is null.
	 */
	private int readBookmarks(NavigationTreeFolder bookmarks, Context ctx, VirtualServer vs) throws Exception {
		int bookmarkCount = 0;
		
		List bkmarks = getBookmarksOnServer(ctx, vs);
		
		if (bkmarks != null) {
			bookmarkCount = bkmarks.size();
			for (int i = 0; i < bookmarkCount; i++) {
				bookmarks.add((NavigationTreeBookmark) bkmarks.get(i));
			}
			
			return bookmarkCount;
		}
		else {
			return bookmarkCount;
		}
	}

	/**
	 * Appends the saved searches after existing children, such as the new-search item, and returns
	 * how many were added.
	 */
	private int readUserSearches(NavigationTreeFolder searches, Context ctx) throws Exception {
		int searchCount = 0;
		
		NavigationTreeSearch[] srchs = getSavedSearches(ctx);
		
		if (srchs != null) {
			searchCount = srchs.length;
			for (int i = 0; i < searchCount; i++) {
				searches.add(srchs[i]);
			}
			
			return searchCount;
		}
		else {
			return searchCount;
		}
	}

	/**
	 * Both conditions must hold: the '/' entry exists and the context may read it.
	 */
	private boolean isRootViewable(Context ctx, VirtualServer vs) throws BridelinException {
		FileSystemEntry fsroot = FileSystem.findEntry(vs, ROOT_DIRECTORY_NAME, false, ctx);
		return ((fsroot != null) && ctx.isEntryReadable(fsroot));
	}

	/**
	 * Builds the trash URL from the home directory's trashcan path, so this needs the user's home
	 * directory to be found.
	 */
	private String getPrintEmptyTrashPath(UserBase usr, Context ctx) throws BridelinException {
		return WebuiUtil.getWebuiPath(usr.getHomeDirectory(ctx).getTrashcanPath(), "trash", "print", "");
	}

	/**
	 * The link is the home directory's file path plus the subs action query and a uniq parameter
	 * taken from getUniquifier on each call.
	 */
	private String getPrintSubscriptionsPath(UserBase usr) throws BridelinException {
		String entryName = usr.getHomeDirectoryName();
		
		return
			WebuiUtil.getFullFilePath(entryName)
			+ WebuiUtil.getActionSubactionQueryBegin("subs", "printsingleframe")
			+ "&uniq="
			+ WebuiUtil.getUniquifier();
	}

	/**
	 * If the language lookup throws, "en" is used. For example, language "fr" gives the
	 * servlet-out prefix followed by /static/fr/HelpIndex.html.
	 */
	private String getHelpPath() {
		String languageCode = "en";
		
		try {
			languageCode = m_context.getContextUser().getLanguageCode();
		}
		catch (BridelinException e) { }
		
		return
			new StringBuffer()
				.append(Parameters.getServletOutPrefix())
				.append("/static/")
				.append(languageCode)
				.append("/HelpIndex.html").toString();
	}

	
	// Assumes that the bookmark path always starts with the vsName (vsID if using numeric
	// server IDs), or the character '.', in which case the path starts with usr.getHomeDirectoryName().
	//
	private List getBookmarksOnServer(Context ctx, VirtualServer vs) throws Exception
	{
		// Each prefix length keeps the trailing '/' in the resulting path. For example, with
		// server name "main", "main/docs/a" becomes "/docs/a", and with home "/home/u", "./r"
		// becomes "/home/u/r". The name prefix is tried before the ID prefix, and tokens matching
		// neither are dropped.
		ArrayList bookmarks = new ArrayList();
		UserBase usr = ctx.getContextUser();
		String vsNamePrefix = vs.getName() + "/";
		int vsNameLength = vsNamePrefix.length() - 1;
		String vsIDPrefix = vs.getID() + "/";
		int vsIDLength = vsIDPrefix.length() - 1;
		String userHome = usr.getHomeDirectoryName();
		String path = null;
		String token = null;
		String tokenString = getBookmarkTokenString(ctx);

		// StringTokenizer splits on whitespace by default, so a leading blank or repeated spaces
		// never produce empty tokens. Each token is unescaped before matching, and the node keeps
		// the unescaped token.
		StringTokenizer tokens = new StringTokenizer(tokenString);
		while (tokens.hasMoreElements()) {
			path = null;
			token = ServletUtil.httpSafe2String(tokens.nextToken());

			if (token.startsWith(vsNamePrefix)) {
				path = token.substring(vsNameLength);
			}
			else
			if (token.startsWith(vsIDPrefix)) {
				path = token.substring(vsIDLength);
			}
			else
			if (token.startsWith(".")) {
				path = userHome + token.substring(1);
			}
			
			if (path != null) {
				bookmarks.add(
					new NavigationTreeBookmark(token, path, Navigation.getBookmarkPath(path)));
			}
		}

		return bookmarks;
	}

	/**
	 * Never returns null: a missing property or value gives "", which yields no bookmarks.
	 */
	private String getBookmarkTokenString(Context ctx)
		throws Exception {
	
		String tokenString = null;
		Property p = getBookmarkProperty(ctx);
	
		if (p != null) {
			tokenString = p.getValue();
		}
	
		if (tokenString == null) {
			tokenString = "";
		}
	
		return tokenString;
	}

	/**
	 * Every bookmark read, add and delete goes through this one home-directory property.
	 */
	private Property getBookmarkProperty(Context ctx) throws Exception {
		return WebuiUtil.getHomeDirectoryProperty(ctx, ctx.getContextUser(), "sharefroms", true);
	}

	private String addBookmark(Context ctx, String path) throws Exception {
		// A path under the home directory is stored as '.' plus the remainder, the form
		// getBookmarksOnServer expands back; other paths are stored behind the server's ID.
		String token = getVirtualServer().getID() + path;
		
		UserBase usr = ctx.getContextUser();
		String homedir = usr.getHomeDirectoryName();
		// For example, with home "/home/u", the path "/home/u/docs" is stored as "./docs".
		if ((homedir != null) && path.startsWith(homedir)) {
			token = "." + path.substring(homedir.length());
		}
		
		Property p = getBookmarkProperty(ctx);
		if ((p != null) && (token != null)) {
			// Appends with a leading space, so an empty property gets a leading blank, which the
			// tokenizer ignores. Tokens are stored HTTP-escaped, as the web UI's bookmarks are.
			p.setPropertyValue((p.getValue() + " " + ServletUtil.string2HttpSafe(token)), false);
		}
		
		return token;
	}

	/**
	 * The token is escaped again to match its stored form. Padding both the list and the token
	 * with spaces means only whole tokens match, and the match index in the padded string equals
	 * the token's start in the original string.
	 */
	private boolean deleteBookmark(Context ctx, NavigationTreeBookmark bookmark) throws Exception {
		boolean deleted = false;
		
		Property p = getBookmarkProperty(ctx);
		if (p != null) {
			String tokenString = p.getValue();
			if (tokenString != null) {
				String token = ServletUtil.string2HttpSafe(bookmark.getToken());
				// The first occurrence of the whole token, not of a part of a longer one.
				int index = (" " + tokenString + " ").indexOf(" " + token + " ");
				if (index >= 0) {
					int tokenLength = token.length();
					int totalLength = tokenString.length();
					int n = index + tokenLength;
					// One following space goes with the token when there is one. For example,
					// cutting "bb" from "a bb c" (index 2, n 4) leaves "a c". Cutting it from "a
					// bb" leaves "a " with a trailing blank, which the tokenizer ignores.
					if ((n < totalLength) && (tokenString.charAt(n) == ' ')) {
						tokenLength++;
					}
					StringBuffer buf = new StringBuffer(totalLength - tokenLength);
					for (int i = 0; i < index; i++) {
						buf.append(tokenString.charAt(i));
					}
					for (int i = index + tokenLength; i < totalLength; i++) {
						buf.append(tokenString.charAt(i));
					}
					tokenString = buf.toString();
					p.setPropertyValue(tokenString, false);
					deleted = true;
				}
			}
		}
		
		// The context is committed whether or not a token was removed.
		ctx.commitContext();
		return deleted;
	}
	
	/**
	 * Each stored name is hex text. Hex.hexToBytes followed by UTF-8 decoding gives the shown
	 * title, while the raw name is kept as the search's key and for its URL. Names are sorted
	 * first, so the order stays the same across refreshes.
	 */
	private NavigationTreeSearch[] getSavedSearches(Context ctx) throws Exception
	{
		NavigationTreeSearch[] searches = null;
		String[] searchNames = getSavedSearchNames(ctx);
		
		if (searchNames != null) {
			Arrays.sort(searchNames);
			int count = searchNames.length;
			searches = new NavigationTreeSearch[count];
			for (int i = 0; i < count; i++) {
				String name = searchNames[i];
				String title = new String(Hex.hexToBytes(name), "UTF8");
				String url = Search.getPrintSavedSearchPath(name);
				searches[i] = new NavigationTreeSearch(name, title, url, true);
			}
			
			return searches;
		}
		else {
			return searches;
		}
	}

	/**
	 * Throws when the home directory can't be found. The raw-ID prefix is tested first, so when
	 * transformToLegalElementChars leaves the ID unchanged, the two prefixes are equal and the
	 * first branch takes the name. Returns an empty array when nothing matches.
	 */
	private String[] getSavedSearchNames(Context ctx) throws Exception
	{
		UserBase usr = ctx.getContextUser();
		FileSystemDirectory home = usr.getHomeDirectory(ctx);
		if (home == null) {
			throw new Exception("Navigation:437 -- can't find home directory");
		}
		
		// Handle both legacy and "legal" versions of the old search property name prefix
		//
		String escapedSearchPrefix =
			BOOKMARKED_SEARCHES_NAME_PREFIX 
				+ WebuiUtil.transformToLegalElementChars(usr.getPrincipalID());
		int oldSearchPrefixLength = escapedSearchPrefix.length();

		String searchPrefix = BOOKMARKED_SEARCHES_NAME_PREFIX + usr.getPrincipalID();
		int searchPrefixLength = searchPrefix.length();
		
		// Add any property whose name starts with the appropriate search name prefix to the list.
		//
		ArrayList searchNames = new ArrayList();
		Property[] allProperties = home.getProperties(false);
		for (int i = 0; i < allProperties.length; i++) {
			String propertyName = allProperties[i].getName();
			
			if (propertyName.startsWith(searchPrefix)) {
				searchNames.add(propertyName.substring(searchPrefixLength));
			}
			else
			if (propertyName.startsWith(escapedSearchPrefix)) {
				searchNames.add(propertyName.substring(oldSearchPrefixLength));
			}
		}
		
		String[] savedSearchNames = new String[searchNames.size()];
		searchNames.toArray(savedSearchNames);
		return savedSearchNames;
	}
		
	/**
	 * The raw-ID property name is tried first, then the transformed-ID name. The context is
	 * committed only when a property was actually deleted.
	 */
	private boolean deleteSearch(Context ctx, String searchName) throws Exception {
		boolean deleted = false;
		UserBase usr = ctx.getContextUser();
		FileSystemDirectory home = usr.getHomeDirectory(ctx);
		if (home == null) {
			throw new Exception("Navigation:438 -- can't find home directory");
		}
		
		String propertyName =
			BOOKMARKED_SEARCHES_NAME_PREFIX + usr.getPrincipalID() + searchName;
		Property p = findProperty(home, propertyName);
		if (p == null) {
			  // Check for legacy search names
			String escapedPropertyName =
				BOOKMARKED_SEARCHES_NAME_PREFIX 
					+ WebuiUtil.transformToLegalElementChars(usr.getPrincipalID())
					+ searchName;
			p = findProperty(home, escapedPropertyName);
		}
		
		if (p != null) {
			home.deleteProperty(p, false);
			ctx.commitContext();
			deleted = true;
		}


		return deleted;
	}

	/**
	 * Scans from the end and stops at the first match, so with duplicate names the last one wins.
	 * If nothing matches, n ends at -1 and null is returned; null arguments also give null.
	 */
	private Property findProperty(FileSystemEntry entry, String name) throws BridelinException {
		Property p = null;
		
		if ((entry != null) && (name != null)) {
			Property[] properties = entry.getProperties(false);
			int n = properties.length;
			while (--n >= 0) {
				if (name.equals(properties[n].getName())) {
					break;
				}
			}
			
			if (n >= 0) {
				p = properties[n];
			}
		}
		
		return p;
	}


	//
	// Private utils /////////////////////////////////////////////////////////////////////////
	//

	private NavigationTreeRootDirectory getHomeDirectory() {
		return m_homeDirectory;
	}

	private NavigationTreeRootDirectory getRootDirectory() {
		return m_rootDirectory;
	}

	private NavigationTreeFolder getBookmarks() {
		return m_bookmarks;
	}
	
	private NavigationTreeFolder getSearches() {
		return m_searches;
	}
	
	private NavigationTreeRoot getNavigationTreeRoot() {
		return m_root;
	}
	
	/**
	 * Only setWorkingDirectory changes this flag, clearing it and then setting it back around
	 * setCurrentNode.
	 */
	private void setReloadRightFrame(boolean reload) {
		m_reloadRightFrame = reload;
	}

	/**
	 * Returns null when the parent entry is missing or is not a directory, because instanceof is
	 * false for null.
	 */
	private String getTrashcanPath(String filePath, VirtualServer vs, Context c) throws BridelinException
	{
		String trashcanPath = null;
		String parentPath = getParentPath(filePath);
		FileSystemEntry fse = FileSystem.findEntry( vs, parentPath, true, c );
		
		if( fse instanceof FileSystemDirectory )
		{
			FileSystemDirectory parentDir = (FileSystemDirectory) fse;
			trashcanPath = parentDir.getTrashcanPath();
		}
		return trashcanPath;
	}


	private static final boolean DEBUG = false;


}
