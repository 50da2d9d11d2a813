/*
 * Browses the web app over HTTP, first without logging in and then as alice, and checks the HTML
 * of each page. It covers the public frameset, logging in and out, folder listings and their sort
 * order, going to a folder by path, a folder alice may not read, and the WebDAV answer to OPTIONS.
 * newFolder gives each folder a unique name, so runs do not collide.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

//
// BrowseTest - the public pages, log in and out, and browsing folders through the web app
//
public class BrowseTest
{
	private static int m_count = 0;

	/** Makes a folder with a unique name in the parent and returns its path. */
	private static synchronized String newFolder(WebuiTestServer p_browser, String p_parent, String p_prefix) throws Exception
	{
		// Clock digits keep runs apart, and the counter, guarded by synchronized, keeps calls
		// within a run apart. The parent path goes into the URL as it is.
		String l_name = p_prefix + System.currentTimeMillis() % 100000 + (++m_count);
		p_browser.post("/webui" + p_parent + "?action=upload&subaction=createdirectory", "NEWDIR1", l_name);
		return p_parent + "/" + l_name;
	}

	@Test
	public void publicNavigationAndSplash() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer();
		String l_page = l_browser.get("/webui/");
		assertTrue(l_page, l_page.contains("name=\"WFS_Navigation\" src=\"/webui?action=nav&amp;subaction=printleftframe")
			&& l_page.contains("name=\"WFS_Files\" src=\"/webui?action=frameset&amp;subaction=splash"));
		// authFailed=FALSE gives the left frame with the login form.
		l_page = l_browser.get("/webui?action=nav&subaction=printleftframe&authFailed=FALSE");
		assertTrue(l_page, l_page.contains("name=\"XY_username\"") && l_page.contains("subaction=login"));
		assertTrue(l_browser.get("/webui?action=frameset&subaction=splash").contains("Welcome"));
	}

	@Test
	public void loginShowsHomeAndWrongPasswordFails() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer();
		String l_page = l_browser.post("/webui?action=login&subaction=login", "XY_username", "alice", "XY_password", "wrong");
		// A wrong password answers with a page that sends the left frame to the failed-login URL.
		// The flags appear HTML-escaped with &amp;.
		assertTrue(l_page, l_page.contains("authFailed=TRUE&amp;loginAttempted=TRUE"));
		l_page = l_browser.get("/webui?action=nav&subaction=printleftframe&authFailed=TRUE&loginAttempted=TRUE");
		assertTrue(l_page, l_page.contains("Login failed"));
		l_page = l_browser.post("/webui?action=login&subaction=login", "XY_username", "alice", "XY_password", "alice123");
		// After login the right frame opens the home folder, with the slash after /webui encoded
		// as %2F.
		assertTrue(l_page, l_page.contains("name=\"WFS_Files\" src=\"/webui%2Falice?action=frameset&amp;subaction=view"));
		l_page = l_browser.get("/webui%2Falice?action=nav&subaction=printleftframe");
		assertTrue(l_page, l_page.contains("Alice Able") && l_page.contains("subaction=logout"));
		// log out: the public pages again
		l_page = l_browser.get("/webui?action=login&subaction=logout");
		assertTrue(l_page, l_page.contains("subaction=splash"));
		assertTrue(l_browser.get("/webui?action=nav&subaction=printleftframe").contains("name=\"XY_password\""));
	}

	@Test
	public void openSortAndGoUp() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_browser, "/alice", "br");
		newFolder(l_browser, l_dir, "a");
		newFolder(l_browser, l_dir, "b");
		String l_page = l_browser.get("/webui" + l_dir + "?action=frameset&subaction=view");
		// Folders a and b are listed by name, ascending, and the header offers N=D to reverse the
		// order. With N=D, b comes first and the link offers N=A.
		assertTrue(l_page, l_page.indexOf(l_dir + "/a") < l_page.indexOf(l_dir + "/b") && l_page.contains("N=D\">"));
		l_page = l_browser.get("/webui" + l_dir + "?action=frameset&subaction=view&N=D");
		assertTrue(l_page, l_page.indexOf(l_dir + "/b") < l_page.indexOf(l_dir + "/a") && l_page.contains("N=A\">"));
		// Up leads to the home folder, which lists this folder
		assertTrue(l_page, l_page.contains("<a href=\"/webui%2Falice?action=frameset&amp;subaction=view"));
		// The home listing holds the new folder's path as a form value.
		assertTrue(l_browser.get("/webui%2Falice?action=frameset&subaction=view").contains("value=\"" + l_dir + "\""));
		// fullFrame: the frameset alone, its right frame shows the listing
		l_page = l_browser.get("/webui" + l_dir + "?action=frameset&subaction=view&fullFrame=true");
		// Splitting with -1 keeps trailing empty parts, so a length of 2 means exactly one "<html"
		// in the page.
		assertTrue(l_page, l_page.contains("<frameset") && l_page.split("<html", -1).length == 2);
	}

	@Test
	public void goToFolderByPath() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_browser, "/alice", "go");
		String l_page = l_browser.post("/webui?action=nav&subaction=gotodir", "targetpath", l_dir, "bookmarkdir", "N");
		// &#39; is the HTML-escaped single quote around the script's URL.
		assertTrue(l_page, l_page.contains("parent.WFS_Files.location.href=&#39;" + WebuiUtil.getFullFilePath(l_dir) + "?action=frameset"));
		l_page = l_browser.post("/webui?action=nav&subaction=gotodir", "targetpath", "/alice/none", "bookmarkdir", "N");
		// A path that does not exist answers with the error code in the URL.
		assertTrue(l_page, l_page.contains("error=INVALID_OR_UNREADABLE_DIRECTORY"));
	}

	@Test
	public void unreadableFolderShowsPermissionError() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer().login("alice", "alice123");
		String l_page = l_browser.get("/webui/bob?action=frameset&subaction=view");
		// A folder of bob's: the page shows the error and reloads the navigation frame.
		assertTrue(l_page, l_page.contains("Permission denied.") && l_page.contains("parent.WFS_Navigation.location.href"));
	}

	@Test
	public void optionsAnswersWithDavHeaders() throws Exception
	{
		new WebuiTestServer();
		// OPTIONS goes out on a plain connection. The answer must give DAV classes 1 and 2 and
		// list PROPFIND among the allowed methods.
		HttpURLConnection l_con = (HttpURLConnection)new URL(WebuiTestServer.url("/webui/alice")).openConnection();
		l_con.setRequestMethod("OPTIONS");
		assertEquals(200, l_con.getResponseCode());
		assertEquals("1,2", l_con.getHeaderField("DAV"));
		assertEquals("DAV", l_con.getHeaderField("MS-Author-Via"));
		assertTrue(l_con.getHeaderField("Allow").contains("PROPFIND"));
	}
}
