package com.bridelin.webui;

import com.bridelin.common.RandomUtil;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrivateGroup;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.permissions.api.Ticket;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WUIInvitationalGroups
{
	//WUIInvitationalGroups utility methods-------------------
	
	public static String getPrintTicketPath(String p_entryName, String p_goBackTo)
	{
		return(WebuiUtil.getWebuiPath(p_entryName,ACTION_INVGROUP,SUBACTION_PRINT_TICKET,p_goBackTo));
	}

	public static String getDeleteTicketPath(String p_entryName, String p_goBackTo, AccessControlEntry p_ace) throws Exception
	{
		String l_acePrincipalID=p_ace.getPrincipalID();
		// The principal id is encoded before it is appended, since it becomes a query-string
		// value.
		l_acePrincipalID=ServletUtil.string2HttpSafe(l_acePrincipalID);
		return(WebuiUtil.getWebuiPath(p_entryName,ACTION_INVGROUP,SUBACTION_DELETE_TICKET,p_goBackTo)+"&principal="+l_acePrincipalID);
	}

	public static String getPasswordEnabledURL(RequestData p_rd, AccessControlEntry p_ace) throws Exception
	{
		WebuiURL l_url=new WebuiURL(p_rd);
		String l_principalID=p_ace.getPrincipalID();
		PrivateGroup l_group=PrincipalManager.findPrivateGroup(l_principalID);
		// findPrivateGroup may return null for an ACE that is not a private group, and this line
		// then throws. Callers should pass only ACEs from private groups.
		return(l_url.getNameIDURL(p_rd, SHORT_ID_PREFIX, l_group.getShortID()));
	}

	public static String getNonPasswordEnabledURL(RequestData p_rd, AccessControlEntry p_ace) throws Exception
	{
		WebuiURL l_url=new WebuiURL(p_rd);
		String l_principalID=p_ace.getPrincipalID();
		PrivateGroup l_group=PrincipalManager.findPrivateGroup(l_principalID);
		return(l_url.getNameIDURL(p_rd, GROUP_KEY_PREFIX, l_group.getGroupKey()));
	}

	public static String getPrintAddTicketURL(String p_entryName, String p_goBackTo)
	{
		return(WebuiUtil.getWebuiPath(p_entryName, ACTION_INVGROUP,SUBACTION_PRINT_ADD_TICKET,p_goBackTo));
	}
	
	/**
	 * retrieve the email share link for an Access Control Entry
	 */
	public static String getAceEmailShareLink(FileSystemEntry p_entry, AccessControlEntry p_ace,
								String p_linked, String p_notLinked,
								String p_gobackto) throws Exception
	{

		String l_acePrincipalID=p_ace.getPrincipalID();
		PrivateGroup l_privateGroup=PrincipalManager.findPrivateGroup(l_acePrincipalID);	// find private group
		String l_emailLink=null;															// email link

		// The href is built only for private-group ACEs. Other ACEs get the plain p_notLinked
		// text.
		if (l_privateGroup!=null)
		{ // private group found, link to the invitation
				StringBuffer l_href=new StringBuffer("<a href=\"");
				l_href.append(WebuiUtil.getWebuiPath(p_entry.getName(), ACTION_INVGROUP, SUBACTION_SEND_INVITATION, p_gobackto));
				l_href.append("&gprincipal=");
				// The principal id is encoded for use in a URL, because it goes into a query
				// parameter.
				l_href.append(ServletUtil.string2HttpSafe(l_acePrincipalID));
				l_href.append("\">");
				l_href.append(p_linked);
				l_href.append("</a>");
				l_emailLink=l_href.toString();
		}
		else
		{ // not a private group
			l_emailLink=p_notLinked;
		}
		return l_emailLink;
	}

	/**
	 * Return a private group by URI (group key or short id)
	 */
	public static PrivateGroup findPrivateGroupFromURI(HttpServletRequest p_req) throws ServletException, BridelinException
	{
		return findFromURIBy(p_req,true, true);
	}

	/**
	 * Retrieve all the ticket combinations on a file system entry, including directory and file tickets
	 */
	public static Vector getCombinedTickets(FileSystemEntry p_entry) throws Exception
	{
		Vector l_combined=new Vector();														// return combined vector

		// Tickets are collected only for entries the user can set permissions on, or for the
		// entry's owner. Otherwise the result is an empty Vector, not null.
		if (p_entry.isUserPermissionable() || p_entry. getContext().isEntryOwner(p_entry))		// permission check
		{
			Ticket l_fileTickets[]=p_entry.getTickets();									// file tickets
			AccessControlEntry l_dirTickets[]=WUIPermissions.getSortedACEs(p_entry);		// directory tickets

			if (l_fileTickets!=null && l_fileTickets.length >0)								// add file tickets
				l_combined.addAll(Arrays.asList(l_fileTickets));
			if (l_dirTickets!=null && l_dirTickets.length>0)
				for (int i=0; i<l_dirTickets.length; i++)									// process directory tickets
				{
					PrivateGroup l_privateGroup=PrincipalManager.findPrivateGroup(l_dirTickets[i].getPrincipalID());

					// Only ACEs whose principal is a private group count as directory tickets;
					// user and group ACEs are left out.
					if (l_privateGroup!=null)												// only private groups
						l_combined.add(l_dirTickets[i]);									// add group to combined
				}
		}
		return l_combined;
	}

	/**
	 * Retrieve the link to delete an old ticket
	 */
	public static String getDeleteOldTicketPath(RequestData p_rd, String p_ticketID) throws Exception
	{
		// The ticket id is appended without encoding.
		return(WebuiUtil.getWebuiPath(p_rd, ACTION_INVGROUP,SUBACTION_DELETE_OLD_TICKET)+"&ticket="+p_ticketID);
	}

	/**
	 * Retrieve the link to show an old ticket
	 */
	public static String getShowOldTicketPath(RequestData p_rd, String p_ticketID) throws Exception
	{
		return(WebuiUtil.getWebuiPath(p_rd, ACTION_INVGROUP, SUBACTION_SHOW_OLD_TICKET)+"&ticket="+p_ticketID);
	}
	
	/**
	 * checks to see if the current user is a ticket holder or an unauthenticated user
	 * if so, they cannot add a ticket
	 */
	public static boolean isTicketOrUnAuthUser(RequestData p_rd)
	{
		// Users who entered through a private-group link, and anonymous users, may not create
		// tickets.
		return (p_rd.getUser() instanceof PrivateGroupUser ||
							!p_rd.isUserAuthenticated());
	}
	

	/**
	 * return the link that has the target of the New link that toggles between basic and advanced 
	 * ticket creation.
	 */
	public static String creationTypeLinkTarget(RequestData p_rd) throws Exception
	{
		String l_creationTypeLinkTarget=WebuiUtil.getWebuiPath(p_rd.getEntryName(), ACTION_INVGROUP, SUBACTION_PRINT_ADD_TICKET, p_rd.getGoBackTo());
		// A missing or non-basic "createType" value counts as basic only when it equals
		// BASIC_CREATE. The link then toggles to the other mode.
		boolean l_isBasic=ServletUtil.getIntParameter(p_rd.getReq(),"createType", BASIC_CREATE)==BASIC_CREATE;
		if (l_isBasic)
			l_creationTypeLinkTarget=l_creationTypeLinkTarget.concat("&createType="+ADVANCED_CREATE);
		else
			l_creationTypeLinkTarget=l_creationTypeLinkTarget.concat("&createType="+BASIC_CREATE);

		return l_creationTypeLinkTarget;
	}

	//WUIInvitationalGroups dispatch and subactions-------------------------

	/**
	 * Try to take an action based on the subaction
	 */
	protected static void dispatch(RequestData p_rd) throws Exception
	{
		// Every subaction, including the read-only print and show ones, requires the right to
		// change permissions on the entry.
		if(!WebuiServlet.canUserChangePermissions(p_rd,p_rd.getEntryName()))
			throw new EntryPermissionException(p_rd.getVirtualServer(),p_rd.getEntryName(),p_rd.getContext());

		if(p_rd.getSubaction().equals(SUBACTION_CREATE_TICKET))
		{
			createTicket(p_rd);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_PRINT_TICKET))
		{
			printTicket(p_rd, null);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_PRINT_ADD_TICKET))
		{
			printTicketForm(p_rd, null);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_DELETE_TICKET))
		{
			deleteTicket(p_rd);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_SEND_INVITATION))
		{
			sendInvitation(p_rd);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_DELETE_OLD_TICKET))
		{
			deleteOldTicket(p_rd);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_SHOW_OLD_TICKET))
		{
			showOldTicket(p_rd);
		}
		else
		{
			throw new Exception ("WUIInvitationalGroups -- Invalid subaction for permissions ("+p_rd.getSubaction()+")");
		}
	}

	/**
	 * Does the URL have an invitational group that requires
	 * a password
	 */
	protected static boolean hasInvitationThatRequiresPassword(HttpServletRequest p_req) throws ServletException, BridelinException
	{
		// Only the short-id form counts here. A short-id link is the one produced for a
		// password-protected group (see createTicket), while a group-key link gives access without
		// a password.
		return findFromURIBy(p_req,false, true)!=null;
	}

	/**
	 *	Are we entering the password
	 */
	protected static boolean isEnteringPassword(HttpServletRequest p_req) throws ServletException, BridelinException
	{
		String l_query=p_req.getQueryString();
		if (l_query ==null || l_query.equals(""))
			return false;
		// This is a plain substring test on the raw query string. It matches
		// "action=invitationalGroup" anywhere, for example inside another parameter's value, and
		// it ignores the order of the parameters.
		return l_query.indexOf("action="+ACTION_INVGROUP) !=-1
			&& l_query.indexOf("subaction="+SUBACTION_JOIN_GROUP) !=-1;
	}

	/**
	 * Try to join the group based on its private group
	 */
	protected static boolean joinGroup(
											HttpServletRequest p_req, HttpServletResponse p_res, ServletContext p_servletContext) throws Exception
	{

		// A missing "password" parameter is passed on as null to validatePassword.
		String l_password=ServletUtil.getStringParameter(p_req, "password", null);
		// findFromURIBy can return null, for example when the URI has no "/_xy-" segment; this
		// line then throws a NullPointerException.
		PrivateGroup l_group=findFromURIBy(p_req, true, true);
		return l_group.validatePassword(l_password);
	}
	
	/**
	 * Ask for the password from the user
	 */
	protected static void printJoinGroup(
		HttpServletRequest p_req,
		HttpServletResponse p_res,
		ServletContext p_servletContext,
		String p_errorMsg) throws Exception
	{
		// find the private group
		PrivateGroup l_group=findFromURIBy(p_req,false, true);

		// setup servlet request
		String l_entry=ServletUtil.stripServletInPrefixFromURI(p_req.getRequestURI(),Parameters.getWebUIServletName());
		p_req.setAttribute(FORM_TARGET,Parameters.getWebUIServletPath()+l_entry+WebuiUtil.getActionSubactionQueryBegin(ACTION_INVGROUP,SUBACTION_JOIN_GROUP));
		p_req.setAttribute("group",l_group);
		if (!(p_errorMsg==null || p_errorMsg.equals("")))
		{
			p_req.setAttribute("errorMsg",p_errorMsg);
		}

		JSPManager.doJSP("joingroup.jsp",p_req,p_res,p_servletContext,null,null);
	}

	private WUIInvitationalGroups()
	{
	}

	//Private ----------------
	/**
	 * Prefix for a group key in a URI.
	 */
	public static final String GROUP_KEY_PREFIX = "t";
	/* Prefix for a short id in a URI. */
	public static final String SHORT_ID_PREFIX = "s";

	/**
	 * Looks up a private group from a "/_xy-" URI segment. A token "t_<key>" selects by group key
	 * and "s_<id>" by short id. Returns null when both flags are false, when no token matches, or
	 * when the lookup finds nothing.
	 */
	private static PrivateGroup findFromURIBy(HttpServletRequest p_req, boolean p_findByGroupKey, boolean p_findByShortID) throws ServletException, BridelinException
	{
		/* make sure the user wants to find by one of them */
		if (!p_findByGroupKey && !p_findByShortID) {
			return null;
		}
		/* get the URI from HttpServletRequest */
		String l_uri=p_req.getRequestURI();
		/* grab the servlet path and shave off the rest of the URI */
		String l_servletPath=WebuiServlet.getServletPath();
		/* strings to store the group key and the short id in */
		String l_groupKey = null;
		String l_shortID = null;
		/* original group that we're trying to find */
		PrivateGroup l_foundGroup=null;

		// This removes everything up to and including the first occurrence of the servlet path. If
		// the path is absent, the whole URI is parsed as it is.
		if (l_uri.indexOf(l_servletPath)>-1)
			l_uri=l_uri.substring(l_uri.indexOf(l_servletPath)+l_servletPath.length());

		// Only URIs whose path after the servlet prefix starts with "/_xy-" are parsed; any other
		// URI leaves both keys null, so the method returns null.
		if (l_uri.startsWith("/_xy-"))
		{ // need to tokenize
			// Tokens are split on "-", so a group key or short id that contains a "-" is cut at
			// that character and only its first part is looked up.
			StringTokenizer l_strTok=new StringTokenizer(l_uri,"-");
			String l_groupKeyPrefix = GROUP_KEY_PREFIX + "_";
			String l_shortIDPrefix = SHORT_ID_PREFIX + "_";
			boolean l_found = false;
			// Parsing stops at the first token that matches either prefix. If both searches are
			// enabled, whichever prefix appears first in the URI wins.
			while(!l_found && l_strTok.hasMoreTokens())
			{ // parse!
				String l_thisToken=l_strTok.nextToken();
				if (p_findByGroupKey && l_thisToken.startsWith(l_groupKeyPrefix)) {
					l_groupKey=l_thisToken.substring(l_groupKeyPrefix.length());
					l_found = true;	// looks like it's time to quit
				}
				if (p_findByShortID && l_thisToken.startsWith(l_shortIDPrefix)) {
					l_shortID=l_thisToken.substring(l_shortIDPrefix.length());
					l_found = true;	// looks like it's time to quit
				}
			}
		}
		/* The group key was found in the request URI.  Attempt to create and load PrivateGroup
		account by this private group's group key value. */
		if (p_findByGroupKey && (l_groupKey != null) ) {
			l_foundGroup = PrincipalManager.findPrivateGroupByGroupKey(l_groupKey);
		} else if (p_findByShortID && (l_shortID != null) ) {
		/* The short id was found in the request URI.  Attempt to create and load PrivateGroup
		account by this private group's short id value. */
			l_foundGroup = PrincipalManager.findPrivateGroupByShortID(l_shortID);
		}
		return l_foundGroup;
	}

	private static void createTicket(RequestData p_rd) throws Exception
	{
		String l_entryPath=p_rd.getEntryName();														// entry path
		FileSystemEntry l_entry=FileSystem.getEntry(p_rd.getVServer(),l_entryPath,false,p_rd.getContext());

		String l_groupName=ServletUtil.getStringParameter(p_rd.getReq(),"groupname",null);			// group name
		if (l_groupName==null || l_groupName.equals(""))
		{
			printTicketForm(p_rd,"INVALID_TICKET_NAME");
			return;
		}
		String l_expirationLimit=ServletUtil.getStringParameter(p_rd.getReq(),"EXPIRATION_LIMIT","LIMITED");		// limit
		Timestamp l_expirationDate=null;
		// With the default "LIMITED", a missing "duration" parameter gives 3600 seconds, so the
		// group expires one hour from now. Any other limit value leaves the expiration null.
		if (l_expirationLimit.equals("LIMITED"))
		{
				String l_durationString=ServletUtil.getStringParameter(p_rd.getReq(),"duration","default");
				int l_duration=3600;

			try
			{
				if (!l_durationString.equals("default"))
					l_duration=Integer.parseInt(l_durationString);
			}
			catch (NumberFormatException l_nfe)
			{
				printTicketForm(p_rd,"INVALID_TICKET_EXPIRATION");
				return;
			}
			// Zero is rejected, but a negative duration is accepted and gives an expiration date
			// in the past.
			if (l_duration==0)
			{
				printTicketForm(p_rd,"INVALID_TICKET_EXPIRATION");
				return;
			}
			// The multiplier is 1000L, so the product is computed as a long and does not overflow.
			// For example, a duration of 86400 adds 86,400,000 ms, which is one day.
			l_expirationDate=new Timestamp(System.currentTimeMillis() + (1000L * l_duration));
		}

		//do we try to set a password
		String l_newpassword = ServletUtil.getStringParameter(p_rd.getReq(), "newpassword", null);
		String l_confirmpassword = ServletUtil.getStringParameter(p_rd.getReq(), "confirmpassword", null);
		// A password that its confirmation does not match creates no group.
		if (l_newpassword != null && !l_newpassword.equals(l_confirmpassword))
		{
			printTicketForm(p_rd,"PASSWORDS_DONT_EQUAL");
			return;
		}

		// The group is created before the ACE and password steps, so a failure later in this
		// method leaves the group already in existence.
		PrivateGroup l_group=PrincipalManager.createPrivateGroup(p_rd.getUser(),l_groupName,null,l_expirationDate);
		String l_permissionString = ServletUtil.getStringParameter(p_rd.getReq(), "permissions", "read");
		// Any permissions value that contains "write", such as "readwrite", grants write. Read is
		// always granted.
		Boolean l_writeable = l_permissionString.indexOf("write")>-1 ? Boolean.TRUE:Boolean.FALSE;
		
		String l_groupID=l_group.getPrincipalID();
		AccessControlEntry l_ace=l_entry.getAccessControlEntry(l_groupID);
		if (l_ace instanceof DirectoryAccessControlEntry)
		{
			((DirectoryAccessControlEntry)l_ace).setAccessControlEntry(true,Boolean.TRUE,l_writeable,Boolean.FALSE,Boolean.FALSE,Boolean.TRUE,l_writeable,Boolean.FALSE,Boolean.FALSE);
		}
		else
			l_ace.setAccessControlEntry(Boolean.TRUE,l_writeable,Boolean.FALSE,Boolean.FALSE);


		/* Was a new password specified and was that password properly confirmed?  If so,
			set the password for this private group account. */
		boolean l_hasPassword = false;
		// The password is set only when both fields match exactly. A missing value creates the
		// group without a password and shows only the no-password link.
		if (
			(l_newpassword != null) &&
			(l_newpassword.equals(l_confirmpassword)) &&
			(l_group != null)
		) {
			//set the new password
			l_group.setPassword(l_newpassword);
			l_hasPassword=true;
		}

		String l_link = null;

		// The return value is not used.
		WebuiUtil.getFullWebuiURL(p_rd.getReq(),p_rd.getEntryName());
		WebuiURL l_url = new WebuiURL(p_rd);

		String l_email = null;
		FileSystemEntry[] l_entries = {l_entry};
		String l_ticketArray[] = null;


		// A password-protected group is shared through its short-id URL. An unprotected group is
		// shared through its group-key URL, which grants access on its own.
		if (l_hasPassword)
		{
				l_link = l_url.getNameIDURL(p_rd, SHORT_ID_PREFIX, l_group.getShortID());
				l_ticketArray = new String[] {l_group.getShortID()};
				l_email = WebuiUtil.getEmailDirTicketPasswordLink(p_rd, l_entries, l_ticketArray);
				p_rd.getReq().setAttribute("passurl",l_link);
				p_rd.getReq().setAttribute("passemail",l_email);
		}
		else
		{
				l_link = l_url.getNameIDURL(p_rd, GROUP_KEY_PREFIX, l_group.getGroupKey());
				l_ticketArray = new String[] {l_group.getGroupKey()};
				l_email = WebuiUtil.getEmailDirTicketNoPasswordLink(p_rd, l_entries,l_ticketArray);
				p_rd.getReq().setAttribute("nopassurl",l_link);
				p_rd.getReq().setAttribute("nopassemail",l_email);
		}

			p_rd.getReq().setAttribute("entry",l_entry);
			p_rd.getReq().setAttribute(CANCEL_TARGET,getPrintTicketPath(p_rd.getEntryName(), p_rd.getGoBackTo()));
		p_rd.getReq().setAttribute("group",l_group);
		p_rd.getReq().setAttribute("creationTypeLinkTarget",creationTypeLinkTarget(p_rd));

		JSPManager.doJSP("invitation.jsp",p_rd,null);

	}

	private static void deleteTicket(RequestData p_rd) throws Exception
	{
		// An absent "principal" parameter becomes "", which is expected to match no group and to
		// fall into the not-found branch.
		String l_principalID=ServletUtil.getStringParameter(p_rd.getReq(),"principal","");		// get the principal ID
		PrivateGroup l_contact=PrincipalManager.findPrivateGroup(l_principalID);				// find the principal ID
		if (l_contact==null)																	// no matching group
			printTicket(p_rd,"DIRECTORY_TICKET_NOT_FOUND");
		else
		{
			// The group is removed from the current user's contacts; the entry's ACE is not
			// changed here.
			p_rd.getUser().removeContact(l_contact);				// remove it
			printTicket(p_rd,null);
		}
	}

	private static void printTicket(RequestData p_rd, String p_error) throws Exception
	{
		String l_allowCreate="true";		// ok to create
		if (isTicketOrUnAuthUser(p_rd))
			l_allowCreate="false";		// ticket user cannot create new tickets -- nor can unauthenticated users!
		p_rd.getReq().setAttribute("allowcreate",l_allowCreate);

		JSPManager.doJSP("printtickets.jsp",p_rd,p_error);

	}

	private static void printTicketForm(RequestData p_rd, String p_error) throws Exception
	{
		// This repeats the check in dispatch because createTicket reaches this method directly on
		// a validation error.
		if(!WebuiServlet.canUserChangePermissions(p_rd,p_rd.getEntryName()))
			throw new EntryPermissionException(p_rd.getVirtualServer(),p_rd.getEntryName(),p_rd.getContext());

		p_rd.getReq().setAttribute(FORM_TARGET,WebuiUtil.getWebuiPath(p_rd, ACTION_INVGROUP, SUBACTION_CREATE_TICKET));
		p_rd.getReq().setAttribute(CANCEL_TARGET,getPrintTicketPath(p_rd.getEntryName(), p_rd.getGoBackTo()));
		p_rd.getReq().setAttribute(ENTRY_NAME, p_rd.getEntryName());
		p_rd.getReq().setAttribute("creationTypeLinkTarget",creationTypeLinkTarget(p_rd));
		p_rd.getReq().setAttribute("generatedName",generateTicketName(p_rd));

		JSPManager.doJSP("createticket.jsp",p_rd,p_error);
	}

	private static void sendInvitation(RequestData p_rd) throws Exception
	{
		String l_entryPath=p_rd.getEntryName();														// entry path
		FileSystemEntry l_entry=FileSystem.getEntry(p_rd.getVServer(),l_entryPath,false,p_rd.getContext());

		String l_privateGroupPrincipalID = ServletUtil.getStringParameter(p_rd.getReq(), "gprincipal", null);
		// This verifies that the requested group is actually an ACE on this entry before any link
		// for it is built. Without the check, any private-group id could be used to get its key.
		if (!hasAccessControlEntry(l_entry, l_privateGroupPrincipalID))
		{ // group is not a ticket on this entry
			printTicket(p_rd,"DIRECTORY_TICKET_NOT_FOUND");
			return;
		}
		PrivateGroup l_group=PrincipalManager.findPrivateGroup(l_privateGroupPrincipalID);

		String l_noPasswordLink=null;
		String l_passLink=null;
		String l_passEmail=null;

		WebuiUtil.getFullWebuiURL(p_rd.getReq(),p_rd.getEntryName());
		WebuiURL l_url = new WebuiURL(p_rd);
		l_noPasswordLink = l_url.getNameIDURL(p_rd, GROUP_KEY_PREFIX, l_group.getGroupKey());

		String l_noPassEmail = null;
		FileSystemEntry[] l_entries = {l_entry};
		// The no-password group-key link is always produced. The short-id link is added only when
		// a password is set.
		String l_ticketArray[] = {l_group.getGroupKey()};

		l_noPassEmail = WebuiUtil.getEmailDirTicketNoPasswordLink(p_rd, l_entries, l_ticketArray);

		if (l_group.isPasswordSet())
		{
				l_passLink = l_url.getNameIDURL(p_rd, SHORT_ID_PREFIX, l_group.getShortID());
				l_ticketArray = new String[] {l_group.getShortID()};
				l_passEmail = WebuiUtil.getEmailDirTicketPasswordLink(p_rd, l_entries, l_ticketArray);
		}

			p_rd.getReq().setAttribute("entry",l_entry);
			p_rd.getReq().setAttribute(CANCEL_TARGET,getPrintTicketPath(p_rd.getEntryName(), p_rd.getGoBackTo()));
		p_rd.getReq().setAttribute("group",l_group);
			p_rd.getReq().setAttribute("nopassurl",l_noPasswordLink);
			p_rd.getReq().setAttribute("nopassemail",l_noPassEmail);
		if (l_group.isPasswordSet())
		{
					p_rd.getReq().setAttribute("passurl",l_passLink);
					p_rd.getReq().setAttribute("passemail",l_passEmail);
		}

		JSPManager.doJSP("invitation.jsp",p_rd,null);

	}

	private static boolean hasAccessControlEntry(FileSystemEntry p_entry, String p_principalID) throws Exception
	{
		// A missing "gprincipal" parameter is treated as not found.
		if (p_principalID==null)
			return false;
		AccessControlEntry l_aces[]=WUIPermissions.getSortedACEs(p_entry);
		if (l_aces!=null)
			for (int i=0; i<l_aces.length; i++)
				if (p_principalID.equals(l_aces[i].getPrincipalID()))
					return true;
		return false;
	}

	private static String generateTicketName(RequestData p_rd) throws Exception
	{
		// The date in the name follows the user's time zone, so near midnight it can differ from
		// the server's date.
		TimeZone l_userTimeZone = TimeZone.getTimeZone(p_rd.getUser().getTimezoneCode());
		StringBuffer l_prefix=new StringBuffer(p_rd.getMessageBundle().getString("TICKET_PREFIX"));
		l_prefix.append(" ");
		l_prefix.append(p_rd.getEntryName());	// include entry name
		l_prefix.append(" ");
		l_prefix.append(getDateString(l_userTimeZone));	// append date
		String l_generatedName=l_prefix.toString();

		Principal l_contacts[]=p_rd.getUser().getContactList();		// get the contact list
		boolean l_done=l_contacts==null || l_contacts.length==0;	// empty is done

		// The loop repeats the full scan until no private-group contact has the same display name.
		// Each clash adds a new 3-character random suffix to the base name.
		while (!l_done)	// not done
		{
			l_done=true;	// clear flag

			for (int i=0; i<l_contacts.length && l_done; i++)	// loop over contacts
			{
				if (l_contacts[i] instanceof PrivateGroup)
				{
					if (l_contacts[i].getDisplayName().equals(l_generatedName))
					{
						// A clash with a name that already has a random suffix means the random id
						// repeated, so it is logged.
						if (!l_generatedName.equals(l_prefix.toString()))	// check warning
							XSSLog.log(36,"WUIInvitationalGroups.generateDirectoryTicketName:260",
												"User already has group named "+l_generatedName+" is RandomUtil broken?");

						l_generatedName=l_prefix.toString()+" "+RandomUtil.generateURLSafeRandomID(GENERATED_NAME_UNIQUE_LENGTH);	// set new name
						l_done=false;	// not done yet
					}
				}
			}
		}
		return l_generatedName;	// return the generated name
	}

	private static String getDateString(TimeZone p_timezone)
	{
		Calendar l_now=Calendar.getInstance(p_timezone);	// get time zone
		StringBuffer l_dateString=new StringBuffer();
		l_dateString.append(l_now.get(Calendar.YEAR));
		l_dateString.append("-");
		// Calendar.MONTH is 0-based, and there is no zero padding. For example, 5 January 2005
		// gives "2005-1-5".
		l_dateString.append(l_now.get(Calendar.MONTH)+1);		// January=0
		l_dateString.append("-");
		l_dateString.append(l_now.get(Calendar.DATE));
		return l_dateString.toString();
	}

	private static void deleteOldTicket(RequestData p_rd) throws Exception
	{
		FileSystemEntry l_entry=FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
		// getTickets is not checked for null, unlike in getCombinedTickets.
		Ticket l_tickets[]=l_entry.getTickets();
		String l_ticketID=ServletUtil.getStringParameter(p_rd.getReq(), "ticket", null);
		// An unmatched or missing ticket id deletes nothing and still shows the ticket list
		// without an error.
		for (int i=0; i<l_tickets.length; i++)
		{
			Ticket l_thisTicket=l_tickets[i];												// get the ticket
			if (l_thisTicket.getTicketID().equals(l_ticketID))
			{ // found ticket, delete it
				l_thisTicket.delete();
				break;
			}
		}
		printTicket(p_rd,null);
	}

	private static void showOldTicket(RequestData p_rd) throws Exception
	{
		FileSystemEntry l_entry=FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());						// grab the entry
		Ticket l_tickets[]=l_entry.getTickets();								// list of tickets
		String l_ticketID=ServletUtil.getStringParameter(p_rd.getReq(), "ticket", null);				// grab ticket
		Ticket l_ticket=null;
		boolean l_found=false;
		// After the loop, l_ticket holds the match only when l_found is true.
		for (int i=0; i<l_tickets.length && !l_found; i++)								// loop over tickets
		{
			l_ticket=l_tickets[i];												// get the ticket
			if (l_ticket.getTicketID().equals(l_ticketID))
				l_found=true;
		}

		if (l_found)
		{
			WebuiURL l_entryURL=new WebuiURL(p_rd, l_entry.getName());
			String l_ticketLink=l_entryURL.getNameIDURL(p_rd,l_ticket.getTicketID());
			FileSystemEntry l_files[]={l_entry};
			String l_tixArray[]={l_ticket.getTicketID()};
			String l_emailTicketLink=WebuiUtil.getEmailShortLink(p_rd,l_files,l_tixArray);

			p_rd.getReq().setAttribute("ticket",l_ticket.getTicketID());						// set ticket ID
			p_rd.getReq().setAttribute("ticketlink",l_ticketLink);								// set ticket link
			p_rd.getReq().setAttribute("emailTicketLink",l_emailTicketLink);					// set email link
			p_rd.getReq().setAttribute(CANCEL_TARGET,WebuiUtil.getWebuiPath(p_rd, ACTION_INVGROUP, SUBACTION_PRINT_TICKET));	// go to print tickets

			JSPManager.doJSP("ticket.jsp",p_rd,null);
		}
		else
		{
			printTicket(p_rd,"TICKET_NOT_FOUND");
		}
	}



	//Members ----------------
	/**
	 * CVS Version
	 */
	private static final String RCSVersion=ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WUIInvitationalGroups.java,v 42.33 2005/01/10 16:45:22 devuser Exp $");
	public static final String ACTION_INVGROUP="invitationalGroup";			// WebUI action for invitational groups
	public static final String SUBACTION_SEND_INVITATION="sendinvitation";	// send the invitation
	public  static final String SUBACTION_CREATE_TICKET="createticket";		// subaction to create a ticket
	public static final String SUBACTION_JOIN_GROUP="joinGroup";			// subaction to join the group
	public static final String SUBACTION_PRINT_TICKET="printTicket";		// print tickets
	public static final String SUBACTION_PRINT_ADD_TICKET="addTicket";		// form to add tickets
	public static final String SUBACTION_PRINT_JOIN_GROUP="printJoinGroup";// print join group
	public static final String SUBACTION_DELETE_TICKET="deleteTicket";		// delete a ticket

	public static final String SUBACTION_DELETE_OLD_TICKET="deleteOldTicket";	// delete old tickets
	public static final String SUBACTION_SHOW_OLD_TICKET="showOldTicket";	// show old tickets

	private static final String CANCEL_TARGET="cancelTarget";				// go back logic for cancel button
	private static final String ENTRY_NAME="entryName";						// name of the entry
	private static final String FORM_TARGET="formTarget";					// target for a form
	private static final int DEFAULT_PASSWORD_LENGTH = 8;					// length of password
	private static final int GENERATED_NAME_UNIQUE_LENGTH = 3;				// ensure generated name is unique
	public static final int BASIC_CREATE=0;									// basic creation of tickets
	public static final int ADVANCED_CREATE=1;								// advanced creation of tickets
}
