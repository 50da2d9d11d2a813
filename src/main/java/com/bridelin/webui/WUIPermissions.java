/*
 * Handles the web UI's permission pages for a storage entry. dispatchPermissions first checks that
 * the user may change permissions, then routes each subaction to a handler that either renders a
 * JSP or changes access control entries and then re-renders the change-permissions page. Handlers
 * pass data to the pages only through request attributes set on p_rd.getReq(), so every attribute
 * must be set before JSPManager.doJSP runs. Principal lookup flows from the find-user page,
 * through a search or a contact pick, into doFinalFindPrincipal, and on to the change page with
 * the chosen principals. Static helpers also build ACE display names, share icons and status text,
 * and a nested list of principal URL scopes.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.AccessControlEntryComparator;
import com.bridelin.common.comparators.api.PrincipalComparator;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrivateGroup;
import com.bridelin.security.api.Property;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.URLMap;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class WUIPermissions
{
	/**
	 * Values placed in the "entryListMode" request attribute for changepermissions.jsp.
	 * ALL_ACE_MODE is used after saves and on plain display. NEW_ACE_MODE is used when principals
	 * have just been picked and put in "includePrincipals".
	 */
	public static final String ALL_ACE_MODE = "ALL_ACE_MODE";
	public static final String NEW_ACE_MODE = "NEW_ACE_MODE";
	
	/**
	 * Action and subaction names go into URLs through WebuiUtil.getWebuiPath and are compared
	 * again in dispatchPermissions, which also uses some of the same strings as literals, so a
	 * change here must be matched there.
	 */
	public static final String ACTION_PERMISSIONS = "permissions";
	public static final String SUBACTION_PRINT_FIND_USER = "printfinduser";
	public static final String SUBACTION_PRINT_CHANGE_PERMISSIONS = "printchangepermissions";
	public static final String SUBACTION_PRINT_REMOVE_PERMISSIONS = "printremovepermissions";
	public static final String SUBACTION_REMOVE_PERMISSIONS = "removepermissions";
	
	public static final int MAX_DEPTH = 5;

	public static String getPrintChangePermissionsPath(RequestData p_rd) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, SUBACTION_PRINT_CHANGE_PERMISSIONS);
	}

	public static String getPrintFindUserPath(String p_entryName, String p_goBackTo) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_entryName, ACTION_PERMISSIONS, SUBACTION_PRINT_FIND_USER, p_goBackTo);	
	}
	
	public static String getPrintChangePermissionsPath(String p_entryName, String p_goBackTo) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_entryName, ACTION_PERMISSIONS, SUBACTION_PRINT_CHANGE_PERMISSIONS, p_goBackTo);	
	}

	public static String getPrintRemovePermissionsPath(String p_fileName, String p_goBackTo) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_PERMISSIONS, SUBACTION_PRINT_REMOVE_PERMISSIONS, p_goBackTo);	
	}

	public static String getRemovePermissionsPath(RequestData p_rd) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, SUBACTION_REMOVE_PERMISSIONS);
	}	
		
	/**
	 * Resolves the label shown for one ACE's principal and returns it escaped for HTML. Throws if
	 * the context user's message bundle can't be loaded.
	 */
	public static String getACEPrincipalDisplayName(FileSystemEntry p_entry, AccessControlEntry p_accessControlEntry)throws Exception
	{
		String l_thisEntryID = p_accessControlEntry.getPrincipalID();
		String l_resourceOwnerID = p_entry.getEntryOwnerPrincipalID();
		UserBase l_user = p_entry.getContext().getContextUser();
		String l_currentUserID = l_user.getPrincipalID();
		boolean l_isOwnerEntry = l_thisEntryID.equals("OWNER@PUBLIC");
		// The generic OWNER@PUBLIC entry is resolved to the entry's actual owner ID, and its final
		// label is wrapped in OWNER_FORMAT further down.
		String l_idToFind = (l_isOwnerEntry)?l_resourceOwnerID:l_thisEntryID;
		MessageBundle l_messageBun = MessageUtil.getUserMessageBundle(l_user);
		if(l_messageBun == null) throw new Exception("WebuiServlet:335 -- can't get message bundle");
		String l_displayName = "";

		// if the ace has all_principals or authenticated, no need to query big principal table, 
		if(l_idToFind.equals("ALL_PRINCIPALS@PUBLIC"))
		{
			l_displayName =  l_messageBun.getString("PUBLIC");
		}
		else if (l_idToFind.equals("AUTHENTICATED@PUBLIC"))
		{
			l_displayName =  l_messageBun.getString("AUTHENTICATED");
		}
		else 
		{
			Principal l_thisPrincipal = PrincipalManager.findPrincipal(l_idToFind);

			// PrivateGroup is tested before Group so that a private list gets the owner-aware
			// label even if it is also a Group. A list owned by the current user shows as
			// GROUP_FORMAT of its name; anyone else's list shows as OTHER_OWNER_LIST_FORMAT with
			// the owner's ID and the list name.
			if (l_thisPrincipal instanceof PrivateGroup)
			{
				// There is a chance that the ACE was created by another user in a public list;
				String l_listOwnerID = ((PrivateGroup)l_thisPrincipal).getOwnerID();
				String l_listOwnerName = PrincipalManager.findUser(l_listOwnerID).getID();
				if(l_currentUserID.equals(l_listOwnerID)) {
					l_displayName =  l_messageBun.getFormattedString("GROUP_FORMAT", l_thisPrincipal.getDisplayName());
				} else {
					Object[] l_args = {l_listOwnerName,l_thisPrincipal.getDisplayName()};
					l_displayName = l_messageBun.getFormattedString("OTHER_OWNER_LIST_FORMAT",l_args);
				}
				
			} else if (l_thisPrincipal instanceof Group)
			{
				l_displayName =  l_messageBun.getFormattedString("GROUP_FORMAT", l_thisPrincipal.getDisplayName());
			}
			else if (l_thisPrincipal == null)
			{
				l_displayName = l_thisEntryID;
			}
			else
			{
				l_displayName =  l_thisPrincipal.getDisplayName(); 
				// A user with an empty display name is shown by ID instead.
				if (l_displayName.equals("")) 
				{
					l_displayName = l_thisPrincipal.getID();
				}
			}
		}
		if(l_isOwnerEntry) {
			l_displayName = l_messageBun.getFormattedString("OWNER_FORMAT", l_displayName);
		}
		// Names come from principal data and end up in HTML, so escaping is done last, after every
		// format has been applied.
		return ServletUtil.makeHtmlSafe(l_displayName);
	}

	/**
	 * Returns one of three localized status strings, or "" when the entry can't carry permissions.
	 * Public access is tested first, so an entry open to everyone reports the public status even
	 * if it is also shared with named principals.
	 */
	public static String getPublicAccessString(RequestData p_rd) throws Exception
	{
		MessageBundle l_msgBun = p_rd.getMessageBundle();
		
		// if entry is not permissionable, don't show it
		if(!p_rd.getContext().isEntryPermissionable(p_rd.getEntry())) return "";

		if (isPubliclyAvailable(p_rd.getEntry())) {
			return l_msgBun.getString("VIEWDOC_SHARED_TO_PUBLIC");
		}
		else if (isShared(p_rd.getEntry())) {
			return l_msgBun.getString("VIEWDOC_SHARED");
		}
		return l_msgBun.getString("VIEWDOC_NOT_SHARED");

	}
	
	/**
	 * Builds a flattened, labeled tree of principal URL scopes below p_url as rows of {label,
	 * path}, descending at most p_limit levels. A limit of 0 or less ends the recursion with an
	 * empty array.
	 */
	public static String[][] getScopeList(BridelinServletContext p_context, int p_limit, String p_url)	throws BridelinException
	{
		String l_ret[][] = new String[0][0];

		if (p_limit <= 0)
			return l_ret;

		// The first map of the "0" lookup stands for p_url itself. Maps with its URL are removed
		// from the "1" lookup so only the other maps remain. If either lookup is empty, or nothing
		// remains after filtering, the result is empty.
		URLMap[] l_absurl = PrincipalManager.mapPrincipalURLSpace(p_url, "0", p_context);
		if (l_absurl == null || l_absurl.length == 0)
			return l_ret;

		URLMap[] l_premaps = PrincipalManager.mapPrincipalURLSpace(p_url, "1", p_context);
		if (l_premaps == null || l_premaps.length == 0)
			return l_ret;

		Vector l_vmaps = new Vector();
		for (int i = 0; i < l_premaps.length; i++)
		{
			if (!l_premaps[i].getURL().equals(l_absurl[0].getURL()))
			{
				l_vmaps.add(l_premaps[i]);
			}
		}

		if (l_vmaps.size() == 0)
			return l_ret;

		URLMap[] l_maps = new URLMap[l_vmaps.size()];
		l_vmaps.copyInto(l_maps);

		// Each path is made relative by cutting everything up to and including the first
		// occurrence of the principal servlet prefix, and a path left empty becomes "/". With
		// prefix "/prin", a URL ending "/prin/groups" becomes "/groups". When the prefix is null
		// or empty the loop is skipped and every element of l_urls stays null.
		String[] l_urls = new String[l_maps.length];
		String l_prefix = Parameters.getPrincipalServletOutPrefix();
		if (l_prefix != null && l_prefix.length() > 0)
		{
			for (int i = 0; i < l_maps.length; i++)
			{
				String l_url = l_maps[i].getURL();
				int l_index = l_url.indexOf(l_prefix);
				if (l_index != -1)
				{
					l_url = l_url.substring(l_index + l_prefix.length());
				}
				if (l_url.length() == 0)
					l_url = "/";
				l_urls[i] = l_url;
			}
		}

		// Only the first remaining map's DAV resourcetype is checked. If it has a value without
		// "collection", the whole level is treated as not browsable and nothing is returned.
		Property l_resourcetype = l_maps[0].getProperty("DAV:", "resourcetype");
		if (l_resourcetype != null)
		{
			String rt = l_resourcetype.getValue();
			if (rt != null && rt.indexOf("collection") == -1)
				{
					return l_ret;
				}
		}

		Vector l_entries = new Vector();

		// Only at the root is an extra row added for p_url itself, labeled by its displayname or
		// by "All users and groups".
		if (p_url.equals("/"))
		{
			l_entries.add(new String[] { getDisplayName(l_absurl[0], "All users and groups"), "/" });
		}

		// Each child row is followed by its own descendants, whose labels carry a prefix so that
		// nesting stays visible in a flat list. From "/", a child "Groups" gives the row "Groups",
		// then ".. Staff" for its child, then ".. Staff - Sales" one level deeper, because below
		// the root a label is prefixed with the parent's name and " - ".
		for (int i = 0; i < l_maps.length; i++)
		{
			String l_lasturlsegment = "";
			if (l_urls[i] != null && l_urls[i].length() != 0)
			{
				l_lasturlsegment = FileSystemUtil.getBaseName(FileSystemUtil.stripTrailingSlash(l_urls[i]));
			}

			String l_name = getDisplayName(l_maps[i], l_lasturlsegment);
			l_entries.add(new String[] { l_name, l_urls[i] });

			if (p_url.equals("/"))
			{
				l_name = ".. ";
			}
			else
			{
				l_name = l_name + " - ";
			}

			// Each level lowers p_limit by one. With p_limit 2 the rows reach the grandchildren of
			// p_url and stop there.
			String[][] l_kids = getScopeList(p_context, p_limit - 1, l_urls[i]);
			for (int j = 0; j < l_kids.length; j++)
				l_entries.add(new String[] { l_name + l_kids[j][0], l_kids[j][1]});

		}

		// Copies the rows into a fresh [n][2] array so that each row has exactly a label and a
		// path.
		l_ret = new String[l_entries.size()][2];
		for (int i = 0; i < l_entries.size(); i++)
		{
			String[] l_src = (String[])l_entries.elementAt(i);
			l_ret[i][0] = l_src[0];
			l_ret[i][1] = l_src[1];
		}

		return l_ret;
	}
	
	/**************************************************************************************************************
	 * This method returns the entry's ACEs sorted with AccessControlEntryComparator, so that multiple permissions
	 * on a folder always appear in the same order.
	 **************************************************************************************************************/
	public static AccessControlEntry[] getSortedACEs(FileSystemEntry p_entry) throws Exception
	{
		p_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC"); // return value is not used
		AccessControlEntry[] l_aces = p_entry.getPrincipalAccessControlEntries();
		// The comparator takes the context user's language code, so the order follows that user's
		// locale. The array from getPrincipalAccessControlEntries is sorted in place and returned.
		Arrays.sort(l_aces, new AccessControlEntryComparator(p_entry.getContext().getContextUser().getLanguageCode()));
		return l_aces;
	}

	/**
	 * Returns an HTML component (the img element) which represents the status of whether the specified
	 * file is shared.
	 */
	public static String getShareIcon(RequestData p_rd, FileSystemEntry p_entry) throws Exception
	{		
		// if entry is not permissionable, don't show it
		if(!p_rd.getContext().isEntryPermissionable(p_entry)) return "";

		// Defaults to the private icon and text. Public is tested before shared so that the
		// stronger status wins.
		String l_imageName = "private.gif";
		String l_text = p_rd.getMessageBundle().getString("VIEWDOC_NOT_SHARED");

		if (isPubliclyAvailable(p_entry)){
				l_imageName = "public_share.gif";
				l_text = p_rd.getMessageBundle().getString("VIEWDOC_SHARED_TO_PUBLIC");
		}
		else if (isShared(p_entry)){
				l_imageName = "share.gif";
				l_text = p_rd.getMessageBundle().getString("VIEWDOC_SHARED");
		}
		p_rd.getMessageBundle();
		// The same localized text fills both alt and title, so it serves as the tooltip and as the
		// fallback text.
		return ("<IMG SRC=" + Parameters.getServletOutPrefix() + "/static/images/" + l_imageName + " BORDER=0 HEIGHT=20 WIDTH=20 ALIGN=BOTTOM " +
		"alt='" + l_text + "' title='" + l_text + "'>");
	}

	/**
	 * Entry point for the permissions action. The permission check runs before any subaction, so a
	 * user who can't change permissions on the entry can't reach even the display-only pages. An
	 * unrecognized subaction raises an exception that names it.
	 */
	protected static void dispatchPermissions(RequestData p_rd) throws Exception
	{
		// verify current user can set permisions on this entry
		if ( !WebuiServlet.canUserChangePermissions(p_rd, p_rd.getEntryName()) )
		{
			throw new EntryPermissionException(p_rd.getVirtualServer(),p_rd.getEntryName(), p_rd.getContext());
		}

		if (p_rd.getSubaction().equals(SUBACTION_PRINT_CHANGE_PERMISSIONS))
		{
			printChangePermissions(p_rd, null, ALL_ACE_MODE);
		}
		else if (p_rd.getSubaction().equals("addprincipalstopermissions"))
		{
			addPrincipalsToPermissions(p_rd, null);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_PRINT_FIND_USER))
		{
			printFindUser(p_rd, null);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_PRINT_REMOVE_PERMISSIONS))
		{
			printRemovePermissions(p_rd);
		}
		else if(p_rd.getSubaction().equals("dofindprincipalbysearch"))
		{
			doFindPrincipalBySearch(p_rd);
		}
		else if(p_rd.getSubaction().equals("dofindprincipalbycontact"))
		{
			doFindPrincipalByContact(p_rd);
		}		
		else if(p_rd.getSubaction().equals("viewInheritPermissions"))
		{
			printInheritPermissions(p_rd);
		}		
		else if(p_rd.getSubaction().equals("removepermissions"))
		{
			removePermissions(p_rd);
		}
		else if(p_rd.getSubaction().equals("updatepermissions"))
		{
			updatePermissions(p_rd);
		}
		else if (p_rd.getSubaction().equals("adduserbyuserid"))
		{
			addUserByUserid(p_rd);
		}
		else
		{
			throw new Exception("WUIPermissions -- Invalid subaction for permissions ("+p_rd.getSubaction()+")");
		}
	}

	protected static void printChangePermissions(RequestData p_rd, String p_error, String p_mode) throws Exception
	{
			// Fetches the entry and sets every attribute that changepermissions.jsp reads, then
			// renders the page with p_error.
			FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(),p_rd.getEntryName(), false, p_rd.getContext());		
			p_rd.getReq().setAttribute("entry", l_entry);
			p_rd.getReq().setAttribute("formTarget", WebuiUtil.getFullFilePath(p_rd.getEntryName()));

			// Go back to
			String l_goBackTo = ((p_rd.getGoBackTo()==null)? "" : p_rd.getGoBackTo());
			// goBackToNew carries the "changePermissions-" marker exactly once. "list" becomes
			// "changePermissions-list", an already prefixed value is kept as is, and a null
			// go-back value becomes "" and then "changePermissions-".
			String l_goBackToNew = ((!l_goBackTo.startsWith("changePermissions-"))? "changePermissions-"+l_goBackTo: ""+l_goBackTo);
			p_rd.getReq().setAttribute("goBackTo", l_goBackTo);
			p_rd.getReq().setAttribute("goBackToNew", l_goBackToNew);
	
			p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getBackPath(p_rd, p_rd.getEntry().getName()));
			p_rd.getReq().setAttribute("backTarget", WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
			p_rd.getReq().setAttribute("genericOwnerPrincipalID", "OWNER@PUBLIC");
			p_rd.getReq().setAttribute("removePermissionsTarget", getPrintRemovePermissionsPath(p_rd.getEntryName(), "changePermissions-"+p_rd.getGoBackTo()));
			p_rd.getReq().setAttribute("findUserTarget", getPrintFindUserPath(p_rd.getEntryName(), "changePermissions-"+p_rd.getGoBackTo()));
			p_rd.getReq().setAttribute("entryListMode",p_mode);
			JSPManager.doJSP("changepermissions.jsp", p_rd, p_error);	
	}
	
	/**
	 * The class only offers static methods, so the private constructor keeps it from being
	 * instantiated.
	 */
	private WUIPermissions()
	{
	}

	private static void doFinalFindPrincipal(RequestData p_rd, Principal[] p_foundPrincipals, PropertyName[] p_searchProps) throws Exception
	{
		// take the results and present them properly for display, then do the proper redirect
		String l_searchOn = "";
		// Results are sorted by ID when the first search property is "userid", and by display name
		// otherwise. The order is descending, following the current user's language.
		String l_sortMode = "DISPLAYNAME";
		if(p_searchProps != null && p_searchProps.length > 0)
		{
			l_searchOn = p_searchProps[0].getName();
			if(l_searchOn.equals("userid"))
			{
				l_sortMode = "ID";
			}
		}
			
		Arrays.sort(p_foundPrincipals, new PrincipalComparator(p_rd.getUser().getLanguageCode(), l_sortMode, "DESCENDING"));
		// These attributes are set before branching so that whichever page is rendered can read
		// them.
		p_rd.getReq().setAttribute("searchOn", l_searchOn);
		p_rd.getReq().setAttribute("foundPrincipals", p_foundPrincipals);
		p_rd.getReq().setAttribute("formTarget", WebuiUtil.getFullFilePath(p_rd.getEntryName()));
		p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
		// Zero matches return to the find-user page with NO_MATCHES_FOUND. One match skips the
		// pick list and opens the change page in NEW_ACE_MODE with that principal. More matches go
		// to founduserlist.jsp.
		if (p_foundPrincipals.length == 0)
		{
			// we must have no principals found, go back to the find user page and display the error
			printFindUser(p_rd, "NO_MATCHES_FOUND");
		}
		else if (p_foundPrincipals.length == 1)
		{
			// if there is only 1 principal then print the change permissions page with it included
			Vector l_includePrincipals = new Vector(1);
			l_includePrincipals.add(p_foundPrincipals[0]);
			p_rd.getReq().setAttribute("includePrincipals", l_includePrincipals);
			printChangePermissions(p_rd, "", NEW_ACE_MODE);
		}
		else
		{
			// we have multiple matches, go to the founduserlist.jsp
			if (PrincipalManager.isContactListEnabled())
			{
				p_rd.getReq().setAttribute("userContactList", p_rd.getUser().getContactList());
			}
			p_rd.getReq().setAttribute("pickPrincipalsTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, "addprincipalstopermissions"));
			p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getCancelPath(p_rd.getEntry()));	
			p_rd.getReq().setAttribute("backTarget", getPrintFindUserPath(p_rd.getEntryName(), p_rd.getGoBackTo()));
			JSPManager.doJSP("founduserlist.jsp", p_rd, null);
		}

	}
	/**
	 * Reads the search text, the scope (default "/") and the location from the request, then
	 * searches each chosen location and merges the results into one PrincipalArray.
	 */
	private static void doFindPrincipalBySearch(RequestData p_rd) throws Exception
	{
		// pull out the params sent to us
		String l_contains = ServletUtil.getStringParameter(p_rd.getReq(),"contains","");
		String l_scope = ServletUtil.getStringParameter(p_rd.getReq(), "scope", "/");
		String l_vServer = ServletUtil.getStringParameter(p_rd.getReq(), "vserver","");

		PropertyName[] l_prop = p_rd.getSearchProperty();
		
		String[] l_vServers;
		// XY_ALL_LOCATIONS expands to every searchable user and group location. Any other value,
		// including the empty default, is searched as a single location.
		if (l_vServer.equals("XY_ALL_LOCATIONS"))
		{
			l_vServers = PrincipalManager.getSearchableUserAndGroupLocations(); 	
		}
		else
		{
			l_vServers = new String[] { l_vServer };
		}
		
		// go ahead and search
		PrincipalArray l_principalArray = new PrincipalArray();
		// With no search property nothing is searched, so the empty result leads
		// doFinalFindPrincipal to report NO_MATCHES_FOUND.
		if (l_prop.length > 0)
		{
			for (int i = 0; i < l_vServers.length; i++)
			{
				// Each location search is capped by getMaxPrincipalSearchResults. If the merged
				// result reports a stopped query, the page is told through maxPrincipalsReached.
				l_principalArray.merge(PrincipalManager.searchPrincipalURLSpace(l_scope,l_prop,new String[] {l_contains},Parameters.getMaxPrincipalSearchResults(), p_rd.getContext(), l_vServers[i]));
			}
			if (l_principalArray.wasQueryStopped())
			{
				p_rd.getReq().setAttribute("maxPrincipalsReached", "TRUE");
			}
		}

		// present everything that was found
		doFinalFindPrincipal(p_rd, (l_principalArray == null)? new Principal[0] : l_principalArray.getPrincipals(), l_prop);
	}

	/**
	 * Builds the result from the contact IDs checked on the find-user page; with none checked it
	 * returns to that page with NO_SEARCH_CRITERIA_FOUND. It passes null search properties, so the
	 * results sort by display name.
	 */
	private static void doFindPrincipalByContact(RequestData p_rd) throws Exception
	{
		// pull out all the contacts that where sent to us and do the search here.
		String[] l_contactChoices = WebuiUtil.getStringArrayParameter(p_rd.getReq(), "contact", null);
		if(l_contactChoices == null)
		{
			// we must not have any contacts found based on the search criteria, return and tell the user this
			printFindUser(p_rd, "NO_SEARCH_CRITERIA_FOUND");
			return;
		}
		Collection l_contactList = new ArrayList(l_contactChoices.length);
		for (int i = 0; i < l_contactChoices.length; i++)
		{
			l_contactList.add(PrincipalManager.findPrincipal(l_contactChoices[i]));
		}
		doFinalFindPrincipal(p_rd, (Principal[]) l_contactList.toArray(new Principal[0]), null);
	}

	/**
	 * Saves the permission changes from the form. For a directory, the "cascade" parameter picks
	 * the mode: "cascadeNo" (the default) changes only this entry, and "cascadeOverwrite" saves
	 * each ACE here and then overwrites the whole subtree with recursivePermissionsOverwrite. Any
	 * other value applies each ACE recursively without overwriting and collects the entries that
	 * failed. For a file, cascade stays off whatever the form sends.
	 */
	private static void updatePermissions(RequestData p_rd) throws Exception
	{
		boolean l_cascade = false;
		boolean l_dontOverwrite = false;
		WUIPermissionEntryChange[] l_permsArray;
		Vector l_vectorProblems = new Vector(0); 
		FileSystemEntry [] l_problems = null;
		DirectoryAccessControlEntry[] l_directoryACE = null;
		AccessControlEntry[] l_accessControlEntry = null;
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), true, p_rd.getContext());		
		l_accessControlEntry = l_entry.getPrincipalAccessControlEntries();
		if (l_entry instanceof FileSystemDirectory)
		{
			 // see if we need to recurse (cascade = selection on the permissions form)
			l_directoryACE = (DirectoryAccessControlEntry[])l_accessControlEntry;
			String l_cascadeString = ServletUtil.getStringParameter(p_rd.getReq(), "cascade", "cascadeNo");
			l_cascade = !l_cascadeString.equals("cascadeNo");
			if (l_cascade)
			{
				l_dontOverwrite = !l_cascadeString.equals("cascadeOverwrite");
			}
		}
		// The dontOverwrite choice is passed on when the change list is built, so it must be
		// settled before this call.
		l_permsArray =	WUIPermissionEntryChange.getWUIPermissionEntryChangeArray(p_rd, l_entry, l_dontOverwrite);


		if ( !l_cascade )
		{
			// go through all of the changes and save them
			for (int i = 0; i < l_permsArray.length; i++)
			{
				setAce(l_permsArray[i], false);
			}
		}
		else 
		{
			// In cascade mode setAce recurses only when dontOverwrite is true. For
			// cascadeOverwrite it saves this level only, and the subtree is handled afterwards in
			// one pass.
			for (int i = 0; i < l_permsArray.length; i++)
			{
				l_problems = setAce(l_permsArray[i], l_dontOverwrite);
				if ( l_problems.length != 0 )
				{
					// Problem entries from different ACEs are merged without duplicates, using
					// Vector.contains and so the entries' equals.
					for (int j=0; j<l_problems.length; j++){
						if (!l_vectorProblems.contains(l_problems[j])){
							l_vectorProblems.add(l_problems[j]);
						}
					}
				}
			}
			// after the saves, see if we need to recurse  (only if we have a directory)
			if ( !l_dontOverwrite )
				l_problems = ((FileSystemDirectory) l_entry).recursivePermissionsOverwrite();
			else {
				if ( l_vectorProblems.size() != 0 )
				{
					// cast from vector to array of FileSystemEntry 
					l_problems = new FileSystemEntry[l_vectorProblems.size()];
					l_problems = (FileSystemEntry[])l_vectorProblems.toArray(l_problems);				
				}
			}

			// Each failing entry is listed by name on its own HTML line after the
			// RECURSIVE_PERMISSIONS_FAILED key in the error page.
			if ( l_problems != null && l_problems.length != 0 )
			{
				// show error
				String l_message = "RECURSIVE_PERMISSIONS_FAILED";
				for (int j=0; j<l_problems.length; j++)
				{
					l_message += " <br>"+l_problems[j].getName();
				}	
				WebuiServlet.printErrorPage(p_rd, l_message, true);
			}
		}
		// show the main permisions page
		printChangePermissions(p_rd, null, ALL_ACE_MODE);
	}

	private static void removePermissions(RequestData p_rd) throws Exception
	{
		boolean l_bCascade = false;
		boolean l_bDirectory = false;
		DirectoryAccessControlEntry[] l_directoryACE = null;
		AccessControlEntry[] l_accessControlEntry = null;
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), true, p_rd.getContext());		
		l_accessControlEntry = l_entry.getPrincipalAccessControlEntries();
		if (l_entry instanceof FileSystemDirectory)
		{
			l_bDirectory = true;
			 // see if we need to recurse (cascade = selection on the permissions form)
			l_directoryACE = (DirectoryAccessControlEntry[])l_accessControlEntry;
			String l_cascade = ServletUtil.getStringParameter(p_rd.getReq(), "cascade", "cascadeNo");
			l_bCascade = !l_cascade.equals("cascadeNo");
		}

		// Only ACEs already on the entry are considered, so a Remove parameter for a principal
		// without an ACE is ignored.
		for (int i = 0; i < l_accessControlEntry.length; i++)
		{
			String l_principalID = l_accessControlEntry[i].getPrincipalID();
			String l_deletethis = ServletUtil.getStringParameter(p_rd.getReq(), l_principalID+"@Remove", "F");
			if ( !l_deletethis.equals("F") )
				if ( l_bCascade && l_bDirectory )
					((FileSystemDirectory)l_entry).deleteAccessControlEntryRecursive(l_principalID);
				else
					l_entry.deleteAccessControlEntry(l_principalID);

		}		
		// show the main permisions page
		printChangePermissions(p_rd, null, ALL_ACE_MODE);
	}


	/**
	 *	Method to actually do the setting of the ACE.
	 */
	private static FileSystemEntry[] setAce(WUIPermissionEntryChange p_wuip, boolean p_bRecurse) throws BridelinException
	{
		// if we have not changed the aces then we are done, return 
		if (!p_wuip.hasChangedAcl()) return new FileSystemEntry[0];
		FileSystemEntry[] l_return;
		// A directory ACE also takes the four inherit flags, can recurse, and returns the entries
		// it could not update. A plain ACE takes only the read, write, delete and permission
		// rights and reports no problems. Unchanged ACEs return an empty array rather than null,
		// so callers can read length directly.
		if (p_wuip.m_ace instanceof DirectoryAccessControlEntry)
		{
			DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry)p_wuip.m_ace;
			l_return = l_dace.setAccessControlEntry(p_bRecurse, p_wuip.m_read, 
				p_wuip.m_write, p_wuip.m_delete, p_wuip.m_perms, p_wuip.m_readInherit, p_wuip.m_writeInherit, 
				p_wuip.m_deleteInherit, p_wuip.m_permsInherit);
		}
		else
		{
			p_wuip.m_ace.setAccessControlEntry(p_wuip.m_read, p_wuip.m_write, p_wuip.m_delete, p_wuip.m_perms);
			l_return = new FileSystemEntry[0];
		}
		return l_return;
	}	

	private static void printFindUser(RequestData p_rd, String p_error) throws Exception
	{
		// Renders finduser.jsp with targets for the three lookup routes: contact pick, search and
		// user ID. The contact list is sent only when the contact list feature is enabled.
		p_rd.getReq().setAttribute("contactTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, "dofindprincipalbycontact"));
		p_rd.getReq().setAttribute("searchTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, "dofindprincipalbysearch"));
		p_rd.getReq().setAttribute("useridTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, "adduserbyuserid"));
		if(PrincipalManager.isContactListEnabled())
		{
			p_rd.getReq().setAttribute("userContactList", p_rd.getUser().getContactList());
		}
		p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
		JSPManager.doJSP("finduser.jsp", p_rd, p_error);
 	}

	private static void printRemovePermissions(RequestData p_rd) throws Exception {
		// Renders removepermissions.jsp; every target it needs is built from the current request
		// data.
		p_rd.getReq().setAttribute("formTarget", WebuiUtil.getFullFilePath(p_rd.getEntryName()));
		p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
		p_rd.getReq().setAttribute("findUserTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_PERMISSIONS, SUBACTION_PRINT_FIND_USER));
		p_rd.getReq().setAttribute("entryListMode",ALL_ACE_MODE);
		JSPManager.doJSP("removepermissions.jsp", p_rd, null);
	}
	
	private static void printInheritPermissions(RequestData p_rd) throws Exception {
		// Renders inheritpermissions.jsp. Its form posts to updatepermissions, and its cancel link
		// returns to printchangepermissions.
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
		p_rd.getReq().setAttribute("entry", l_entry);
		p_rd.getReq().setAttribute("formTarget", WebuiUtil.getWebuiPath(p_rd, "permissions", "updatepermissions"));
		p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getWebuiPath(p_rd, "permissions", "printchangepermissions"));
		p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
		p_rd.getReq().setAttribute("findUserTarget", WebuiUtil.getWebuiPath(p_rd, "permissions", "printfinduser"));
		JSPManager.doJSP("inheritpermissions.jsp", p_rd, null);
	}
	
	private static void addPrincipalsToPermissions(RequestData p_rd, String p_error) throws Exception 
	{
		// Collects the principals checked on founduserlist.jsp. noofusers bounds which row indexes
		// are read and defaults to the maximum search result count. Indexes are visited in
		// ascending order, so principals keep the list's row order. A row counts only when its
		// includeuserN box is "on" and its useridN resolves; if none count, an exception is
		// thrown.
		Vector l_includePrincipals = new Vector();
		int noofUsers = ServletUtil.getIntParameter(p_rd.getReq(), "noofusers", Parameters.getMaxPrincipalSearchResults());
		Iterator l_indexes = getIncludeUserIndexes(p_rd, noofUsers).iterator();
		while (l_indexes.hasNext())
		{
			int i = ((Integer)l_indexes.next()).intValue();
			String l_includeUser = ServletUtil.getStringParameter(p_rd.getReq(), "includeuser"+i, null);
			if (l_includeUser != null && l_includeUser.equals("on"))
			{
				Principal l_prin = PrincipalManager.findPrincipal(ServletUtil.getStringParameter(p_rd.getReq(), "userid"+i, ""));
				if (l_prin != null) 
				{
					l_includePrincipals.add(l_prin);
				}
			}
		}
		if (l_includePrincipals.size() == 0)
		{
			// no users or groups were selected
			throw new Exception("No users were selected in find user page");
		}
		p_rd.getReq().setAttribute("includePrincipals", l_includePrincipals);
		printChangePermissions(p_rd, p_error, NEW_ACE_MODE);
 	}

	/**
	 * Returns the sorted, duplicate-free row indexes named by includeuserN parameters with 0 <= N
	 * < p_noofUsers. The suffix must be in plain decimal form: includeuser07 is dropped because
	 * "7" differs from "07", includeuser-1 fails the range test, and non-numeric suffixes are
	 * skipped through the caught NumberFormatException.
	 */
	private static TreeSet getIncludeUserIndexes(RequestData p_rd, int p_noofUsers)
	{
		TreeSet l_indexes = new TreeSet();
		Enumeration l_names = p_rd.getReq().getParameterNames();
		while (l_names.hasMoreElements())
		{
			String l_name = (String)l_names.nextElement();
			if (l_name.startsWith("includeuser"))
			{
				String l_suffix = l_name.substring("includeuser".length());
				try
				{
					int l_index = Integer.parseInt(l_suffix);
					if (l_index >= 0 && l_index < p_noofUsers && String.valueOf(l_index).equals(l_suffix))
					{
						l_indexes.add(new Integer(l_index));
					}
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return l_indexes;
	}

	/**
	 * Adds one user, found by exact ID in the current user's location, and opens the change page
	 * in NEW_ACE_MODE. A missing parameter and an unknown user both show NO_USERS_FOUND.
	 */
	private static void addUserByUserid(RequestData p_rd) throws Exception
	{
		String l_userid = ServletUtil.getStringParameter(p_rd.getReq(), "userid", null);
		if(l_userid != null)
		{
			UserBase l_user = PrincipalManager.findUser(l_userid, p_rd.getUser().getLocation());
			if(l_user != null)
			{
				Vector l_includePrincipals = new Vector(1);
				l_includePrincipals.add(l_user);
				p_rd.getReq().setAttribute("includePrincipals", l_includePrincipals);
				printChangePermissions(p_rd, null, NEW_ACE_MODE);
			}
			else
			{
				WebuiServlet.printErrorPage(p_rd, "NO_USERS_FOUND", false);
			}
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd,"NO_USERS_FOUND", false);
		}
	}

	/**
	 * Uses the DAV displayname property when it has a value, and p_default otherwise.
	 */
	private static String getDisplayName(URLMap p_map, String p_default)
	{
		Property l_displayname = p_map.getProperty("DAV:", "displayname");
		String l_name = null;
		if (l_displayname != null)
		{
			l_name = l_displayname.getValue();
		}

		if (l_name == null)
		{
			l_name = p_default;
		}
		return l_name;
	}

	/**
	 * An entry counts as public when the all-principals or the authenticated pseudo-principal has
	 * an ACE granting at least one of delete, permission, read or write. An ACE with all four off
	 * is ignored.
	 */
	private static boolean isPubliclyAvailable(FileSystemEntry p_entry) throws Exception {
		AccessControlEntry l_acePub = p_entry.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
		// PUBLIC can have an ACE for this file; if it exists, take it into account
		if (l_acePub != null && (l_acePub.isDeleteable() || l_acePub.isPermissionable() || l_acePub.isReadable() || l_acePub.isWriteable() ))
		{
			return true;
		}
		// check AUTHENTICATED@PUBLIC
		AccessControlEntry l_aceAuth = p_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC");
		if (l_aceAuth != null && ( l_aceAuth.isDeleteable() ||  l_aceAuth.isPermissionable() || l_aceAuth.isReadable() || l_aceAuth.isWriteable() ))
		{
			return true;
		}
		return false;
	}

	/**
	 * True when an ACE for a principal other than the owner grants at least one right. Both the
	 * owner's real ID and the generic OWNER@PUBLIC are skipped, so an entry is not counted as
	 * shared just because its owner has rights.
	 */
	private static boolean isShared(FileSystemEntry p_entry) throws Exception
	{
		AccessControlEntry[] l_ace = p_entry.getPrincipalAccessControlEntries();
		for (int i = 0; i < l_ace.length; i++)
		{
			if (!l_ace[i].getPrincipalID().equals(p_entry.getEntryOwnerPrincipalID()) && !l_ace[i].getPrincipalID().equals("OWNER@PUBLIC")) // skip the owner's own entries
			{
				if (l_ace[i].isDeleteable() || l_ace[i].isPermissionable() || l_ace[i].isReadable() || l_ace[i].isWriteable())
				{
					return true;
				}
			}
		}
		return false;
	}


	private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WUIPermissions.java,v 42.15 2004/09/09 23:10:39 devuser Exp $");
}
