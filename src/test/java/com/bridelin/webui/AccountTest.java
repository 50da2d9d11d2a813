/*
 * Drives the account pages of the web app over HTTP and checks the returned HTML and, where it
 * matters, the stored user through PrincipalManager. Each test makes its own user or folder with
 * unique, so tests never share names. The helpers register a user, make a folder and pull links
 * out of a page, so a test follows the same URLs a browser would click. Alice's tests log in with
 * a fixed password, and the registration tests create fresh users. The verification test sets
 * system properties and starts a local SMTP server, and undoes both in its finally block.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.api.ServletUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

//
// AccountTest - preferences, password change, registration, subscriptions, bookmarks and the
// portal pages, through the web app as a user would use them
//
public class AccountTest
{
	/**
	 * Counter shared by every call to unique in this class; it changes only inside the
	 * synchronized method, so two calls in one run never get the same suffix.
	 */
	private static int m_count = 0;

	/** Fills in the new-user form with the password "secret1"; returns the page that follows. */
	private static String register(WebuiTestServer p_browser, String p_id) throws Exception
	{
		// The new-user form must show first. The create request then sends every field of that
		// form, with date format code 19 and GMT, and returns the answer unchecked: callers expect
		// a frameset, or the e-mail address when verification is on.
		assertTrue(p_browser.get("/webui?action=login&subaction=newuser").contains("name=\"newusername\""));
		return p_browser.post(Login.getCreateUserPath(null), "dateformat", "19", "basetimezone", "GMT", "newusername", p_id,
			"password", "secret1", "password2", "secret1", "full_name", "Name " + p_id, "email", p_id + "@localhost", "baselanguage", "en");
	}

	/** The first link or form target of the page that contains the text, as the browser would send it. */
	private static String link(String p_page, String p_contains)
	{
		// Scans href and action attributes in either quote style, ignoring case, and compares
		// after turning &amp; back into &. So p_contains is written as the browser sends it:
		// "subaction=create" matches action="/webui?x=1&amp;subaction=create". When nothing
		// matches, the test fails with the whole page.
		java.util.regex.Matcher l_matcher = java.util.regex.Pattern.compile("(?i)(?:href|action)=[\"']([^\"']*)").matcher(p_page);
		while (l_matcher.find())
			if (l_matcher.group(1).replace("&amp;", "&").contains(p_contains))
				return l_matcher.group(1).replace("&amp;", "&");
		throw new AssertionError("no link with " + p_contains + " in " + p_page);
	}

	/** A unique name for a folder or user. */
	private static synchronized String unique(String p_prefix)
	{
		// The clock part, its last five digits, makes clashes with names left by earlier runs
		// unlikely, and the counter keeps names apart within a run. Example: prefix "pref", clock
		// ending in 12345, third call gives "pref123453".
		return p_prefix + System.currentTimeMillis() % 100000 + (++m_count);
	}

	/** Makes a folder in a home folder and returns its path. */
	private static String newFolder(WebuiTestServer p_browser, String p_parent, String p_prefix) throws Exception
	{
		String l_name = unique(p_prefix);
		// The name goes in the NEWDIR1 field. The answer is not checked, so a failed creation
		// shows up only when the returned path is used.
		p_browser.post(WebuiUtil.getWebuiPath(p_parent, "upload", "createdirectory", null), "NEWDIR1", l_name);
		return p_parent + "/" + l_name;
	}

	@Test
	public void preferences() throws Exception
	{
		String l_id = unique("pref");
		WebuiTestServer l_browser = new WebuiTestServer();
		assertTrue(register(l_browser, l_id).contains("<frameset"));
		String l_page = l_browser.get(WebuiServlet.getPrintPreferencesPath());
		// The form must show the e-mail address stored at registration, in a field of size 30.
		assertTrue(l_page, l_page.contains("name=\"fullname\"") && l_page.contains("name=\"dateformat\""));
		assertTrue(l_page, l_page.contains("name=\"emailaddress\" size=\"30\" value=\"" + l_id + "@localhost\""));
		// An address with a non-ASCII letter must be refused. The array is reused below: index 3
		// holds the e-mail value and index 5 the language value.
		String[] l_form = { "fullname", "Renamed " + l_id, "emailaddress", "j\u00f6rg@localhost", "baselanguage", "en", "basetimezone", "GMT", "dateformat", "3" };
		l_page = l_browser.post(WebuiServlet.getUpdatePreferencesPath(), l_form);
		assertTrue(l_page, l_page.contains("The e-mail address is not valid"));
		// Fixes the address and switches the language to "de". A saved change answers with a
		// script that reloads the whole window instead of a form.
		l_form[3] = l_id + "@localhost";
		l_form[5] = "de";
		l_page = l_browser.post(WebuiServlet.getUpdatePreferencesPath(), l_form);
		assertTrue(l_page, l_page.contains("top.location.href="));
		// rightTargetPath gives the start frameset with the preferences print page in its right
		// frame.
		l_page = l_browser.get("/webui?rightTargetPath=" + ServletUtil.string2HttpSafe(WebuiServlet.getPrintPreferencesPath()));
		assertTrue(l_page, l_page.contains("<frameset") && l_page.contains("subaction=print"));
		// Checks the stored user, not only the page: language "de", date format code 3 and the new
		// display name.
		UserBase l_user = PrincipalManager.findUser(l_id, null);
		assertEquals("de", l_user.getLanguageCode());
		assertEquals(3, l_user.getDateFormatCode());
		assertEquals("Renamed " + l_id, l_user.getDisplayName());
	}

	@Test
	public void changePassword() throws Exception
	{
		String l_id = unique("pw");
		WebuiTestServer l_browser = new WebuiTestServer();
		register(l_browser, l_id);
		String l_page = l_browser.get(WebuiServlet.getPrintPasswordPath());
		assertTrue(l_page, l_page.contains("name=\"oldpassword\""));
		// Each row holds the old password, the new one, the repeat and the expected message.
		// "short" has five characters, one fewer than the minimum. The last row pairs valid new
		// passwords with a wrong old one. Every case must show its message and the form again.
		String[][] l_errors = { { "secret1", "newpass1", "newpass2", "The new passwords do not match." },
			{ "secret1", "short", "short", "at least 6 characters" }, { "wrong11", "newpass1", "newpass1", "The old password is wrong." } };
		for (String[] l_error : l_errors)
		{
			l_page = l_browser.post(WebuiServlet.getServletPath(), "action", "preferences", "subaction", "changepassword",
				"oldpassword", l_error[0], "newpassword1", l_error[1], "newpassword2", l_error[2]);
			assertTrue(l_page, l_page.contains(l_error[3]) && l_page.contains("name=\"oldpassword\""));
		}
		// The real change returns to the preferences page.
		l_page = l_browser.post(WebuiServlet.getServletPath(), "action", "preferences", "subaction", "changepassword",
			"oldpassword", "secret1", "newpassword1", "newpass1", "newpassword2", "newpass1");
		assertTrue(l_page, l_page.contains("name=\"fullname\""));
		// Fresh browsers log in with each password: the new one reaches the preferences form and
		// the old one does not.
		assertTrue(new WebuiTestServer().login(l_id, "newpass1").get(WebuiServlet.getPrintPreferencesPath()).contains("name=\"fullname\""));
		assertFalse(new WebuiTestServer().login(l_id, "secret1").get(WebuiServlet.getPrintPreferencesPath()).contains("name=\"fullname\""));
	}

	@Test
	public void registerWithEmailVerification() throws Exception
	{
		// Port 0 with dynamicPort lets GreenMail pick a free loopback port. The properties below
		// point the app at that port and must be set before register runs.
		GreenMail l_smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		l_smtp.start();
		System.setProperty("webfileserver.email.verification.enabled", "true");
		System.setProperty("webfileserver.smtp.host", "127.0.0.1");
		System.setProperty("webfileserver.smtp.port", String.valueOf(l_smtp.getSmtp().getPort()));
		try
		{
			String l_id = unique("reg");
			// With verification on, the page after registration shows the address the mail went
			// to, not the frameset.
			assertTrue(register(new WebuiTestServer(), l_id).contains(l_id + "@localhost"));
			// Waits at most 5000 ms for one message, then reads the first one received.
			assertTrue(l_smtp.waitForIncomingEmail(5000, 1));
			MimeMessage l_mail = l_smtp.getReceivedMessages()[0];
			assertEquals(l_id + "@localhost", l_mail.getAllRecipients()[0].toString());
			String l_body = GreenMailUtil.getBody(l_mail);
			// Cuts the link out of the body, from the registeruser path up to the next double
			// quote, so the body must hold the link inside a quoted attribute.
			String l_link = l_body.substring(l_body.indexOf("/webui?action=login&subaction=registeruser"));
			l_link = l_link.substring(0, l_link.indexOf('"'));
			assertFalse(PrincipalManager.findUser(l_id, null).isRegistered());
			WebuiTestServer l_browser = new WebuiTestServer();
			// A wrong token is refused and leaves the user unregistered. Only the real link
			// registers the user and opens the frameset.
			assertTrue(l_browser.get(l_link.replaceAll("token=[^&]*", "token=wrong")).contains("The registration link is not valid."));
			assertFalse(PrincipalManager.findUser(l_id, null).isRegistered());
			assertTrue(l_browser.get(l_link).contains("<frameset"));
			assertTrue(PrincipalManager.findUser(l_id, null).isRegistered());
			// The new home folder is expected to list a trash folder.
			assertTrue(l_browser.get(WebuiServlet.getViewPath("/" + l_id)).contains("trash"));
		}
		finally
		{
			// Cleared in finally, so later tests in the same JVM run without verification even
			// when an assertion above fails.
			System.clearProperty("webfileserver.email.verification.enabled");
			System.clearProperty("webfileserver.smtp.host");
			System.clearProperty("webfileserver.smtp.port");
			l_smtp.stop();
		}
	}

	@Test
	public void subscriptions() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_browser, "/alice", "subs");
		// From the folder's details page the test follows the links a user clicks: the folder's
		// subscriptions, then the create page, then the subscribe form's target.
		String l_page = l_browser.get(Details.getPrintDetailsPath(l_dir, "dirList-"));
		l_page = l_browser.get(link(l_browser.get(link(l_page, "subaction=printforresource")), "subaction=create"));
		String l_subscribe = link(l_page, "subaction=subscribe");
		// Posting only a frequency is refused, and the event-type form is shown again.
		l_page = l_browser.post(l_subscribe, "frequency", "1");
		assertTrue(l_page, l_page.contains("Please fill in all fields.") && l_page.contains("name=\"eventType\""));
		// eventType is sent twice, 0 and 2, the way checkboxes post. The answer names both kinds
		// of event.
		l_page = l_browser.post(l_subscribe, "eventType", "0", "eventType", "2", "frequency", "1");
		assertTrue(l_page, l_page.contains("comments") && l_page.contains("uploads, moves and deletions"));
		l_page = l_browser.get(link(l_page, "subaction=unsubscribeforresource"));
		// Counts "subid=" by splitting: a page with one subscription splits into two pieces, which
		// gives 1.
		assertEquals(1, l_page.split("subid=").length - 1);
		assertTrue(l_browser.get(WebuiUtil.getWebuiPath(l_dir, "subs", "print", null)).contains("subaction=printsingleframe"));
		l_page = l_browser.get(WebuiUtil.getWebuiPath(l_dir, "subs", "printsingleframe", null));
		// Follows this folder's unsubscribe link from the single-frame page. Afterwards the folder
		// path no longer appears.
		l_page = l_browser.get(link(l_page, ServletUtil.string2HttpSafe(l_dir) + "?action=subs&subaction=unsubscribe&"));
		assertFalse(l_page, l_page.contains(l_dir));
	}

	@Test
	public void bookmarks() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_browser, "/alice", "bm");
		// Adds the folder as a bookmark from its listing. The answer reloads the navigation frame.
		String l_page = l_browser.get(link(l_browser.get(WebuiServlet.getViewPath(l_dir)), "subaction=addbookmark"));
		assertTrue(l_page, l_page.contains("parent.WFS_Navigation.location.href="));
		String l_nav = l_browser.get(Navigation.getPrintLeftFramePath(l_dir));
		String l_view = ServletUtil.string2HttpSafe(l_dir) + "?action=frameset&subaction=view";
		// The navigation frame now links to the bookmarked folder's listing, which shows the
		// multi-select form.
		assertTrue(l_browser.get(link(l_nav, l_view)).contains("name=\"numFiles\""));
		// The bookmark= link removes the bookmark. Its value is the path relative to the home
		// folder: "/alice/bm123451" loses its first six characters, "/alice", and becomes
		// "./bm123451", then encoded. Afterwards the navigation shows the go-to form without the
		// folder link.
		l_page = l_browser.get(link(l_nav, "bookmark=" + ServletUtil.string2HttpSafe("." + l_dir.substring(6))));
		assertTrue(l_page, l_page.contains("Go to folder") && !l_page.contains(l_view));
		String l_gone = newFolder(l_browser, "/alice", "bm");
		// Going to a folder with bookmarkdir Y also bookmarks it. The answer reloads the files
		// frame and lists the folder as a link.
		l_nav = l_browser.post(Navigation.getGoToDirectoryPath(), "targetpath", l_gone, "bookmarkdir", "Y");
		assertTrue(l_nav, l_nav.contains("parent.WFS_Files.location.href=") && l_nav.contains(">" + l_gone + "</a>"));
		// Deleting the folder leaves a bookmark that points nowhere, and following it says so.
		l_browser.get(WebuiUtil.getWebuiPath(l_gone, "details", "delete", null));
		l_page = l_browser.get(link(l_nav, ServletUtil.string2HttpSafe(l_gone) + "?action=frameset&subaction=view"));
		assertTrue(l_page, l_page.contains("The bookmark no longer points to anything."));
		// Removes the stale bookmark. Then addbookmark on /webui with no folder path reports a
		// folder that does not exist.
		l_browser.get(link(l_nav, "bookmark=" + ServletUtil.string2HttpSafe("." + l_gone.substring(6))));
		l_page = l_browser.get("/webui?action=bookmark&subaction=addbookmark");
		assertTrue(l_page, l_page.contains("The bookmarked folder does not exist."));
	}

	@Test
	public void portalPages() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer().login("alice", "alice123");
		// unique("") yields digits only, used as the portlet id in wfsdirID, so each run has its
		// own portlet settings.
		String l_file = unique("p") + ".txt", l_contents = "/webui?action=portal&subaction=dircontents&wfsdirID=" + unique("");
		String l_page = l_browser.get("/webui?action=portal&subaction=fileupload");
		// The file1 value is "name:content", so the file holds the text "portal". targetpath is
		// sent encoded.
		l_page = l_browser.postMultipart(link(l_page, "subaction=doupload"), "targetpath", ServletUtil.string2HttpSafe("/alice"),
			"file:file1", l_file + ":portal", "Upload", "Upload");
		assertTrue(l_page, l_page.contains("The file was uploaded."));
		l_page = l_browser.get(link(l_browser.get(l_contents), "doingWhat=changePortletDirectory"));
		// Takes the id back out of the URL: the text that starts three characters after the index
		// of "ID=".
		l_page = l_browser.post(link(l_page, "subaction=dochangedirectory"), "wfsdirID", l_contents.substring(l_contents.indexOf("ID=") + 3),
			"targetpath", "/alice");
		assertTrue(l_page, l_page.contains("The upload folder was changed."));
		l_page = l_browser.get(l_contents);
		// The portlet now lists /alice and the uploaded file as links.
		assertTrue(l_page, l_page.contains(">/alice</a>") && l_page.contains(">" + l_file + "</a>"));
		l_page = l_browser.get("/webui?action=portal&subaction=userbookmarks");
		assertTrue(l_browser.get(link(l_page, "doingWhat=addBookmark")).contains("subaction=finddirectory&amp;uniq="));
		assertTrue(l_browser.get(Portal.getFileUploadPath("/alice", "", null)).contains("?action=upload&amp;subaction=print&amp;"));
		l_page = l_browser.get("/webui?action=portal&subaction=filessearch");
		// A contains-search on the file name. The results show only after following the search=yes
		// link.
		l_page = l_browser.post(link(l_page, "subaction=dosearch"), "targetpath", "/alice", "fileoper", "contains", "filename", l_file);
		l_page = l_browser.get(link(l_page, "search=yes"));
		assertTrue(l_page, l_page.contains(l_file));
		// the whole name is searched for, "&" too
		l_page = l_browser.post(Portal.getSearchPath("/alice", "", null, 0), "targetpath", "/alice", "fileoper", "contains", "filename", l_file + "&x");
		// With "&x" appended the name matches nothing, so the file must not appear.
		assertFalse(l_page, l_browser.get(link(l_page, "search=yes")).contains(l_file));
		// With 1 as its last argument, the search path answers a page holding printsearch.
		assertTrue(l_browser.post(Portal.getSearchPath("/alice", "", null, 1)).contains("printsearch"));
		l_page = l_browser.get("/webui?action=portal&subaction=filessearch&portaltype=mini");
		// The mini portal type is expected to answer with the error text for minifilessearch.jsp.
		assertTrue(l_page, l_page.contains("Error Printing minifilessearch.jsp"));
	}
}
