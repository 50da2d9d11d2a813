/*
 * Checks folder permissions and the address book through the web app, using logged-in sessions of
 * the seeded users alice and bob. Each folder test makes a uniquely named folder through the
 * upload form and changes its permissions, either by posting form fields directly or by following
 * links scraped from pages. It then checks whether bob's listing of the folder or a child shows
 * Permission denied. The address book tests add contacts and lists, then find and delete them or
 * change a list's password and expiry, again judging results by page text. InvitationTest also
 * uses link and newFolder.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

//
// PermissionsTest - permissions of folders and the address book, through the web app as the
// seeded users alice and bob would use them
//
public class PermissionsTest
{
	/**
	 * Namespace sent with the userid and email property searches; the displayname search sends
	 * DAV: instead.
	 */
	private static final String NS = "http://www.bridelin.com/namespaces/StorageServer";
	private static final String DENIED = "Permission denied.";
	/**
	 * Shared by all callers of newFolder and changed only inside that synchronized method.
	 */
	private static int m_count = 0;

	/** The first link or form target of the page that contains the text. */
	static String link(String p_page, String p_contains)
	{
		// Scans href and action attributes in page order, case-insensitively, quoted with either
		// kind of quote.
		Matcher l_matcher = Pattern.compile("(?i)(?:href|action)=[\"']([^\"']*)").matcher(p_page);
		while (l_matcher.find())
			if (l_matcher.group(1).replace("&amp;", "&").contains(p_contains))
				return l_matcher.group(1).replace("&amp;", "&").replaceFirst("^http://[^/]*", "");
		// No matching link fails the test, with the whole page in the message.
		throw new AssertionError("no link with " + p_contains + " in " + p_page);
	}

	/** Makes a folder with a unique name under the parent and returns its path. */
	static synchronized String newFolder(WebuiTestServer p_browser, String p_parent, String p_prefix) throws Exception
	{
		// Builds the name from the prefix, the current time in milliseconds modulo 100000, then
		// the counter. For example, prefix inv at a time ending in 12345 with count 3 gives
		// inv123453. The counter keeps names apart when two calls fall in the same millisecond.
		String l_name = p_prefix + System.currentTimeMillis() % 100000 + (++m_count);
		// The NEWDIR1 field names the folder to create under the parent; the response is not
		// checked.
		p_browser.post(WebuiUtil.getWebuiPath(p_parent, "upload", "createdirectory", null), "NEWDIR1", l_name);
		return p_parent + "/" + l_name;
	}

	private static String view(WebuiTestServer p_browser, String p_path) throws Exception
	{
		return p_browser.get(WebuiServlet.getViewPath(p_path));
	}

	private static String perm(String p_path, String p_subaction)
	{
		return WebuiUtil.getWebuiPath(p_path, "permissions", p_subaction, null);
	}

	/** The address book page of the subaction, with extra query text. */
	private static String book(String p_subaction, String p_query)
	{
		// Uses the two-argument getWebuiPath and appends the query text unchanged, so callers pass
		// text starting with & or nothing.
		return WebuiUtil.getWebuiPath("addressbook", p_subaction) + p_query;
	}

	@Test
	public void grantByUserIDIsSavedAndInheritedByNewChild() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		String l_dir = newFolder(l_alice, "/alice", "pgrant");
		assertTrue(view(l_bob, l_dir).contains(DENIED));

		String l_page = l_alice.get(perm(l_dir, "printchangepermissions"));
		l_page = l_alice.post(link(l_page, "printfinduser"));
		// Finds bob by user ID. The result page holds an adduser0 field with the full principal
		// bob@LOCALDB.
		l_page = l_alice.post(link(l_page, "adduserbyuserid"), "userid", "bob");
		assertTrue(l_page.contains("name=\"adduser0\" value=\"bob@LOCALDB\""));
		// Posts the update straight to the folder's path. adduser0 names the new principal, and
		// <principal>@RF holds its read choice. The saved page then shows YesUnchanged selected.
		l_page = l_alice.post(WebuiUtil.getFullFilePath(l_dir), "action", "permissions", "subaction", "updatepermissions",
			"adduser0", "bob@LOCALDB", "bob@LOCALDB@RF", "YesChanged", "cascade", "cascadeNo");
		assertTrue(l_page.contains("<SELECT name=\"bob@LOCALDB@RF\">\n<OPTION value=YesUnchanged SELECTED>"));
		assertFalse(view(l_bob, l_dir).contains(DENIED));

		// A child made after the grant is readable by bob, so new entries pick up the grant.
		String l_child = newFolder(l_alice, l_dir, "kid");
		assertFalse(view(l_bob, l_child).contains(DENIED));

		// no read for bob in new entries; saving the permissions page as shown keeps that
		l_alice.post(link(l_alice.get(perm(l_dir, "viewInheritPermissions")), "updatepermissions"), "bob@LOCALDB@RF", "YesUnchanged", "bob@LOCALDB@MRF", "NoChanged");
		l_page = l_alice.get(perm(l_dir, "printchangepermissions"));
		List<String> l_form = new ArrayList<String>();
		// Rebuilds the form from the page up to </form>. Each name="x" followed by value="v", or
		// by the OPTION right after a SELECT tag, yields a name and value pair. The page is thus
		// resubmitted as displayed.
		for (Matcher l_field = Pattern.compile("name=\"([^\"]*)\"(?: value=\"|>\n<OPTION value=)([^\"\\s>]*)").matcher(l_page.substring(0, l_page.indexOf("</form>"))); l_field.find(); )
			l_form.addAll(Arrays.asList(l_field.group(1), l_field.group(2)));
		l_alice.post(WebuiUtil.getFullFilePath(l_dir), l_form.toArray(new String[0]));
		// Because MRF stayed off, a child made after saving is denied to bob.
		assertTrue(view(l_bob, newFolder(l_alice, l_dir, "kid")).contains(DENIED));
	}

	@Test
	public void removedGrantDenies() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		String l_dir = newFolder(l_alice, "/alice", "prem");
		l_alice.post(WebuiUtil.getFullFilePath(l_dir), "action", "permissions", "subaction", "updatepermissions",
			"adduser0", "bob@LOCALDB", "bob@LOCALDB@RF", "YesChanged");
		assertFalse(view(l_bob, l_dir).contains(DENIED));

		String l_page = l_alice.get(perm(l_dir, "printremovepermissions"));
		// The remove page offers a <principal>@Remove field for bob. Posting it with T drops bob's
		// grant, and his RF field leaves the page.
		assertTrue(l_page.contains("name=\"bob@LOCALDB@Remove\""));
		l_page = l_alice.post(WebuiUtil.getFullFilePath(l_dir), "action", "permissions", "subaction", "removepermissions",
			"bob@LOCALDB@Remove", "T", "cascade", "cascadeNo");
		assertFalse(l_page.contains("bob@LOCALDB@RF"));
		assertTrue(view(l_bob, l_dir).contains(DENIED));
	}

	@Test
	public void findPrincipalBySearchAndPick() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_alice, "/alice", "psearch");
		String l_find = link(l_alice.get(perm(l_dir, "printfinduser")), "dofindprincipalbysearch");

		// Property 0 selects the propname0 and propns0 fields as the searched property, and
		// contains is the text to match.
		String l_page = l_alice.post(l_find, "property", "0", "propname0", "userid", "propns0", NS, "contains", "bob", "vserver", "XY_ALL_LOCATIONS", "scope", "/");
		assertTrue(l_page.contains("name=\"adduser0\" value=\"bob@LOCALDB\""));
		assertTrue(l_alice.post(l_find, "property", "0", "propname0", "userid", "propns0", NS, "contains", "zzqx", "vserver", "XY_ALL_LOCATIONS")
			.contains("No matches were found."));

		// several matches: pick one from the list
		l_page = l_alice.post(l_find, "property", "1", "propname1", "displayname", "propns1", "DAV:", "contains", "b", "vserver", "XY_ALL_LOCATIONS");
		Matcher l_bob = Pattern.compile("name=\"userid(\\d+)\" value=\"bob@LOCALDB\"").matcher(l_page);
		assertTrue(l_page, l_bob.find());
		// bob's row index from the list is used for both the includeuser and userid fields of the
		// pick.
		l_page = l_alice.post(link(l_page, "addprincipalstopermissions"), "noofusers", "9", "includeuser" + l_bob.group(1), "on", "userid" + l_bob.group(1), "bob@LOCALDB");
		assertTrue(l_page.contains("name=\"adduser0\" value=\"bob@LOCALDB\""));
	}

	@Test
	public void findPrincipalByContactAndNoCriteriaRefused() throws Exception
	{
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		// bob adds alice as a contact first, so the find page lists her as an option.
		l_bob.post(book("addContactNoSearch", ""), "userid", "alice");
		String l_dir = newFolder(l_bob, "/bob", "pcontact");
		String l_page = l_bob.get(perm(l_dir, "printfinduser"));
		assertTrue(l_page.contains("<option value=\"alice@LOCALDB\">"));
		String l_byContact = link(l_page, "dofindprincipalbycontact");

		assertTrue(l_bob.post(l_byContact, "contact", "alice@LOCALDB").contains("name=\"adduser0\" value=\"alice@LOCALDB\""));
		// A post with no contact is refused with a prompt to enter something.
		assertTrue(l_bob.post(l_byContact).contains("Please enter something to search for."));
	}

	@Test
	public void inheritPermissionsCascadeToExistingChild() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		String l_dir = newFolder(l_alice, "/alice", "pinherit");
		String l_child = newFolder(l_alice, l_dir, "old");

		String l_page = l_alice.get(perm(l_dir, "viewInheritPermissions"));
		// MRF is the field for what lies inside the folder, next to RF for the folder itself.
		assertTrue(l_page.contains("name=\"AUTHENTICATED@PUBLIC@MRF\""));
		// read for what lies inside only, pushed down to the existing child
		l_alice.post(link(l_page, "updatepermissions"), "AUTHENTICATED@PUBLIC@RF", "NoUnchanged", "AUTHENTICATED@PUBLIC@MRF", "YesChanged", "cascade", "cascadeOverwrite");
		// With RF off and MRF on, pushed down by cascadeOverwrite, bob is denied the folder but
		// can read the child that already existed.
		assertTrue(view(l_bob, l_dir).contains(DENIED));
		assertFalse(view(l_bob, l_child).contains(DENIED));
	}

	@Test
	public void findAndAddContactThenDelete() throws Exception
	{
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		String l_page = l_bob.get(book("adduserpage", ""));
		assertTrue(l_page.contains("value=\"findcontacts\""));
		// A userid search for zzqx finds nobody.
		assertTrue(l_bob.post("/webui", "action", "addressbook", "subaction", "findcontacts", "property", "0", "propname0", "userid", "propns0", NS,
			"contains", "zzqx", "vserver", "XY_ALL_LOCATIONS").contains("No users were found."));
		// no property chosen: nothing is searched
		assertTrue(l_bob.post("/webui", "action", "addressbook", "subaction", "findcontacts", "contains", "zzqx", "vserver", "XY_ALL_LOCATIONS")
			.contains("No users were found."));
		// Property 2 with the email field matches alice by alice@. The add link is picked by
		// subaction=adduser& so that a longer subaction name does not match.
		l_page = l_bob.post("/webui", "action", "addressbook", "subaction", "findcontacts", "property", "2", "propname2", "email", "propns2", NS,
			"contains", "alice@", "vserver", "XY_ALL_LOCATIONS");
		l_page = l_bob.post(link(l_page, "subaction=adduser&"), "noofusers", "1", "includeuser0", "on", "userid0", "alice@LOCALDB");
		// The contact shows as a link with alias=alice%40LOCALDB, and following that link removes
		// her.
		assertTrue(l_page.contains("alias=alice%40LOCALDB"));

		l_page = l_bob.get(link(l_page, "alias=alice%40LOCALDB"));
		assertFalse(l_page.contains("alias=alice%40LOCALDB"));
		// Adding an unknown user ID directly reports that no users were found.
		assertTrue(l_bob.post("/webui", "action", "addressbook", "subaction", "addContactNoSearch", "userid", "nosuchuser")
			.contains("No users were found."));
	}

	@Test
	public void newListAndDuplicateName() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		// nanoTime keeps the list name apart from lists made in earlier runs.
		String l_name = "list" + System.nanoTime();
		// Two hops: from the print page to addlistpage, then to its addlist form target.
		String l_add = link(l_alice.get(link(l_alice.get(book("print", "")), "addlistpage")), "addlist");
		// A new list opens its own page titled with its name, and a second add with the same name
		// is refused.
		assertTrue(l_alice.post(l_add, "newlistname", l_name).contains("<title>" + l_name + "</title>"));
		assertTrue(l_alice.get(book("print", "")).contains(">" + l_name + "</a>"));
		assertTrue(l_alice.post(l_add, "newlistname", l_name).contains("A list with that name already exists."));
	}

	@Test
	public void listMembers() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		l_alice.post(book("addContactNoSearch", ""), "userid", "bob");
		String l_page = l_alice.post(book("addlist", ""), "newlistname", "members" + System.nanoTime());
		l_page = l_alice.get(link(l_page, "addlistmemberpage"));
		// Cuts the value of the listname field out of the whole page.
		String l_list = l_page.replaceAll("(?s).*name=\"listname\" value=\"([^\"]*)\".*", "$1");
		// An unknown list name yields no matches.
		assertTrue(l_alice.get(book("addlistmemberpage", "&listname=nolist%40PRIVATE")).contains("No matches were found."));

		// Adds bob as a member; the member link, when followed, removes him again.
		l_page = l_alice.post("/webui", "action", "addressbook", "subaction", "addlistmembers", "listname", l_list, "contact", "bob@LOCALDB");
		assertTrue(l_page.contains("member=bob%40LOCALDB"));
		l_page = l_alice.get(link(l_page, "member=bob%40LOCALDB"));
		assertFalse(l_page.contains("member=bob%40LOCALDB"));

		// A findcontacts search that carries a listname leads to addSearchListMembers, a second
		// way to add bob.
		l_page = l_alice.post("/webui", "action", "addressbook", "subaction", "findcontacts", "listname", l_list,
			"property", "0", "propname0", "userid", "propns0", NS, "contains", "bob", "vserver", "XY_ALL_LOCATIONS");
		l_page = l_alice.post(link(l_page, "addSearchListMembers"), "listname", l_list, "noofusers", "1", "includeuser0", "on", "userid0", "bob@LOCALDB");
		assertTrue(l_page.contains("member=bob%40LOCALDB"));
	}

	@Test
	public void listPasswordAndExpiration() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_page = l_alice.post(book("addlist", ""), "newlistname", "secured" + System.nanoTime());
		// Pulls the hex list ID out of a listname=...%40PRIVATE link and writes the %40 back as @.
		String l_list = l_page.replaceAll("(?s).*listname=([0-9a-f]+)%40PRIVATE.*", "$1@PRIVATE");

		String l_change = link(l_alice.get(link(l_page, "printlistpassword")), "changepassword");
		// With passwordbox true, entries that differ are refused. Matching ones set the password,
		// and the page then shows Password: Yes.
		assertTrue(l_alice.post(l_change, "listname", l_list, "passwordbox", "true", "newpassword", "pw1", "confirmpassword", "pw2")
			.contains("The password and its confirmation do not match."));
		l_page = l_alice.post(l_change, "listname", l_list, "passwordbox", "true", "newpassword", "pw1", "confirmpassword", "pw1");
		assertTrue(l_page.contains("The list password was changed.") && l_page.contains("Password: Yes"));

		l_change = link(l_alice.get(link(l_page, "printlistexpiration")), "changeexpiration");
		// Choosing an expiry from the select with fromNow 2 changes it, and the page no longer
		// says Expires: Never.
		l_page = l_alice.post(l_change, "listname", l_list, "expirationbox", "true", "expiration_select", "86400", "fromNow", "2");
		assertTrue(l_page.contains("The list expiration was changed.") && !l_page.contains("Expires: Never"));
	}
}
