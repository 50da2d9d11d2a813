/*
 * Exercises the per-entry pages of the web app through the details, lock and log URLs, as alice
 * and, for locks, bob. Each test uploads its own file under /alice with a fixed name, posts forms
 * and checks the HTML answers. Several steps take a link or form target out of the previous page
 * with find. The two folder-default cases show that a setting changed on a folder reaches files in
 * it. The log case also shows that a stale form is refused.
 */
package com.bridelin.webui;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

//
// DetailsTest - versions, comments, custom properties, locks and the event log, through the web UI
//
public class DetailsTest
{
	/**
	 * Posts the upload form as multipart, with the slashes of targetpath encoded as %2F and the
	 * file slot as "name:content". With a file path as target, the content goes onto that file,
	 * which is how the tests make new versions.
	 */
	private static String upload(WebuiTestServer p_b, String p_target, String p_name, String p_content) throws Exception
	{
		return p_b.postMultipart("/webui" + p_target + "?action=upload&subaction=file", "targetpath", p_target.replace("/", "%2F"),
			"file:file1", p_name + ":" + p_content, "Upload", "Upload");
	}

	private static String details(WebuiTestServer p_b, String p_path, String p_sub, String... p_fields) throws Exception
	{
		// p_fields alternate names and values, e.g. "propname", "color", "propvalue", "red".
		return p_b.post("/webui" + p_path + "?action=details&subaction=" + p_sub, p_fields);
	}

	private static String find(String p_page, String p_regex)
	{
		// Fails with the regex and the whole page when nothing matches, and returns the first
		// capture group, so callers use the result without their own check.
		Matcher l_m = Pattern.compile(p_regex).matcher(p_page);
		assertTrue(p_regex + " in " + p_page, l_m.find());
		return l_m.group(1);
	}

	@Test
	public void versionsAndFolderDefault() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_file = "/alice/d5ver.txt";
		upload(l_alice, "/alice", "d5ver.txt", "one");
		// A new file starts with versioning off.
		assertTrue(details(l_alice, l_file, "revisionpage").contains("Versioning is off."));
		assertTrue(details(l_alice, l_file, "updaterevisionable", "newvalue", "on").contains("Versioning is on."));
		// Uploading onto the file with versioning on adds version 2, whose delete link then shows.
		upload(l_alice, l_file, "x", "two");
		assertTrue(details(l_alice, l_file, "revisionpage").contains("version=2\">Delete"));
		// Checking out in place locks the file for alice.
		String l_page = details(l_alice, l_file, "checkoutrevisioninplace");
		assertTrue(l_page, l_page.contains("Checked out.") && l_page.contains("Locked by Alice Able"));
		upload(l_alice, l_file, "x", "three");
		// The upload made while checked out becomes version 3 at check-in.
		assertTrue(details(l_alice, l_file, "checkinrevisioninplace").contains("version=3\">Delete"));
		details(l_alice, l_file, "checkoutrevisioninplace");
		upload(l_alice, l_file, "x", "four-four");
		// Undoing the checkout drops the upload "four-four". There is no version 4, and the size
		// is that of "three": five bytes, not nine.
		l_page = details(l_alice, l_file, "uncheckout");
		assertFalse(l_page.contains("version=4") || l_page.contains("Checked out."));
		assertTrue(details(l_alice, l_file, "print").contains("5 bytes"));
		// Deleting version 1 keeps version 2.
		l_page = details(l_alice, l_file, "deleterevision", "version", "1");
		assertTrue(l_page.contains("version=2\">Delete") && !l_page.contains("version=1\">Delete"));
		// the folder's default: new files below it are versioned
		l_alice.post("/webui/alice?action=upload&subaction=createdirectory", "NEWDIR1", "d5verdir");
		// A new folder starts with forced versioning OFF.
		assertTrue(details(l_alice, "/alice/d5verdir", "directoryversioning").contains("name=\"forcedversioning\" value=\"OFF\" checked"));
		// forcedversioning_original sends the value the form showed, OFF. The scope "directory"
		// then applies the default to files created in the folder afterwards.
		l_page = details(l_alice, "/alice/d5verdir", "updatedirectoryversioning", "forcedversioning", "ON", "forcedversioning_original", "OFF", "versioning_scope", "directory");
		assertTrue(l_page, l_page.contains("The default versioning setting was changed.") && l_page.contains("value=\"ON\" checked"));
		upload(l_alice, "/alice/d5verdir", "new.txt", "n");
		assertTrue(details(l_alice, "/alice/d5verdir/new.txt", "revisionpage").contains("Versioning is on."));
	}

	@Test
	public void comments() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_file = "/alice/d5com.txt";
		upload(l_alice, "/alice", "d5com.txt", "c");
		assertTrue(details(l_alice, l_file, "printcomments").contains("No comments."));
		assertTrue(details(l_alice, l_file, "addcomment").contains("name=\"commenttext\""));
		// Text of blanks only is refused.
		assertTrue(details(l_alice, l_file, "createcomment", "commenttext", "  ").contains("Please enter a comment."));
		// Builds 2001 'x' characters: the array starts as NUL characters, which replace turns into
		// x. The comment is refused and the text is kept in the form.
		String l_long = new String(new char[2001]).replace('\0', 'x');
		String l_page = details(l_alice, l_file, "createcomment", "commenttext", l_long);
		assertTrue(l_page.contains("The comment is too long.") && l_page.contains(l_long));
		l_page = details(l_alice, l_file, "createcomment", "commenttext", "first <b>note</b>");
		// Markup in a comment is shown escaped, next to the author's name.
		assertTrue(l_page, l_page.contains("first &lt;b&gt;note&lt;/b&gt;") && l_page.contains("Alice Able"));
		// Reads the comment id from the page's delete link, up to the next & or quote. The
		// confirmation form's action is then posted with &amp; unescaped.
		l_page = details(l_alice, l_file, "printdeletecomment", "comment", find(l_page, "&amp;comment=([^&\"]+)"));
		assertTrue(l_alice.post(find(l_page, "action=\"([^\"]+)\"").replace("&amp;", "&")).contains("No comments."));
		details(l_alice, l_file, "createcomment", "commenttext", "second");
		// Comments accumulate: after the third one is added, the second still shows.
		assertTrue(details(l_alice, l_file, "createcomment", "commenttext", "third").contains("second"));
		// Deleting all comments also asks first, and posting that form clears the list.
		l_page = details(l_alice, l_file, "printDeleteAllComments");
		assertTrue(l_alice.post(find(l_page, "action=\"([^\"]+)\"").replace("&amp;", "&")).contains("No comments."));
	}

	@Test
	public void customProperties() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_file = "/alice/d5prop.txt";
		upload(l_alice, "/alice", "d5prop.txt", "p");
		assertTrue(details(l_alice, l_file, "printcustomprops").contains("No properties."));
		assertTrue(details(l_alice, l_file, "printnewcustom").contains("name=\"propname\""));
		// The new property shows as a table row.
		assertTrue(details(l_alice, l_file, "donewcustom", "propname", "color", "propvalue", "red").contains("<td>color</td><td>red</td>"));
		// The same name again is refused, and so is an empty name.
		assertTrue(details(l_alice, l_file, "donewcustom", "propname", "color", "propvalue", "x").contains("A property with that name already exists."));
		assertTrue(details(l_alice, l_file, "donewcustom", "propname", "", "propvalue", "x").contains("The property name is not valid."));
		// The change form is filled with the current value.
		assertTrue(details(l_alice, l_file, "printchangecustom", "propname", "color").contains("name=\"propvalue\" size=\"40\" value=\"red\""));
		assertTrue(details(l_alice, l_file, "dochangecustom", "propname", "color", "propvalue", "blue").contains("<td>color</td><td>blue</td>"));
		assertTrue(details(l_alice, l_file, "deletecustomprop", "propname", "color").contains("No properties."));
	}

	@Test
	public void locks() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_locks = "/webui/alice/d5lock.txt?action=lock&subaction=";
		upload(l_alice, "/alice", "d5lock.txt", "l");
		// Gives authenticated users read and write permission on the file, so bob's refusals below
		// come from the lock alone.
		l_alice.post("/webui/alice/d5lock.txt?action=permissions&subaction=updatepermissions", "AUTHENTICATED@PUBLIC@RF", "YesChanged", "AUTHENTICATED@PUBLIC@WF", "YesChanged");
		assertTrue(l_alice.get(l_locks + "print").contains("Not locked"));
		// An exclusive lock at depth 0. The page lists alice as holder.
		String l_page = l_alice.post(l_locks + "create", "scope", "exclusive", "depth", "0");
		assertTrue(l_page, l_page.contains("<td>Alice Able</td><td>Exclusive</td>"));
		// bob may write the file, but not while alice holds the lock
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		assertTrue(details(l_bob, "/alice/d5lock.txt", "changeContentType", "selected_newcontenttype", "text/html").contains("The entry is locked."));
		assertTrue(details(l_bob, "/alice/d5lock.txt", "donewcustom", "propname", "color", "propvalue", "red").contains("The entry is locked."));
		// Alice, who holds the lock, may still add the property.
		assertTrue(details(l_alice, "/alice/d5lock.txt", "donewcustom", "propname", "color", "propvalue", "red").contains("<td>color</td><td>red</td>"));
		assertTrue(details(l_bob, "/alice/d5lock.txt", "dochangecustom", "propname", "color", "propvalue", "blue").contains("The entry is locked."));
		// bob may not remove alice's lock: one lock page with the error, on either link
		String l_denied = l_bob.get(l_locks + "remove&lockid=" + find(l_page, "lockid=(\\w+)"));
		assertTrue(l_denied, l_denied.contains("The lock could not be removed.") && l_denied.split("<html", -1).length == 2);
		// removefast without a lock id also gives bob one HTML document: splitting on "<html"
		// yields two parts.
		assertEquals(2, l_bob.get(l_locks + "removefast").split("<html", -1).length);
		// Alice removes her own lock, and after that bob's content-type change goes through.
		assertTrue(l_alice.get(l_locks + "remove&lockid=" + find(l_page, "lockid=(\\w+)")).contains("Not locked"));
		assertTrue(details(l_bob, "/alice/d5lock.txt", "changeContentType", "selected_newcontenttype", "text/html").contains("<td>text/html</td>"));
		// the listing's lock icon creates and removes the lock
		find(l_alice.get(l_locks + "createfast"), "d5lock.txt\\?action=lock&subaction=removefast[^>]*> <IMG SRC='(/static/images/lock_green.gif)'");
		find(l_alice.get(l_locks + "removefast"), "d5lock.txt\\?action=lock&subaction=createfast[^>]*> <IMG SRC='(/static/images/lock.gif)'");
	}

	@Test
	public void eventLogAndFolderDefault() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_log = "/webui/alice/d5log.txt?action=log&subaction=";
		upload(l_alice, "/alice", "d5log.txt", "g");
		// Access logging starts off.
		assertTrue(l_alice.get(l_log + "print").contains("Access logging is off."));
		assertTrue(l_alice.get(l_log + "change&newvalue=on").contains("Access logging is on."));
		// The upload onto the file and the comment are logged below as Write and Comment by alice.
		upload(l_alice, "/alice/d5log.txt", "x", "two");
		details(l_alice, "/alice/d5log.txt", "createcomment", "commenttext", "hi");
		String l_page = l_alice.get(l_log + "print");
		assertTrue(l_page, l_page.contains("<td>Alice Able</td><td>Write</td>") && l_page.contains("<td>Comment</td>"));
		// delete clears the log.
		assertTrue(l_alice.get(l_log + "delete").contains("The log is empty."));
		// the folder's default, for the files in it and new ones
		l_alice.post("/webui/alice?action=upload&subaction=createdirectory", "NEWDIR1", "d5logdir");
		// old.txt exists before the folder default changes, so it shows whether the default
		// reaches existing files.
		upload(l_alice, "/alice/d5logdir", "old.txt", "o");
		assertTrue(details(l_alice, "/alice/d5logdir", "directorylogging").contains("name=\"forcedaccesslogging\" value=\"OFF\" checked"));
		// The form states that the setting was OFF when shown, and the scope covers the folder and
		// everything below it.
		String[] l_form = { "forcedaccesslogging", "ON", "forcedaccesslogging_original", "OFF", "logging_scope", "directory_and_subresources" };
		l_page = details(l_alice, "/alice/d5logdir", "updatedirectorylogging", l_form);
		assertTrue(l_page, l_page.contains("The default logging setting was changed."));
		// the same form again: the setting changed since it was shown, so only the error page answers
		l_page = details(l_alice, "/alice/d5logdir", "updatedirectorylogging", l_form);
		assertTrue(l_page, l_page.contains("Someone else changed this setting at the same time.") && l_page.split("<html", -1).length == 2);
		// old.txt now logs, although it was uploaded before the change.
		assertTrue(l_alice.get("/webui/alice/d5logdir/old.txt?action=log&subaction=print").contains("Access logging is on."));
		upload(l_alice, "/alice/d5logdir", "new.txt", "n");
		// A file uploaded afterwards logs its upload as Write.
		assertTrue(l_alice.get("/webui/alice/d5logdir/new.txt?action=log&subaction=print").contains("<td>Write</td>"));
	}
}
