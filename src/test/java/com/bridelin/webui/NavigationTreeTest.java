/*
 * Runs the navigation tree application in-process for the seeded user alice, started through the
 * host's start helper with an authorization code made for her context. Tests check the tree's
 * nodes, the home folder's stored properties, and the showDocument lines the host prints to
 * standard output. Before each test, standard output is redirected into a buffer. After each test,
 * the app is disposed, output is restored and the app's program errors must be empty. Tests create
 * folders, bookmarks and saved searches through host helpers, select nodes and run commands by
 * name. One test goes through the web app instead, reading the applet parameter from the folder
 * page and starting the tree with it.
 */
package com.bridelin.webui;

import static navtreehost.NavigationTreeHost.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.asperon.approject.application.TreeDataBuffer;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.util.api.ServletUtil;

//
// NavigationTreeTest - the navigation tree application driven as the host example drives it (its
// showDocument calls are what it prints), and the folder page's command for the applet
//
public class NavigationTreeTest
{
	private static final String ALICE = "alice@LOCALDB";
	/**
	 * Collects what the host prints; selectedFolderOpensItsListing reads the showDocument line
	 * from here.
	 */
	private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	/**
	 * Kept so close can put the real standard output back.
	 */
	private final PrintStream m_stdout = System.out;
	private UserBase m_user;
	private Context m_ctx;
	private VirtualServer m_vs;
	private NavigationTree m_app;
	private TreeDataBuffer m_tree;
	private Object m_home;

	@Before
	public void open() throws Exception
	{
		// Redirected before start so the app's printed calls land in m_out; autoflush writes each
		// line at once.
		System.setOut(new PrintStream(m_out, true));
		AdminUtil.loadParameters();
		m_user = PrincipalManager.findUser(ALICE);
		m_ctx = ContextFactory.create(m_user, new Properties());
		m_vs = m_user.getHomeDirectoryVirtualServer();
		// The code is created for m_ctx right before start; wrongCodeIsRefused passes some other
		// string instead.
		m_app = start(ALICE, m_vs.getName(), NavigationTreeAuthenticator.getInstance().createAuthorizationCode(m_ctx));
		m_tree = m_app.getTreeDataBuffer("navTree");
		// New folders show up under this home node, where select looks for them.
		m_home = findChild(m_tree, m_tree.getRoot(), "homeIcon");
	}

	@After
	public void close()
	{
		m_app.dispose();
		System.setOut(m_stdout);
		// Asserted last, so standard output is restored even when the app reported program errors.
		assertEquals(Collections.EMPTY_LIST, m_app.getProgramErrors());
	}

	// Creates the folder in the home folder and clicks it in the tree
	private Object select(String p_name) throws Exception
	{
		// The new folder must appear under the home node for findChild to find it; setCurrentNode
		// then stands in for the click.
		createFolder(m_ctx, m_vs, "/alice", p_name);
		Object l_node = findChild(m_tree, m_home, p_name);
		m_tree.setCurrentNode(l_node);
		return l_node;
	}

	private String children(Object p_node)
	{
		// Labels are wrapped in | on both sides, e.g. |a|b|, so contains("|x|") matches a whole
		// label only and never the start of a longer one.
		StringBuilder l_labels = new StringBuilder("|");
		for (int i = 0; i < m_tree.getChildCount(p_node); i++)
			l_labels.append(m_tree.getNodeValue(m_tree.getChild(p_node, i))).append('|');
		return l_labels.toString();
	}

	@Test
	public void selectedFolderOpensItsListing() throws Exception
	{
		select("ntt-open");
		// The uniq parameter differs between calls, so it is stripped from both the printed line
		// and the expected view path before comparing.
		String l_uniq = "&uniq=\\w+";
		assertTrue(m_out.toString().replaceAll(l_uniq, "").endsWith("showDocument("
			+ WebuiServlet.getViewPath("/alice/ntt-open").replaceAll(l_uniq, "") + ", WFS_Files)" + System.lineSeparator()));
	}

	@Test
	public void bookmarkThenDeleteIt() throws Exception
	{
		// a longer bookmark that holds the name stays whole when the name's bookmark is deleted
		addBookmark(m_ctx, m_user, "./ntt marks");
		select("ntt mark");
		// The command stores the selected folder as ./ntt mark, encoded by string2HttpSafe, in the
		// home folder's sharefroms property.
		assertTrue(m_app.executeCommand(BookmarkCommand.NAME));
		Object l_bookmarks = findChild(m_tree, m_tree.getRoot(), "bookmarksIcon");
		assertTrue(WebuiUtil.getHomeDirectoryProperty(m_ctx, m_user, "sharefroms", false).getValue().contains(ServletUtil.string2HttpSafe("./ntt mark")));
		// read back from the stored property, the name with a space stays whole
		assertTrue(m_app.executeCommand(RefreshBookmarksCommand.NAME));
		assertTrue(children(l_bookmarks).contains("|/alice/ntt mark [bookmarkIcon]|"));
		m_tree.setCurrentNode(findChild(m_tree, l_bookmarks, "/alice/ntt mark"));
		assertTrue(m_app.executeCommand(DeleteCommand.NAME));
		assertFalse(children(l_bookmarks).contains("|/alice/ntt mark [bookmarkIcon]|"));
		// Padding with spaces lets the checks match whole space-separated values, so ./ntt marks
		// is still there while ./ntt mark is gone.
		String l_stored = " " + WebuiUtil.getHomeDirectoryProperty(m_ctx, m_user, "sharefroms", false).getValue() + " ";
		assertTrue(l_stored, l_stored.contains(" " + ServletUtil.string2HttpSafe("./ntt marks") + " ") && !l_stored.contains(" " + ServletUtil.string2HttpSafe("./ntt mark") + " "));
		// a folder outside the home folder is kept too
		m_tree.setCurrentNode(findChild(m_tree, m_tree.getRoot(), "Root"));
		assertTrue(m_app.executeCommand(BookmarkCommand.NAME));
		assertTrue(m_app.executeCommand(RefreshBookmarksCommand.NAME));
		assertTrue(children(l_bookmarks).contains("|/ [bookmarkIcon]|"));
	}

	@Test
	public void deleteMovesFolderToTrash() throws Exception
	{
		// nothing is selected yet, so there is nothing to delete
		assertFalse(m_app.executeCommand(DeleteCommand.NAME));
		select("ntt-del");
		assertTrue(m_app.executeCommand(DeleteCommand.NAME));
		assertFalse(children(m_home).contains("|ntt-del|"));
		// The folder is gone from /alice and found under /alice/trash.
		assertNull(FileSystem.findEntry(m_vs, "/alice/ntt-del", false, m_ctx));
		assertNotNull(FileSystem.findEntry(m_vs, "/alice/trash/ntt-del", false, m_ctx));
	}

	@Test
	public void refreshReadsBookmarksAndSearches() throws Exception
	{
		addBookmark(m_ctx, m_user, "./ntt-ref");
		saveSearch(m_ctx, m_user, "ntt-search");
		assertTrue(m_app.executeCommand(RefreshBookmarksCommand.NAME));
		assertTrue(m_app.executeCommand(RefreshSearchesCommand.NAME));
		assertTrue(children(findChild(m_tree, m_tree.getRoot(), "bookmarksIcon")).contains("|/alice/ntt-ref [bookmarkIcon]|"));
		assertTrue(children(findChild(m_tree, m_tree.getRoot(), "searchesIcon")).contains("|ntt-search [searchIcon]|"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception
	{
		NavigationTreeAuthenticator.getInstance().createAuthorizationCode(m_ctx);
		// A code exists for alice, but start gets a different string. The app reports
		// AUTH_CODE_EXPIRED as its only user error and builds no tree root.
		NavigationTree l_app = start(ALICE, m_vs.getName(), "0.5");
		assertEquals(Collections.singletonList(ResourceBundle.getBundle("com.bridelin.webui.Common").getString("AUTH_CODE_EXPIRED")), l_app.getUserErrors());
		assertNull(l_app.getTreeDataBuffer("navTree").getRoot());
	}

	@Test
	public void folderPageTellsAppletItsFolder() throws Exception
	{
		WebuiTestServer l_web = new WebuiTestServer().login("alice", "alice123");
		// With tree navigation switched on, the page carries the authorization code as the value
		// of appletParameter2.
		Matcher l_code = Pattern.compile("appletParameter2\" value=\"([^\"]+)").matcher(l_web.get(Navigation.getSwitchNavigationPath(true)));
		assertTrue(l_code.find());
		// The HTML-escaped command that tells the applet the current folder; it is on the page
		// only while tree navigation is on.
		String l_command = "setControlBlockParameter(&#39;clientControl&#39;, &#39;newCurrentDirectory&#39;, &#39;/alice&#39;)";
		assertTrue(l_web.get(WebuiServlet.getViewPath("/alice")).contains(l_command));
		l_web.get(Navigation.getSwitchNavigationPath(false));
		assertFalse(l_web.get(WebuiServlet.getViewPath("/alice")).contains(l_command));
		// The page's parameters open the tree
		assertEquals(Collections.EMPTY_LIST, start(ALICE, m_vs.getName(), l_code.group(1)).getUserErrors());
	}
}
