/*
 * Drives the ticket and invitational-group pages of the web app through WebuiTestServer sessions.
 * alice is logged in as the owner, and fresh sessions with no login act as visitors. Helpers build
 * invitationalGroup page paths, make a uniquely named folder holding f.txt by posting the upload
 * form, and create file tickets directly on the storage entry under an administrator context,
 * committing it before any web request uses the ticket. Each test sets up its own folder and
 * judges results by page text: ticket IDs, links, error messages, and whether a visitor's listing
 * or details page says Permission denied before and after a ticket is used.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;

//
// InvitationTest - tickets and invitational groups, through the web app as alice and her
// visitors would use them
//
public class InvitationTest
{
	/**
	 * Builds the invitationalGroup action path for the entry and subaction; callers append extra
	 * query text such as &ticket=<id> themselves.
	 */
	private static String tickets(String p_path, String p_subaction)
	{
		return WebuiUtil.getWebuiPath(p_path, "invitationalGroup", p_subaction, null);
	}

	/** Alice's new folder with a file "f.txt" holding "one". */
	private static String folderWithFile(WebuiTestServer p_alice) throws Exception
	{
		String l_dir = PermissionsTest.newFolder(p_alice, "/alice", "inv");
		// Posts the upload form with a single file field carrying f.txt and its content. The
		// targetpath value is the full file path with its first six characters dropped. The later
		// size check of 3 relies on this content.
		p_alice.postMultipart(WebuiUtil.getWebuiPath(l_dir, "upload", "file", null) + "&numbertoupload=1",
			"targetpath", WebuiUtil.getFullFilePath(l_dir).substring(6), "file:file1", "f.txt:one", "Upload", "Upload");
		return l_dir;
	}

	/** The file entry, read through an administrator's context. */
	private static FileSystemEntry entry(String p_path) throws Exception
	{
		// Reads the entry outside the web app's permission checks; it is used both to create
		// tickets and to read back the stored size.
		return FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), p_path, false, AdminUtil.getContextForAdmin("InvitationTest"));
	}

	/** A file ticket (no web page creates one); expired when p_expired. */
	private static String fileTicket(String p_path, boolean p_write, boolean p_expired) throws Exception
	{
		FileSystemEntry l_entry = entry(p_path);
		// A timestamp one second in the past makes the ticket expired from the start; null sets no
		// expiry time.
		String l_id = l_entry.createTicket(p_write, p_expired ? new Timestamp(System.currentTimeMillis() - 1000) : null).getTicketID();
		// Commits the entry's context so the ticket is stored before any web request uses its ID.
		l_entry.getContext().commitContext();
		return l_id;
	}

	/** The visitor's listing of the folder, or the error that replaces it. */
	private static String view(WebuiTestServer p_browser, String p_path) throws Exception
	{
		return p_browser.get(WebuiServlet.getViewPath(p_path));
	}

	@Test
	public void fileTicketsShowAndDelete() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_file = folderWithFile(l_alice) + "/f.txt";
		String l_id = fileTicket(l_file, false, false);

		// The tickets page lists the ID in a table cell. Its showOldTicket link leads to a page
		// holding a -tid_ link for the same ID. Following deleteOldTicket removes the ID, after
		// which asking for it by ID reports not found.
		String l_page = l_alice.get(tickets(l_file, "printTicket"));
		assertTrue(l_page.contains("<td>" + l_id + "</td>"));
		assertTrue(l_alice.get(PermissionsTest.link(l_page, "showOldTicket")).contains("-tid_" + l_id + "\""));
		l_page = l_alice.get(PermissionsTest.link(l_page, "deleteOldTicket"));
		assertFalse(l_page.contains(l_id));
		assertTrue(l_alice.get(tickets(l_file, "showOldTicket") + "&ticket=" + l_id).contains("The ticket was not found."));
	}

	@Test
	public void createTicketRefusesBadNameAndExpiry() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_dir = PermissionsTest.newFolder(l_alice, "/alice", "inv");
		// Goes from printTicket to the addTicket page and takes its createticket form target; both
		// posts below reuse that target. An empty name is refused even with a numeric duration,
		// and a non-numeric duration is refused as an expiry.
		String l_create = PermissionsTest.link(l_alice.get(PermissionsTest.link(l_alice.get(tickets(l_dir, "printTicket")), "addTicket")), "createticket");
		assertTrue(l_alice.post(l_create, "groupname", "", "duration", "3600").contains("The ticket name is not valid."));
		assertTrue(l_alice.post(l_create, "groupname", "bad", "duration", "soon").contains("The ticket expiration is not valid."));
	}

	@Test
	public void invitationWithoutPasswordLetsTheVisitorIn() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_dir = folderWithFile(l_alice);
		// A createticket post with duration default answers with the invitation link, picked out
		// by its -t_ marker.
		String l_link = PermissionsTest.link(l_alice.post(tickets(l_dir, "createticket"), "groupname", "open", "duration", "default"), "-t_");

		WebuiTestServer l_visitor = new WebuiTestServer();
		// The visitor is denied until it follows the link, which answers with the WFS_Files frame
		// page. Later requests of that same session can then list f.txt.
		assertTrue(view(l_visitor, l_dir).contains("Permission denied."));
		assertTrue(l_visitor.get(l_link).contains("name=\"WFS_Files\""));
		assertTrue(view(l_visitor, l_dir).contains("f.txt"));
		// the visitor acts as the group (named like the ticket) and has no home folder
		assertTrue(l_visitor.get(Navigation.getPrintLeftFramePath(l_dir)).contains("<b>open</b>"));
	}

	@Test
	public void sendInvitationThenDeleteTicket() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_dir = PermissionsTest.newFolder(l_alice, "/alice", "inv");
		String l_link = PermissionsTest.link(l_alice.post(tickets(l_dir, "createticket"), "groupname", "sent", "duration", "3600"), "-t_");

		String l_page = l_alice.get(tickets(l_dir, "printTicket"));
		// The sendinvitation page carries the invitation link verbatim. Asking for it with a
		// principal that has no ticket reports not found.
		assertTrue(l_alice.get(PermissionsTest.link(l_page, "sendinvitation")).contains(l_link + "\""));
		assertTrue(l_alice.get(tickets(l_dir, "sendinvitation") + "&gprincipal=nobody%40PRIVATE").contains("The folder ticket was not found."));

		// After deleteTicket, the tickets page has no sendinvitation link and the folder's
		// permissions page lists no @PRIVATE principal. The old link also no longer opens the
		// folder to a new visitor.
		assertFalse(l_alice.get(PermissionsTest.link(l_page, "deleteTicket")).contains("sendinvitation"));
		assertFalse(l_alice.get(WebuiUtil.getWebuiPath(l_dir, "permissions", "printchangepermissions", null)).contains("@PRIVATE"));
		WebuiTestServer l_visitor = new WebuiTestServer();
		l_visitor.get(l_link);
		assertTrue(view(l_visitor, l_dir).contains("Permission denied."));
	}

	@Test
	public void invitationWithPasswordAsksForIt() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_dir = folderWithFile(l_alice);
		// createType 1 with a password gives a page with no -t_ link but an -s_ link, whose page
		// offers a joinGroup form.
		String l_page = l_alice.post(tickets(l_dir, "createticket"), "createType", "1", "groupname", "closed", "EXPIRATION_LIMIT", "UNLIMITED",
			"permissions", "read", "newpassword", "sesame", "confirmpassword", "sesame");
		assertFalse(l_page.contains("-t_"));

		WebuiTestServer l_visitor = new WebuiTestServer();
		l_page = l_visitor.get(PermissionsTest.link(l_page, "-s_"));
		String l_join = PermissionsTest.link(l_page, "subaction=joinGroup");
		// A wrong password leaves the visitor denied. The right one returns the WFS_Files frame
		// page and opens the listing.
		assertTrue(l_visitor.post(l_join, "password", "wrong").contains("The password is wrong."));
		assertTrue(view(l_visitor, l_dir).contains("Permission denied."));
		assertTrue(l_visitor.post(l_join, "password", "sesame").contains("name=\"WFS_Files\""));
		assertTrue(view(l_visitor, l_dir).contains("f.txt"));
		// a password that its confirmation does not match makes no ticket
		l_page = l_alice.post(tickets(l_dir, "createticket"), "createType", "1", "groupname", "typo", "EXPIRATION_LIMIT", "UNLIMITED",
			"permissions", "read", "newpassword", "sesame", "confirmpassword", "sesam");
		assertTrue(l_page, l_page.contains("The passwords do not match.") && !l_page.contains("-t_") && !l_page.contains("-s_"));
		// both password fields left empty: the link asks for that empty password and refuses another
		l_page = l_alice.post(tickets(l_dir, "createticket"), "createType", "1", "groupname", "blank", "EXPIRATION_LIMIT", "UNLIMITED",
			"permissions", "read", "newpassword", "", "confirmpassword", "");
		// A fresh session is needed here, since the earlier visitor already joined closed and can
		// see this folder.
		l_visitor = new WebuiTestServer();
		l_join = PermissionsTest.link(l_visitor.get(PermissionsTest.link(l_page, "-s_")), "subaction=joinGroup");
		assertTrue(l_visitor.post(l_join, "password", "wrong").contains("The password is wrong."));
		assertTrue(view(l_visitor, l_dir).contains("Permission denied."));
	}

	@Test
	public void ticketLinkParameterAndCookie() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_file = folderWithFile(l_alice) + "/f.txt";
		// A write ticket on the file; without it, a plain visitor is denied the file's details
		// page.
		String l_id = fileTicket(l_file, true, false);
		String l_details = WebuiUtil.getWebuiPath(l_file, "details", "print", null);

		WebuiTestServer l_visitor = new WebuiTestServer();
		assertTrue(l_visitor.get(l_details).contains("Permission denied."));
		// The /webui/_xy-<nameID>-tid_<ticket> address opens the file's details page, headed by
		// the file path.
		assertTrue(l_visitor.get("/webui/_xy-" + entry(l_file).getNameID() + "-tid_" + l_id).contains("<h3>" + l_file + "</h3>"));
		// the ticket now rides in the XYtid cookie
		assertFalse(l_visitor.get(l_details).contains("Permission denied."));
		// A new session with no cookie is also let in when the ticket comes as the ticket query
		// parameter.
		assertFalse(new WebuiTestServer().get(l_details + "&ticket=" + l_id).contains("Permission denied."));
	}

	@Test
	public void expiredTicketGrantsNothingAndReadTicketNoWrite() throws Exception
	{
		WebuiTestServer l_alice = new WebuiTestServer().login("alice", "alice123");
		String l_file = folderWithFile(l_alice) + "/f.txt";
		String l_details = WebuiUtil.getWebuiPath(l_file, "details", "print", null) + "&ticket=";
		WebuiTestServer l_visitor = new WebuiTestServer();
		// A write ticket created already expired grants the visitor nothing.
		assertTrue(l_visitor.get(l_details + fileTicket(l_file, true, true)).contains("Permission denied."));

		String l_read = fileTicket(l_file, false, false);
		assertFalse(l_visitor.get(l_details + l_read).contains("Permission denied."));
		// A read ticket opens the details page but not an upload; the upload is refused, and the
		// stored size is still 3.
		assertTrue(l_visitor.postMultipart(WebuiUtil.getWebuiPath(l_file, "upload", "file", null) + "&ticket=" + l_read,
			"file:file1", "f.txt:two", "Upload", "Upload").contains("You do not have permission to do that."));
		assertEquals(3, entry(l_file).getEntrySize());
	}
}
