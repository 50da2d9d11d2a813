/*
 * Exercises the web UI's search pages over HTTP as one logged-in user. Fixtures are written
 * straight into storage under an admin context and committed before any page is requested. The
 * `search` helper posts the form, then fetches the results frame named in the frameset it gets
 * back. Most checks use `assertFinds`, which asserts that one path is on the page and another name
 * is not.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.bridelin.common.api.Hex;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

//
// SearchTest - search form, results, last search and saved searches, as alice
//
public class SearchTest
{
	/**
	 * The form posts here, but the response is a frameset, not the results, so `search` has to
	 * follow its frame source.
	 */
	private static final String RESULTS = "/webui/alice?action=frameset&subaction=searchresults&searchType=1";
	private static final String NAV = "/webui/alice?action=nav&subaction=";
	/**
	 * Built in the constructor, and JUnit 4 makes a new instance per test method, so each test
	 * logs in again with a fresh cookie jar.
	 */
	private final WebuiTestServer m_b;

	public SearchTest() throws Exception
	{
		m_b = new WebuiTestServer().login("alice", "alice123");
	}

	/**
	 * Expected messages come from the `Common` bundle, not from literals, so assertions follow the
	 * bundle's text; a missing key throws `MissingResourceException`.
	 */
	private static String msg(String p_key)
	{
		return ResourceBundle.getBundle("com.bridelin.webui.Common").getString(p_key);
	}

	// Creates the folder with files (name, text, creator...) under an admin context; returns the last file
	private static FileSystemEntry folder(String p_path, String... p_files) throws Exception
	{
		// Creator names get "@LOCALDB" appended, and all work goes through this one admin context.
		Context l_ctx = AdminUtil.getContextForAdmin("SearchTest");
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		// The path is split at its last slash, so "/alice/crit" makes directory "crit" under
		// "/alice".
		int l_slash = p_path.lastIndexOf('/');
		FileSystem.createDirectory(new CreateDirectoryData(l_vs, p_path.substring(0, l_slash), p_path.substring(l_slash + 1), "alice@LOCALDB"), l_ctx);
		FileSystemEntry l_file = null;
		// `p_files` is read in triples of name, content and creator; an incomplete last triple
		// throws `ArrayIndexOutOfBoundsException`, and with no files the method returns null.
		for (int i = 0; i < p_files.length; i += 3)
			l_file = FileSystem.createFile(new CreateFileData(l_vs, p_path, p_files[i], "text/plain", p_files[i+2] + "@LOCALDB", new ByteArrayInputStream(p_files[i+1].getBytes("UTF-8"))), l_ctx);
		// The commit is what makes the new folder and files visible to the server before the test
		// sends requests.
		l_ctx.commitContext();
		return l_file;
	}

	// Posts the search form, then loads the right frame of the frameset it returns, as the browser does
	private String search(String p_target, String... p_fields) throws Exception
	{
		// Appends the scope as the last pair, so ("filename", "x") with target "/alice/last"
		// becomes ["filename", "x", "targetpath", "/alice/last"].
		String[] l_fields = java.util.Arrays.copyOf(p_fields, p_fields.length + 2);
		l_fields[p_fields.length] = "targetpath";
		l_fields[p_fields.length + 1] = p_target;
		String l_frameset = m_b.post(RESULTS, l_fields);
		// If the frame is missing, the assertion message is the whole frameset, for diagnosis.
		Matcher l_m = Pattern.compile("name=\"WFS_Files\" src=\"([^\"]*)\"").matcher(l_frameset);
		assertTrue(l_frameset, l_m.find());
		// The src attribute is HTML-escaped, so "&amp;" must become "&" before it is a usable
		// query string.
		return m_b.get(l_m.group(1).replace("&amp;", "&"));
	}

	/**
	 * Both checks are plain substring tests, so `p_notFound` must not occur inside `p_found` or
	 * inside other text on the page.
	 */
	private void assertFinds(String p_page, String p_found, String p_notFound)
	{
		assertTrue(p_page, p_page.contains(p_found));
		assertFalse(p_page, p_page.contains(p_notFound));
	}

	@Test
	public void formHasEveryCriterion() throws Exception
	{
		String l_page = m_b.get(NAV + "printsearch&searchType=1");
		// Each name must appear as a `name="..."` attribute; the list is split on single spaces.
		for (String l_field : "targetpath filename fileoper dateday datemon dateyear datemod dateoper prinmod principal sizeoper size content commentcontent custname custoper custval bookmarksearch searchname".split(" "))
			assertTrue(l_field, l_page.contains("name=\"" + l_field + "\""));
	}

	@Test
	public void eachCriterionFindsTheMatch() throws Exception
	{
		// "b.doc" is by another creator and "a.txt" comes last, so `l_a` is "a.txt".
		FileSystemEntry l_a = folder("/alice/crit", "b.doc", "other", "bob", "a.txt", "Hello world", "alice");
		Context l_ctx = AdminUtil.getContextForAdmin("SearchTest");
		String l_ns = "http://www.bridelin.com/namespaces/custom/";
		// Looked up before it is created, so running again reuses the existing definition.
		PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_ns, "search colour", l_ctx);
		if (l_def == null)
			l_def = PropertyDefinitionManager.createPropertyDefinition(l_ns, "search colour", 1, true, true, true, true, l_ctx);
		// Fetched again under `l_ctx` so that the property and comment below are committed by this
		// context.
		FileSystemEntry l_file = FileSystem.findEntry(l_a.getVirtualServer(), l_a.getName(), false, l_ctx);
		l_file.addProperty(l_def, "Red", true);
		l_file.createComment("alice@LOCALDB", "nice 50% file");
		l_ctx.commitContext();
		// GMT is used for day, month and year; `Calendar.MONTH` is zero-based and is sent
		// unchanged.
		Calendar l_now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Each row must match "a.txt" and not "b.doc": "A.TX" checks case; "Hello world" is 11
		// bytes and "other" is 5, so "morethan 5" drops "b.doc"; "e" is in "Red"; the date row
		// adds "a." because both files share a creation day.
		String[][] l_criteria = { { "filename", "A.TX" }, { "filename", "a.txt", "fileoper", "equals" }, { "content", "HELLO" },
			{ "commentcontent", "50%" }, { "sizeoper", "morethan", "size", "5" }, { "prinmod", "creator", "principal", "alice" },
			{ "custname", "search colour", "custoper", "contains", "custval", "e" },
			{ "datemod", "creation", "dateoper", "on", "dateday", "" + l_now.get(Calendar.DAY_OF_MONTH), "datemon", "" + l_now.get(Calendar.MONTH),
				"dateyear", "" + l_now.get(Calendar.YEAR), "filename", "a." } };
		for (String[] l_criterion : l_criteria)
			assertFinds(search("/alice/crit", l_criterion), "/alice/crit/a.txt", "b.doc");
		// Jetty runs in this JVM, so the limit of 1 reaches the server; "." matches both files,
		// which goes past it. The `finally` clears it for later tests.
		System.setProperty("webfileserver.dasl.max.results", "1");
		try
		{
			assertTrue(search("/alice/crit", "filename", ".").contains(msg("SEARCH_STOPPED")));
		}
		finally
		{
			System.clearProperty("webfileserver.dasl.max.results");
		}
	}

	@Test
	public void noCriteriaShowsError() throws Exception
	{
		// Only the target path is sent, with no criterion.
		assertTrue(search("/alice").contains(msg("SEARCH_NO_ENTRIES")));
	}

	@Test
	public void scopeErrors() throws Exception
	{
		// Three scopes are rejected: the root, a folder that does not exist, and another user's
		// home.
		assertTrue(search("/", "filename", "x").contains(msg("SEARCH_FORBIDDEN_ON_ROOT")));
		assertTrue(search("/alice/none", "filename", "x").contains(msg("INVALID_OR_UNREADABLE_DIRECTORY")));
		assertTrue(search("/bob", "filename", "x").contains(msg("INVALID_OR_UNREADABLE_DIRECTORY")));
		// a broken stored query
		Context l_ctx = AdminUtil.getContextForAdmin("SearchTest");
		FileSystemEntry l_home = FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), "/alice", false, l_ctx);
		// The user's last-search property is found by its per-user name in the storage namespace
		// and given "<x".
		l_home.getProperty(PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "lastsearchalice@LOCALDB", l_ctx), true).setPropertyValue("<x", true);
		l_ctx.commitContext();
		assertTrue(m_b.get(NAV + "lastsearch").contains(msg("SEARCH_ERROR")));
	}

	@Test
	public void lastSearchShowsResultsAgain() throws Exception
	{
		// Searching for "l1" stores the last search that the three URLs below must show again.
		folder("/alice/last", "l1.txt", "x", "alice", "l2.txt", "y", "alice");
		assertFinds(search("/alice/last", "filename", "l1"), "/alice/last/l1.txt", "l2.txt");
		for (String l_path : new String[] { "/webui/alice?action=frameset&subaction=lastSearch", NAV + "lastsearch", "/webui/alice?action=details&subaction=lastsearch" })
			assertFinds(m_b.get(l_path), "/alice/last/l1.txt", "l2.txt");
	}

	@Test
	public void savedSearches() throws Exception
	{
		folder("/alice/saved", "s1.txt", "x", "alice", "s2.txt", "y", "alice");
		// Saved searches are addressed by the hex of the name's UTF-8 bytes; the non-ASCII letter
		// checks that this encoding holds both ways.
		String l_hex = Hex.bytesToHex("Mine \u00fc".getBytes("UTF-8"));
		// The "Y" flag saves the search under `searchname` as well as running it.
		search("/alice/saved", "filename", "s1", "bookmarksearch", "Y", "searchname", "Mine \u00fc");
		String l_nav = m_b.get(NAV + "printleftframe");
		assertTrue(l_nav, l_nav.contains(">Mine \u00fc<") && l_nav.contains("savedsearch&amp;uniq=") && l_nav.contains(l_hex));
		assertFinds(m_b.get(NAV + "savedsearch&searchname=" + l_hex), "/alice/saved/s1.txt", "s2.txt");
		assertFinds(m_b.get("/webui/alice?action=frameset&subaction=view&search=yes&searchname=" + l_hex), "/alice/saved/s1.txt", "s2.txt");
		String l_edit = m_b.get(NAV + "editSearch&searchType=1&searchName=" + l_hex);
		assertTrue(l_edit, l_edit.contains("value=\"s1\"") && l_edit.contains("value=\"/alice/saved\""));
		// Saving the same name with "s2" replaces the stored query, so "s2.txt" is now found and
		// "s1.txt" is not.
		search("/alice/saved", "filename", "s2", "bookmarksearch", "Y", "searchname", "Mine \u00fc");
		assertFinds(m_b.get(NAV + "savedsearch&searchname=" + l_hex), "/alice/saved/s2.txt", "s1.txt");
		// After deletion, the page returned no longer links the hex name.
		assertFalse(m_b.get(NAV + "deleteSearch&searchname=" + l_hex).contains(l_hex));
		// a saved search whose folder is gone opens its edit form with the message
		folder("/alice/gone");
		search("/alice/gone", "filename", "s1", "bookmarksearch", "Y", "searchname", "Gone");
		// Deleted through the UI's multiple-delete form, with one entry, "file0".
		m_b.post("/webui/alice?action=multiple&subaction=delete", "numFiles", "1", "file0", "/alice/gone");
		// The response must show the message and the edit form with the name filled in.
		String l_page = m_b.get(NAV + "savedsearch&searchname=" + Hex.bytesToHex("Gone".getBytes("UTF-8")));
		assertTrue(l_page, l_page.contains(msg("SEARCH_PATH_NO_LONGER_VALID")) && l_page.contains("name=\"searchname\" value=\"Gone\""));
	}

	@Test
	public void unreadableEntryIsNeverReturned() throws Exception
	{
		// The files belong to the other user; "hidden.txt" comes last, so it is `l_hidden`.
		FileSystemEntry l_hidden = folder("/bob/shared", "seen.txt", "x", "bob", "hidden.txt", "y", "bob");
		Context l_ctx = AdminUtil.getContextForAdmin("SearchTest");
		VirtualServer l_vs = l_hidden.getVirtualServer();
		// An entry for the test user is set on the folder and "seen.txt" only; "hidden.txt" gets
		// none.
		for (String l_path : new String[] { "/bob/shared", "/bob/shared/seen.txt" })
			FileSystem.findEntry(l_vs, l_path, false, l_ctx).getAccessControlEntry("alice@LOCALDB").setAccessControlEntry(Boolean.TRUE, null, null, null);
		l_ctx.commitContext();
		assertFinds(search("/bob/shared", "filename", ".txt"), "/bob/shared/seen.txt", "hidden.txt");
	}

	@Test
	public void namePatternMatchesAsEscaped() throws Exception
	{
		// "%" and "_" are SQL LIKE wildcards: read as wildcards, "50%off" would also match
		// "50xoff" and "a_b" would match "acb".
		folder("/alice/pat", "50%off.txt", "x", "alice", "50xoff.txt", "x", "alice", "a_b", "x", "alice", "acb", "x", "alice");
		assertFinds(search("/alice/pat", "filename", "50%off"), "/alice/pat/50%off.txt", "50xoff");
		// With "equals", a different case must still match, with "%" taken literally.
		assertFinds(search("/alice/pat", "filename", "50%OFF.TXT", "fileoper", "equals"), "/alice/pat/50%off.txt", "50xoff");
		assertFinds(search("/alice/pat", "filename", "a_b"), "/alice/pat/a_b", "acb");
	}
}
