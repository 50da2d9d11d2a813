/*
 * Walks through the file pages of the web app over HTTP as alice or bob. It covers details and
 * quota, content type and editing, uploads, deletion with and without a trash can, move, copy,
 * rename, zip download and e-mail links. Each test makes its own folder with newFolder, so tests
 * never share entries. upload and multiple build the multipart and multi-select forms the way the
 * pages post them, link takes targets out of a page, and leadsTo checks where a result page's
 * button goes. One test creates a top-level folder through the admin API and commits it before
 * logging in.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.FileSystem;

//
// FilesTest - details, quota, content type, edit, delete and trash, move, copy, rename, mail links,
// download and upload, through the web app as a user would use them
//
public class FilesTest
{
	private static int m_count = 0;

	private static synchronized String unique(String p_prefix)
	{
		// Clock digits keep runs apart, and the synchronized counter keeps calls within a run
		// apart. Leading zeros vanish: "fi" with the clock ending in 00042 on the seventh call
		// gives "fi427".
		return p_prefix + System.currentTimeMillis() % 100000 + (++m_count);
	}

	/** Makes a folder with a unique name in the parent and returns its path. */
	private static String newFolder(WebuiTestServer p_b, String p_parent) throws Exception
	{
		String l_name = unique("fi");
		// The creation is not checked here; later steps fail if the folder is missing.
		p_b.post("/webui" + p_parent + "?action=upload&subaction=createdirectory", "NEWDIR1", l_name);
		return p_parent + "/" + l_name;
	}

	/** Uploads into the folder or onto the file: "name:content" pairs, as the upload form posts them. */
	private static String upload(WebuiTestServer p_b, String p_target, boolean p_overwrite, String... p_files) throws Exception
	{
		// Name and value pairs for postMultipart, starting with targetpath, whose slashes are
		// encoded as %2F.
		List<String> l_parts = new ArrayList<String>(Arrays.asList("targetpath", p_target.replace("/", "%2F")));
		if (p_overwrite)
			l_parts.addAll(Arrays.asList("overwrite", "overwrite-true"));
		for (int i = 0; i < p_files.length; i++)
			l_parts.addAll(Arrays.asList("file:file" + (i + 1), p_files[i]));
		return p_b.postMultipart("/webui" + p_target + "?action=upload&subaction=file", l_parts.toArray(new String[0]));
	}

	/** Posts the listing's multi-select form: the subaction, then the selected paths and extra fields. */
	private static String multiple(WebuiTestServer p_b, String p_dir, String p_sub, String[] p_files, String... p_fields) throws Exception
	{
		// numFiles gives how many fileN fields follow, and jsp_charset the charset of the fields.
		List<String> l_form = new ArrayList<String>(Arrays.asList("numFiles", "" + p_files.length, "jsp_charset", "UTF-8"));
		for (int i = 0; i < p_files.length; i++)
			l_form.addAll(Arrays.asList("file" + i, p_files[i]));
		l_form.addAll(Arrays.asList(p_fields));
		return p_b.post("/webui" + p_dir + "?action=multiple&subaction=" + p_sub, l_form.toArray(new String[0]));
	}

	/** The first link or form target of the page that contains the text, as the browser sends it. */
	private static String link(String p_page, String p_contains)
	{
		// Only double-quoted attributes, matched with case. The text is compared before &amp; is
		// unescaped, so a p_contains with an ampersand must be written as &amp;, as in the trash
		// test's delete link. The returned URL has it unescaped.
		Matcher l_m = Pattern.compile("(?:href|action)=\"([^\"]*)").matcher(p_page);
		while (l_m.find())
			if (l_m.group(1).contains(p_contains))
				return l_m.group(1).replace("&amp;", "&");
		throw new AssertionError("no link with " + p_contains + " in " + p_page);
	}

	private static String view(WebuiTestServer p_b, String p_dir) throws Exception
	{
		return p_b.get("/webui" + p_dir + "?action=frameset&subaction=view");
	}

	/** Whether the page is one HTML document whose link with the label opens the folder's listing. */
	private static boolean leadsTo(String p_page, String p_dir, String p_label)
	{
		// True only when the page has exactly one "<html" and a link with the label to the
		// folder's view URL, followed by a uniq= value of word characters. Pattern.quote makes the
		// URL, with its ? and &amp;, match literally.
		return p_page.split("<html", -1).length == 2 && Pattern.compile("href=\"" + Pattern.quote(WebuiUtil.getFullFilePath(p_dir)
			+ "?action=frameset&amp;subaction=view&amp;uniq=") + "\\w+\">" + p_label + "<").matcher(p_page).find();
	}

	@Test
	public void detailsAndQuota() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		upload(l_b, l_dir, false, "a.txt:hello");
		String l_page = l_b.get("/webui" + l_dir + "/a.txt?action=details&subaction=print");
		// "hello" is five bytes, and a .txt name gives text/plain.
		assertTrue(l_page, l_page.contains("text/plain") && l_page.contains("5 bytes"));
		l_page = l_b.get("/webui" + l_dir + "?action=frameset&subaction=infopage");
		// A new folder has no quota, shown as None.
		assertTrue(l_page, l_page.contains("Details: " + l_dir) && l_page.contains("<td>None"));
		l_page = l_b.get(link(l_page, "subaction=quotapage"));
		// The quota field is in MB: 2 shows as "2 MB".
		l_page = l_b.post(link(l_page, "subaction=changequota"), "quota", "2");
		assertTrue(l_page, l_page.contains("Details: " + l_dir) && l_page.contains("2 MB"));
	}

	@Test
	public void contentTypeAndEditFile() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		String l_file = l_dir + "/e.txt";
		upload(l_b, l_dir, false, "e.txt:old text");
		String l_page = l_b.get("/webui" + l_file + "?action=details&subaction=editContentType");
		// OTHER in the selection makes the app take the typed type, text/html.
		l_page = l_b.post(link(l_page, "subaction=changeContentType"), "selected_newcontenttype", "OTHER", "other_newcontenttype", "text/html");
		assertTrue(l_page, l_page.contains("<td>text/html</td>"));
		l_page = l_b.get("/webui" + l_file + "?action=details&subaction=editfile");
		// The editor's textarea begins with a newline before the content.
		assertTrue(l_page, l_page.contains(">\nold text</textarea>"));
		// the edit form posts onto the file, which replaces its content
		l_b.postMultipart(link(l_page, "subaction=file"), "targetpath", l_file.replace("/", "%2F"), "content", "new text", "Upload", "Save");
		assertTrue(l_b.get("/webui" + l_file + "?action=details&subaction=editfile").contains(">\nnew text</textarea>"));
		// uploaded onto the file: the picked file replaces it, an empty file slot after it does not
		upload(l_b, l_file, false, "x.txt:picked", ":");
		// The path is still e.txt, so the upload's own name, x.txt, is not used for the file.
		assertTrue(l_b.get("/webui" + l_file + "?action=details&subaction=editfile").contains(">\npicked</textarea>"));
	}

	@Test
	public void uploadSeveralOverwriteAndErrors() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		String l_page = l_b.get("/webui" + l_dir + "?action=upload&subaction=print&numbertoupload=2");
		// numbertoupload=2 gives a second slot, and the form offers the overwrite choice.
		assertTrue(l_page, l_page.contains("name=\"file2\"") && l_page.contains("value=\"overwrite-true\""));
		l_page = upload(l_b, l_dir, false, "u1.txt:one", "u2.txt:two");
		assertTrue(l_page, l_page.contains(l_dir + "/u1.txt") && l_page.contains(l_dir + "/u2.txt"));
		l_page = upload(l_b, l_dir, false, "u1.txt:three");
		// Without overwrite, a name that already exists is refused, with the message given per
		// file.
		assertTrue(l_page, l_page.contains("u1.txt: Not uploaded: the name already exists"));
		l_page = upload(l_b, l_dir, true, "u1.txt:three");
		// With overwrite, "three" replaces "one", so the file is five bytes.
		assertTrue(l_page, l_page.contains("5 bytes"));
		l_page = upload(l_b, l_dir, false, "bad|name.txt:x");
		assertTrue(l_page, l_page.contains("bad|name.txt: The name is not valid."));
		// A quota of 0 leaves no room, so even the seven bytes of "too big" are refused.
		l_b.post("/webui" + l_dir + "?action=details&subaction=changequota", "quota", "0");
		l_page = upload(l_b, l_dir, false, "big.txt:too big");
		assertTrue(l_page, l_page.contains("big.txt: There is not enough space left."));
		// a new folder through its page
		l_page = l_b.get("/webui" + l_dir + "?action=upload&subaction=directory");
		l_page = l_b.post(link(l_page, "subaction=createdirectory"), "NEWDIR1", "newsub");
		// The answer is the listing, holding the new folder's path as a selection value.
		assertTrue(l_page, l_page.contains("value=\"" + l_dir + "/newsub\""));
		// a selection that is no single folder shows the listing with the warning, and no form after it
		l_page = l_b.post("/webui" + l_dir + "?action=upload&subaction=print", "numFiles", "2", "file0", l_dir, "file1", l_dir + "/newsub");
		// Two selected entries cannot be an upload target. The page is a single HTML document, so
		// no upload form follows the listing.
		assertTrue(l_page, l_page.contains("Please select only one folder to upload into.") && l_page.split("<html", -1).length == 2);
		// A file selected alone cannot hold a new folder either.
		l_page = l_b.post("/webui" + l_dir + "?action=upload&subaction=directory", "numFiles", "1", "file0", l_dir + "/u1.txt");
		assertTrue(l_page, l_page.contains("Please select only one folder to create the new folder in.") && l_page.split("<html", -1).length == 2);
		// Cancel on the folder's own upload page stays in the folder
		l_page = l_b.get(PermissionsTest.link(view(l_b, l_dir + "/newsub"), "?action=upload&subaction=print"));
		assertTrue(l_page, leadsTo(l_page, l_dir + "/newsub", "Cancel"));
		// a new version from the details page of a listed file: Back leads to the listing
		l_page = l_b.get(PermissionsTest.link(l_b.get(link(view(l_b, l_dir), "%2Fu1.txt?action=details")), "action=upload&subaction=print"));
		l_page = l_b.postMultipart(link(l_page, "subaction=file"), "targetpath", (l_dir + "/u1.txt").replace("/", "%2F"), "content", "v2", "Upload", "Upload");
		assertTrue(l_page, leadsTo(l_page, l_dir, "Back"));
	}

	@Test
	public void deleteIntoTrashThenEmptyAndDeleteTrash() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("bob", "bob123");
		String l_dir = newFolder(l_b, "/bob");
		// "/bob/" is five characters, so this leaves the folder's name. The files are named after
		// it, so their trash entries differ from those of other runs.
		String l_name = l_dir.substring(5);
		upload(l_b, l_dir, false, l_name + "a:a", l_name + "b:b", l_name + "c:c");
		// The delete link is matched with &amp;, as it stands in the HTML.
		String l_page = l_b.get(link(view(l_b, l_dir), "%2F" + l_name + "a?action=details&amp;subaction=delete"));
		assertTrue(l_page, l_page.contains("Moved to the trash can") && !l_page.contains("value=\"" + l_dir + "/" + l_name + "a\""));
		// Deleting the other two through the multi-select form leaves the folder empty.
		l_page = multiple(l_b, l_dir, "delete", new String[] { l_dir + "/" + l_name + "b", l_dir + "/" + l_name + "c" });
		assertTrue(l_page, l_page.contains("This folder is empty."));
		l_page = view(l_b, "/bob/trash");
		assertTrue(l_page, l_page.contains("/bob/trash/" + l_name + "a") && l_page.contains("/bob/trash/" + l_name + "c"));
		l_page = l_b.get("/webui/bob/trash?action=trash&subaction=print");
		assertTrue(l_page, l_page.contains("name=\"subaction\" value=\"empty\""));
		// The trash page's form posts to the trash URL with action and subaction as fields;
		// "empty" clears the trash.
		l_b.post(link(l_page, "/webui%2Fbob%2Ftrash"), "action", "trash", "subaction", "empty");
		assertTrue(view(l_b, "/bob/trash").contains("This folder is empty."));
		// deleting the trash can itself asks first
		l_page = l_b.get("/webui/bob/trash?action=details&subaction=delete");
		assertTrue(l_page, l_page.contains("name=\"subaction\" value=\"delete\""));
		// The answer is the home listing: the test folder remains and the trash folder is gone.
		l_page = l_b.post(link(l_page, "/webui%2Fbob%2Ftrash"), "action", "trash", "subaction", "delete");
		assertTrue(l_page, l_page.contains("value=\"" + l_dir + "\"") && !l_page.contains("value=\"/bob/trash\""));
	}

	@Test
	public void deleteWhereNoTrashAsksThenDeletesForGood() throws Exception
	{
		// a shared top-level folder of alice's, made by the administrator, has no trash can
		String l_top = "/" + unique("notrash");
		// Uses an admin context, and the new folder is owned by alice@LOCALDB.
		Context l_admin = AdminUtil.getContextForAdmin("FilesTest");
		FileSystem.createTopLevelDirectory(new CreateTopLevelDirectoryData(VirtualServer.getDefaultVirtualServer(), l_top, null, "alice@LOCALDB"), l_admin);
		// Committed before alice logs in, so the web app sees the folder.
		l_admin.commitContext();
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		upload(l_b, l_top, false, "gone.txt:x");
		String l_page = l_b.get("/webui" + l_top + "/gone.txt?action=details&subaction=delete");
		// Without a trash can, the delete link asks for deletion for good and lists the file as a
		// selected value.
		assertTrue(l_page, l_page.contains("Delete these entries for good?") && l_page.contains("value=\"" + l_top + "/gone.txt\""));
		// deleteforce takes the selection as the multi-select form sends it.
		l_page = l_b.post(link(l_page, "subaction=deleteforce"), "numFiles", "1", "file0", l_top + "/gone.txt", "jsp_charset", "UTF-8");
		assertTrue(l_page, l_page.contains("This folder is empty."));
		// The file did not go to alice's trash.
		assertFalse(view(l_b, "/alice/trash").contains(l_top));
	}

	@Test
	public void moveWithBrowseAndMoveIntoItselfRefused() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		String l_dest = newFolder(l_b, l_dir);
		upload(l_b, l_dir, false, "m1.txt:1", "m2.txt:2");
		String[] l_files = { l_dir + "/m1.txt", l_dir + "/m2.txt" };
		String l_page = multiple(l_b, l_dir, "printmove", l_files);
		// The move form posts to domove and has a target path field.
		assertTrue(l_page, l_page.contains("subaction=domove") && l_page.contains("name=\"targetpath\""));
		l_page = l_b.get(WebuiUtil.getBrowseURL(l_dir, null));
		// Browse lists subfolders as links to browse further. At the destination the page offers
		// choose with the folder's path, quoted as &#39;.
		assertTrue(l_page, l_page.contains(WebuiUtil.getFullFilePath(l_dest) + "?action=browse"));
		l_page = l_b.get(WebuiUtil.getBrowseURL(l_dest, null));
		assertTrue(l_page, l_page.contains("choose(&#39;" + l_dest + "&#39;)"));
		// With overwrite F and nothing to overwrite, both files move.
		multiple(l_b, l_dir, "domove", l_files, "targetpath", l_dest, "overwrite", "F");
		l_page = view(l_b, l_dest);
		assertTrue(l_page, l_page.contains(l_dest + "/m1.txt") && l_page.contains(l_dest + "/m2.txt"));
		// Moving the destination into itself, given with a trailing slash, is refused.
		l_page = multiple(l_b, l_dir, "domove", new String[] { l_dest }, "targetpath", l_dest + "/", "overwrite", "F");
		assertTrue(l_page, l_page.contains("A folder cannot be copied or moved into itself."));
		// one file through its own Move link into the first folder, then again after the overwrite question
		String l_move = link(l_b.get(PermissionsTest.link(view(l_b, l_dest), "%2Fm1.txt?action=multiple&subaction=printmove")), "subaction=domove");
		// No overwrite field: the file moves back to the first folder, and the answer is one page
		// listing it there.
		l_page = l_b.post(l_move, "numFiles", "1", "file0", l_dest + "/m1.txt", "targetpath", l_dir + "/");
		assertTrue(l_page, l_page.split("<html", -1).length == 2 && l_page.contains(l_dir + "/m1.txt") && !view(l_b, l_dest).contains("m1.txt"));
		// A new m1.txt in the destination, while the first folder already holds one.
		upload(l_b, l_dest, false, "m1.txt:again");
		// The target name is taken, so the app asks and offers overwrite T. Sending T then moves
		// the file.
		assertTrue(l_b.post(l_move, "numFiles", "1", "file0", l_dest + "/m1.txt", "targetpath", l_dir + "/").contains("name=\"overwrite\" value=\"T\""));
		l_page = l_b.post(l_move, "numFiles", "1", "file0", l_dest + "/m1.txt", "targetpath", l_dir + "/", "overwrite", "T");
		assertTrue(l_page, l_page.split("<html", -1).length == 2 && l_page.contains(l_dir + "/m1.txt") && !view(l_b, l_dest).contains("m1.txt"));
	}

	@Test
	public void copyAsksToOverwriteThenRename() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		upload(l_b, l_dir, false, "c1.txt:1", "c2.txt:two");
		String[] l_c2 = { l_dir + "/c2.txt" };
		String l_page = multiple(l_b, l_dir, "printcopy", l_c2);
		assertTrue(l_page, l_page.contains("subaction=docopy") && l_page.contains("value=\"" + l_dir + "/c2.txt\""));
		// c1.txt exists, so with overwrite F the app asks, offering overwrite T together with the
		// target path.
		l_page = multiple(l_b, l_dir, "docopy", l_c2, "targetpath", l_dir + "/c1.txt", "overwrite", "F");
		assertTrue(l_page, l_page.contains("name=\"overwrite\" value=\"T\"") && l_page.contains("value=\"" + l_dir + "/c1.txt\""));
		multiple(l_b, l_dir, "docopy", l_c2, "targetpath", l_dir + "/c1.txt", "overwrite", "T");
		// c1.txt held "1", one byte. After the copy both files hold "two", so "3 bytes" appears
		// twice: three pieces after the split, minus one.
		assertEquals(2, view(l_b, l_dir).split("3 bytes").length - 1);
		l_page = multiple(l_b, l_dir, "printrename", l_c2);
		assertTrue(l_page, l_page.contains("name=\"new0\""));
		// new0 carries the new name of the first selected entry.
		l_page = multiple(l_b, l_dir, "dorename", l_c2, "new0", "renamed.txt");
		assertTrue(l_page, l_page.contains(l_dir + "/renamed.txt") && !l_page.contains(l_dir + "/c2.txt"));
	}

	@Test
	public void downloadZipWithFolders() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		String l_sub = newFolder(l_b, l_dir);
		upload(l_b, l_dir, false, "z.txt:zip me");
		upload(l_b, l_sub, false, "in.txt:inner");
		// Posts the form body by hand, so the ASCII paths go unencoded. workingdir makes the names
		// in the archive relative to the folder.
		byte[] l_zip = l_b.send("POST", "/webui" + l_dir + ".zip?action=download&subaction=zip", "application/x-www-form-urlencoded",
			("numFiles=2&file0=" + l_dir + "/z.txt&file1=" + l_sub + "&workingdir=" + l_dir + "&jsp_charset=UTF-8").getBytes("UTF-8"));
		// contentType is read after send.
		assertEquals("application/zip", l_b.contentType);
		Map<String, String> l_entries = new HashMap<String, String>();
		ZipInputStream l_in = new ZipInputStream(new ByteArrayInputStream(l_zip));
		for (java.util.zip.ZipEntry l_e; (l_e = l_in.getNextEntry()) != null; )
			l_entries.put(l_e.getName(), new String(l_in.readAllBytes(), "UTF-8"));
		assertEquals("zip me", l_entries.get("z.txt"));
		// Entries in a subfolder keep that folder: with l_dir "/alice/fi11" and l_sub
		// "/alice/fi11/fi12" the name is "fi12/in.txt".
		assertEquals("inner", l_entries.get(l_sub.substring(l_dir.length() + 1) + "/in.txt"));
		// a Japanese browser gets the names in Shift_JIS
		upload(l_b, l_dir, false, "\u65e5\u672c.txt:ja");
		// The header stays on this browser for its later requests.
		l_b.headers.put("Accept-Language", "ja-JP");
		l_zip = l_b.send("POST", "/webui" + l_dir + ".zip?action=download&subaction=zip", "application/x-www-form-urlencoded",
			("numFiles=1&file0=" + java.net.URLEncoder.encode(l_dir + "/\u65e5\u672c.txt", "UTF-8") + "&workingdir=" + l_dir + "&jsp_charset=UTF-8").getBytes("UTF-8"));
		// Decoding both as ISO-8859-1 maps each byte to one char, so the Shift_JIS bytes of the
		// name are found in the raw archive.
		assertTrue(new String(l_zip, "ISO-8859-1").contains(new String("\u65e5\u672c.txt".getBytes("SJIS"), "ISO-8859-1")));
	}

	@Test
	public void mailLinksAndFileIdLink() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		String l_dir = newFolder(l_b, "/alice");
		upload(l_b, l_dir, false, "mail.txt:m");
		// A file and a folder selected together; the page offers a mailto link.
		String l_page = multiple(l_b, l_dir, "printemail", new String[] { l_dir + "/mail.txt", l_dir });
		assertTrue(l_page, l_page.contains("href=\"mailto:?subject="));
		// The first /webui/_xy- path in the page is the link mailed for the file.
		Matcher l_m = Pattern.compile("(/webui/_xy-\\w+)").matcher(l_page);
		assertTrue(l_m.find());
		String l_link = l_m.group(1);
		l_page = l_b.get(l_link);
		// Opened as alice, the link shows the file's path as the heading.
		assertTrue(l_page, l_page.contains("<h3>" + l_dir + "/mail.txt</h3>") && l_page.contains("goBackTo=intellitach-"));
		// bob may not read it: the standalone login, which brings alice back to the file
		WebuiTestServer l_bob = new WebuiTestServer().login("bob", "bob123");
		l_page = l_bob.get(l_link);
		// Bob may not read the file, so the answer is a login form carrying viewFromEmail as the
		// next action.
		assertTrue(l_page, l_page.contains("value=\"viewFromEmail\""));
		// Logging in as alice through that form, on bob's browser, opens the file.
		l_page = l_bob.post(link(l_page, "subaction=standalone"), "nextAction", "viewFromEmail", "XY_username", "alice", "XY_password", "alice123");
		assertTrue(l_page, l_page.contains("<h3>" + l_dir + "/mail.txt</h3>"));
	}

	@Test
	public void emptySelectionMustCheckFile() throws Exception
	{
		WebuiTestServer l_b = new WebuiTestServer().login("alice", "alice123");
		// With nothing selected, the page asks for an entry and still holds /alice in a form
		// value.
		String l_page = multiple(l_b, "/alice", "printmove", new String[0]);
		assertTrue(l_page, l_page.contains("Please select at least one entry.") && l_page.contains("value=\"/alice\""));
	}
}
