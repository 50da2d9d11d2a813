package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.CustomLog;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.Timezone;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.PrivateGroupUser;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.Ticket;
import com.bridelin.util.api.ServletUtil;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestData
{

	/**  Constructs a RequestData object.  It checks the URL parameters first to see if any
	*  tickets are being passed in.  It then checks the ticket cookies.  Next, it creates a
	*  context object with whichever ticket was found, or with no ticket at all.  Last, it
	*  reads the action parameters and sets the context user together with that user's
	*  home directory.  If no user is logged in, the user returned in the
	*  context is the unauthenticated user.
	*
	* p_req The servlet request
	* p_res The servlet response
	* p_servletContext The servlet Context
	*/	
	public RequestData(HttpServletRequest p_req, HttpServletResponse p_res, ServletContext p_servletContext) throws ServletException
	{

		// All three fields are assigned before the null check so that the error page and later
		// calls can reach them through the getters.
		m_req = p_req;
		m_res = p_res;
		m_servletContext = p_servletContext;

		// getServletContext() only returns m_servletContext, which was just set, so this checks
		// the third argument too.
		if(m_req == null || m_res == null || getServletContext() == null)
		{
			WebuiLog.logError("RequestData:69", "request, response and servletContext must not be null");
			throw new ServletException("RequestData:70");
		}

		// This check runs before any ticket or context work, so an incompatible user model fails
		// fast with its own error page and a ServletException.
		checkIsWebuiUser();
		
		
		//Done before the context is created
		m_vServer = findVirtualServer();
		
		//Could have more than one ticket, and it is important that we 
		//choose the ticket that is right for the request.
		String l_primaryUrlTicket = findTicketsInURL(); //url ticket gets priority
		// This runs after findTicketsInURL and puts every XYtid cookie into m_tickets. m_tickets
		// is a field initializer, so it already exists while the constructor body runs.
		String l_primaryCookieTicket = getCookieTickets();
		// A URL or "ticket" parameter ticket always overrides a cookie ticket. The cookie ticket
		// is used only when the URL gives none.
		String l_ticketToUse = (l_primaryUrlTicket == null) ? l_primaryCookieTicket : l_primaryUrlTicket;
		
		if((l_ticketToUse != null) && (WebuiLog.m_bTraceOn))
		{
			WebuiLog.logTrace("RequestData:82", (l_primaryUrlTicket == null?"":"Found ticket in URL ("+l_primaryUrlTicket+"), ") +	(l_primaryCookieTicket == null?"":"Found ticket in cookie ("+l_primaryCookieTicket+"), ")+	"using ticket: "+l_ticketToUse);
		}
		// This must follow findTicketsInURL. Both set m_ticketFromParams, and when a "t_" or "s_"
		// token is present this replaces m_ticketFromConstructedURL. setEntryURL later remembers
		// that value.
		String l_directoryTicket = findDirectoryTicketInURL(); 
		
		// createContext throws a ServletException rather than returning null, so getContext() is
		// non-null from here on.
		setContext(createContext(l_ticketToUse, l_directoryTicket));

		if(getContext().getAuthFailed())
		{
			WebuiLog.logTrace("RequestData:79", "Authentication Failed (bad password or userid)");
		}

		m_msgBun = MessageUtil.getDefaultMessageBundle(m_req);
		// This is only a provisional format. setUser calls setMessageBundleAndDateFormat, which
		// replaces both the bundle and the format for the real user.
		m_dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_msgBun.getLocale());
		
		// "NONE" is a marker, not a real action. It means fall through to the a1 parameter.
		m_action = ServletUtil.getStringParameter(m_req, "action", "NONE"); //no passed action, set default
		
		//The action could also be passed in in a variable named a1.
		if(m_action.equals("NONE"))
		{
			m_action = ServletUtil.getStringParameter(m_req, "a1", "frameset"); //no passed action or a1, set default
		}
		// Action and subaction must be set before setUser, because setUserHomeDirectory branches
		// on them.
		m_subaction = ServletUtil.getStringParameter(m_req, "subaction", "print"); //no passed subaction, set default
		
		try
		{
			//Done after the action and subaction are known, because
			//setUser() relies on them to find the home directory.
			setUser(getContext().getContextUser());

			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RequestData:90", "Request values: user = '" + getUser().getPrincipalID() + "', home directory = '" + getUserHomeDirectoryName() + "'");
			}
			// This is set only after setUser succeeds, so m_user and m_userHome are valid only
			// when this flag is true.
			m_constructedCleanly = true;
		}
		catch (Exception l_e)
		{
			// The error page is written only if nothing has been sent yet. setUserHomeDirectory
			// may already have written its own error page.
			if(!m_res.isCommitted())
			{
				JSPManager.printErrorPage(m_req, m_res, getServletContext(),  "AN_ERROR_OCCURRED");
			}
			WebuiLog.logError("RequestData:110", "Error initializing user: "+l_e.getMessage());
		}
	} //ends constructor


	//If m_constructedCleanly false, m_user won't be initialized below, so no point in proceeding.
	public boolean m_constructedCleanly =  false;

	/**
	 * Ticket cookies are named this prefix plus the ticket ID, and the cookie value holds the
	 * encoded file path. getCookieTickets and putTicketsInCookies must agree on this format.
	 */
	private static final String TICKET_COOKIE_PREFIX = "XYtid";


	///////////////////////////////////////
	//////////////PUBLIC METHODS//////////////
	///////////////////////////////////////

	/**
	*	Returns the URL of the Webui server
	*
	*	@return the URL of the Webui server
	*	@exception Exception
	*/

	public String getServerURL() throws Exception
	{
		URL l_url = null;
		try
		{
			// The empty path makes this the scheme, host and port only. How the port is rendered
			// is left to URL.
			l_url = new URL(m_req.getScheme(), m_req.getServerName(), m_req.getServerPort(), "");
		}
		catch(MalformedURLException l_mue)
		{
			throw new Exception("RequestData:189 - Could not create URL");
		}
		return l_url.toString();
	}//ends getServerURL


	/**  If an entry URL has been passed in, the method sets the
	*  entry name and, where known, the entry, and remembers any ticket
	*  found in the request for that entry.
	*
	*/
	public void setEntryURL(WebuiURL p_entryURL) throws Exception
	{
		m_entryURL = p_entryURL;
		// Registration has no entry URL target. The entry becomes the unregistered user's home
		// directory instead.
		if(getAction().equals("login") && getSubaction().equals("registeruser"))
		{
			setEntryName(Login.getUnregisteredUserHomeDirectoryName(getUser()));
			WebuiLog.logTrace("RequestData:117", "Setting entry to unregistered user home: '" + getEntryName() + "'");
		}
		else
		{
			// Types 1 to 4 are handled below. Type 0 means no resource, and any other value
			// throws.
			if(m_entryURL.getType() == WebuiURL.PATH_NAME_TYPE) //path
			{
				setEntryName(m_entryURL.getEntry().getName());
				//For better performance in filesystem lookups we store the entry
				m_entry = m_entryURL.getEntry();
				WebuiLog.logTrace("RequestData:123", "Found entry from path: '" + getEntryName() + "'");
			}
			else if (m_entryURL.getType() == WebuiURL.CONSTRUCTED_TYPE) //bookmark link
			{
				setEntryName(m_entryURL.getEntry().getName());
				m_entry = m_entryURL.getEntry();
				WebuiLog.logTrace("RequestData:127", "RequestData entry reset to '" + getEntryName() + "'");
			}
			else if (m_entryURL.getType() == WebuiURL.FILE_ID_TYPE) //file id
			{
				// A file-id URL always forces the action to "ittach", whatever action the request
				// carried.
				m_action = "ittach";
				setEntryName(m_entryURL.getEntry().getName());
				m_entry = m_entryURL.getEntry();
				WebuiLog.logTrace("RequestData:125", "Found entry from fid: '" + getEntryName() + "'");
			}
			else if (m_entryURL.getType() == WebuiURL.NONE_ASKED_FOR_TYPE) //home directory
			{
				//you can get here without finding your login information if you're coming here from login or from frameset
				if( (getAction().equals("frameset") && getSubaction().equals("print")) ||
					(getAction().equals("login") && getSubaction().equals("login")))
				{
					// For other actions the home-directory type leaves the entry name unset, and
					// getEntryName then returns "".
					setEntryName(getUserHomeDirectoryName());
					WebuiLog.logTrace("RequestData:141", "Set entry name to home: '" + getEntryName() + "'");
				}
			}
			else
			{
				if(m_entryURL.getType() != WebuiURL.NONE_FOUND_TYPE) //no resource
				{
					throw new Exception("RequestData:145  Invalid Type");
				}
				// A bookmark parameter is only valid with a resource. A no-resource URL that
				// carries one is rejected.
				if(ServletUtil.getStringParameter(m_req, "bookmark", null) != null)
				{
					throw new Exception("RequestData:158  Invalid bookmark");
				}
				m_entryName = m_entryURL.getEntryName();
				WebuiLog.logTrace("RequestData:138", "Request with no resource found.  Request URI is " + m_req.getRequestURI());
			}
		}
		
		
		// Both tickets are remembered against the current entry. getEntry() is resolved inside
		// rememberTicket, so the entry name must be set above first.
		if((m_ticketFromParams != null) || (m_ticketFromConstructedURL != null))
		{
					if (m_ticketFromParams !=null)
						rememberTicket(m_ticketFromParams);
					if (m_ticketFromConstructedURL !=null)
						rememberTicket(m_ticketFromConstructedURL);
		}
	}//ends setEntryURL

	/**
	*	Should not be called outside of this class and Login.java
	*
	* p_user the current user
	*/
	public void setUser(UserBase p_user) throws Exception
	{
		// A null user is replaced by the unauthenticated principal, so m_user is never null after
		// this method.
		m_user = p_user;
		if(m_user == null)
		{
			WebuiLog.logError("RequestData:222", "Error: user should be initialized, returning unauthenticated principal.");
			m_user = PrincipalManager.getUnauthenticatedPrincipal();
		}

		//Reset the home directory, language and date format
		//to reflect the change in user.
		setUserHomeDirectory();
		
		// This runs after the home directory is set. If setUserHomeDirectory throws, the bundle
		// and format keep their earlier values.
		setMessageBundleAndDateFormat();

	}//ends setUser

	/**
	*	@return m_vServer;
	*/
	public VirtualServer getVirtualServer()
	{
		return getVServer();
	}

	/**
	*	@return the entry object
	*/
	public FileSystemEntry getEntry() throws Exception
	{		
		//Drop the cached entry if it no longer matches the entry name.
		if(m_entry != null && !(m_entry.getName()).equals(getEntryName()))
			m_entry = null;
		
		if(m_entry == null)
			m_entry = FileSystem.findEntry(getVirtualServer(), getEntryName(), false, getContext());
		return m_entry;
	}//ends getEntry

	/**
	*	@return the m_context
	*/
	public BridelinServletContext getContext()
	{
		return m_context;
	}

	/**
	*This method is here for convenience.
	*	@return the message bundle
	*/
	public MessageBundle getMessageBundle()
	{
		return m_msgBun;
	}

	/**
	*This method is here for convenience.
	*	@return the date format
	*/
	public DateFormat getDateFormat()
	{
		return m_dateFormat;
	}

	/**
	*	@return the m_actionFiles
	*/
	public Vector  getActionFiles() throws Exception
	{
		// The action files are parsed on first use and cached, so later parameter changes are not
		// seen.
		if(m_actionFiles == null)
		{
			m_actionFiles = actionFilesFromQuery(m_req);
		}
		return m_actionFiles;
	}//ends getActionFiles


	/**
	*	@return the m_goBackTo
	*/
	public String getGoBackTo() throws Exception
	{
		if(m_goBackTo == null)
		{
			// A missing parameter is cached as "", so later calls never return null.
			m_goBackTo = ServletUtil.getStringParameter(m_req, "goBackTo", "");
		}
		return m_goBackTo;
	}//ends getGoBackTo

	/**
	*	Strip the last added action off the param list.
	*/
	public void stripLastGoBackEntry()
	{
		if(m_goBackTo != null)
		{
			// Only the first dash is found. Example: "a-b-c" becomes "b-c", and a value with no
			// dash is left unchanged.
			int index = m_goBackTo.indexOf('-');

			if(index >= 0)
			{
				//Strip everything up to and including the first dash
				m_goBackTo = m_goBackTo.substring(index + 1);
			}
		}
	}//ends stripLastGoBackEntry


	/**
	*	Search for a ticket matching the filePath parameter.
	*/
	public String getTicket(String p_filePath )
	{
		// A null path is looked up under "", so it never reaches Hashtable.get, which rejects null
		// keys.
		String l_lookup = (p_filePath == null) ? "" : p_filePath;
		return (m_tickets == null) ? null :  (String)m_tickets.get(l_lookup);
	}

	/**	@return the user
	*/
	public UserBase getUser()
	{
		return m_user;
	}//ends getUser


	/**
	* Returns the value of the specified cookie.
	* @param p_req	The servlet request.
	* @param p_name	The name of the cookie.
	* @param p_default	The value to return if the cookie is not present.
	* @return the value of the named cookie, or the default.
	*/
	public static String getCookieValue(HttpServletRequest p_req, String p_name, String p_default)
	{
		// getCookies returns null, not an empty array, when the request has no cookies.
		Cookie[] l_cookies = p_req.getCookies();

		// Bail now if there are no cookies.
		if (l_cookies == null)
		{
			return p_default;
		}

		String l_return =  null;
		// Go through cookies looking for the one.
		for (int i = 0; i < l_cookies.length; i++)
		{
			// The first cookie with a matching name wins. Later duplicates are ignored.
			if (l_cookies[i].getName().equals(p_name))
			{
				l_return = l_cookies[i].getValue();
				break;
			}
		}

		if (l_return == null)
		{
			l_return = p_default;
		}

		return l_return;
	}//ends getCookieValue


	/**	@return the user's home directory.
	*/
	public FileSystemDirectory getUserHomeDirectory()
	{
		return m_userHome;
	}//ends getUserHomeDirectory

	public String getUserHomeDirectoryName()
	{
		if (getUserHomeDirectory() == null) return null;
		return getUserHomeDirectory().getName();
	}



	/**
	*	Determine if the user's session is authenticated.
	*/
	public boolean isUserAuthenticated()
	{
		// This relies on setUser having replaced a null user. It compares principal IDs, not user
		// objects.
		return (m_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) ? false : true;
	}//ends isUserAuthenticated



	/* Called by setUser.  Sets the message bundle and date format for
	* the current user, falling back to the defaults if the user has none.
	*/
	public void setMessageBundleAndDateFormat() throws Exception
	{
		// This is reachable only when called outside setUser, because setUser never leaves m_user
		// null.
		if (m_user == null)
		{
			throw new Exception("RequestData:184 - null user");
		}

		if (! m_user.equals(PrincipalManager.getUnauthenticatedPrincipal()))
		{
			m_msgBun = MessageUtil.getUserMessageBundle(m_user);
			m_dateFormat = m_user.getDateFormat();
		}
		else
		{
			m_msgBun = MessageUtil.getDefaultMessageBundle(m_req);
			// The unauthenticated user has no stored format. A format is built from its code, the
			// request's language and the server default timezone.
			m_dateFormat = new DateFormatCode(m_user.getDateFormatCode()).getDateFormat(m_msgBun.getLocale().getLanguage(), Parameters.getDefaultTimezone());
		}

		// This fallback also covers a registered user whose locale has no bundle. In that case the
		// user's own date format is replaced by a FULL format in the default timezone.
		if (m_msgBun == null)
		{
			//If the locale configured for the user has no WebUI Message Bundle,
			//getUserMessageBundle returns null and we fall back to the default locale.
			m_msgBun = MessageUtil.getDefaultMessageBundle(m_req);
			m_dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_msgBun.getLocale());
			m_dateFormat.setTimeZone(Timezone.findTimezone(Parameters.getDefaultTimezone()).getJavaTimeZone());
		}
	}//ends setMessageBundleAndDateFormat



	/**
	* 	Retrieve the root directory.  If the root
	* 	is configured as not readable for the given user, this returns null;
	*/
	public FileSystemDirectory getRootDirectory() throws Exception
	{
		// The result is cached only once root is readable. While root is unreadable, each call
		// rechecks and returns null.
		if((m_rootDirectory == null) && isRootReadable())
		{
			m_rootDirectory = (FileSystemDirectory) FileSystem.getEntry(getVServer(), "/", false, getContext());
		}
		return m_rootDirectory;
	}//ends getRootDirectory

	/**
	*	@return true if root should be readable for the current user
	*/
	public boolean isRootReadable()
	{
		// 0 means always hidden and 1 means always visible. Any other value means visible only to
		// authenticated users.
		int l_viewState = Parameters.getRootViewState();
		if(l_viewState == 0) //hidden
		{
			return false;
		}
		else if (l_viewState == 1) //visible
		{
			return true;
		}
		else
		{
			return ! m_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
		}

	}//ends isRootReadable

	/**
	*	Determine if the user's home directory is readable.
	*/
	public boolean isHomeDirectoryReadable() throws BridelinException
	{
		// m_userHome is null during registration or when no home directory is found, and that
		// reads as unreadable.
		if (m_userHome == null) return false;
		return getContext().isEntryReadable(m_userHome);
	}//ends isHomeDirectoryReadable


	/**
	*	Generates the full webfolder URL from the
	*	request given a filesystem path to the file being viewed.
	*	@return The full WebFolder URL
	*/
	public String getFullWebFolderURL(String p_entryName) throws Exception
	{
		// Null and "" are returned as given, without building a URL.
		if(p_entryName == null || p_entryName.length() == 0)
		{
			return p_entryName;
		}

		String l_entryName = p_entryName;
		String l_userAgent = m_req.getHeader("User-Agent");
		int l_port = m_req.getServerPort();

		if(l_userAgent != null)
		{
			// For the "NT 5.1" agent, the name is encoded only on a non-default port. On ports 80
			// and 443 it stays raw.
			if(l_userAgent.indexOf("NT 5.1") > -1)
			{
				//80 is HTTP (unencrypted Web) 443 is HTTPS (encrypted web)
				if(l_port != -1 && l_port != 80 && l_port != 443)
					l_entryName = ServletUtil.string2HttpSafe(l_entryName);
			}
			else
			{
				String l_locale = (m_req.getLocale()).toString();

				// Locale.toString() is "ja" only for a bare Japanese locale. "ja_JP" takes the
				// else branch and gets slash-encoding.
				if(l_locale != null && l_locale.equals("ja"))
				{
					//string2HttpSafeMicrosoftBug leaves slashes untouched
					l_entryName = ServletUtil.string2HttpSafeMicrosoftBug(l_entryName);
				}
				else
				{
					//string2HttpSafe changes slashes!
					l_entryName = ServletUtil.string2HttpSafe(l_entryName);//changes slashes to encoded slashes
				}
			}
		}
		else
		{
			l_entryName = ServletUtil.string2HttpSafe(l_entryName);
		}

		StringBuffer l_return = new StringBuffer(m_req.getScheme());
		l_return.append("://");
		l_return.append(m_req.getServerName());
		if(l_port != -1 && l_port != 80 && l_port != 443) //80 is HTTP (unencrypted Web) 443 is HTTPS (encrypted web)
		{
			l_return.append(":");
			l_return.append(l_port);
		}
		l_return.append(Parameters.getWebdavServletOutPrefix());
		l_return.append(l_entryName);
		return l_return.toString();
	} //ends getFullWebFolderURL


	/**
	*	Generates the full webdav URL from the
	*	request given a filesystem path to the file being viewed.  If the user
	*	has accessed this entry with a ticket, the ticket is also sent along
	* 	with the request.
	*	@return The full webdav URL
	*/
	public String getFullWebdavURL(String p_entryName) throws Exception
	{

		String l_urlString = getWebdavURLNoTicket(p_entryName);

		String l_ticketID = null;
		// A ticket is only considered when one was remembered for exactly this path string.
		if( (l_ticketID = getTicket(p_entryName)) != null)
		{
			FileSystemEntry l_entry = FileSystem.findEntry(getVirtualServer(), p_entryName, false, getContext());

			//See if the ticket ID corresponds to a write ticket.
			Ticket l_ticket = null;
			Ticket[] l_tickets = (l_entry == null) ? new Ticket[0] : l_entry.getTickets();

			// The loop stops at the first ticket whose ID matches.
			for(int i=0; i<l_tickets.length && l_ticket == null; i++)
			{
				if(l_tickets[i].getTicketID().equals(l_ticketID))
				{
					l_ticket = l_tickets[i];
				}
			}

			// The ticket is appended when it is not among the entry's tickets, when it is a write
			// ticket, or when the context cannot write the entry. Otherwise the plain URL is
			// returned.
			if(l_ticket == null || l_ticket.isWriteTicket() || !getContext().isEntryWriteable(l_entry))
			{
				//Send ticket.  This file is restricted.
				l_urlString = l_urlString + "?ticket=" + l_ticketID;
			}
		}
		return l_urlString;
	}//ends getFullWebdavURL

	public String getWebdavURLNoTicket(String p_entryName) throws Exception
	{

		// Unlike getFullWebFolderURL, this always uses string2HttpSafe, whatever the user agent or
		// locale.
		String l_URLPath = Parameters.getWebdavServletOutPrefix() + ServletUtil.string2HttpSafe(p_entryName);
		URL l_url = null;
		try
		{
			l_url = new URL(m_req.getScheme(), m_req.getServerName(), m_req.getServerPort(), l_URLPath);
		}
		catch(MalformedURLException l_mue)
		{
			throw new Exception("RequestData:215 - Could not create URL");
		}
		return l_url.toString();
	}//ends getWebdavURLNoTicket


	/**
	*	Find out if a user can view this entry/directory
	* @param p_entryName in the normal format ie: /~prof_wins/letters/open.txt
	* @return true or false
	*/
	public boolean canUserRead(String p_entryName)
	{
		try
		{
			Context l_context = null;
			// When m_user differs from the context user, a separate context is built for m_user
			// without request or ticket. Ticket-granted access then does not apply.
			if(m_user.equals(getContext().getContextUser()))
			{
				l_context = getContext();
			}
			else
			{
				l_context = ContextFactory.create(m_user, null);
			}

			FileSystemEntry l_entry;
			//The m_entry has already been set up, use it for performance!
			if(m_entry != null && p_entryName.equals(m_entry.getName()) )
			{
				l_entry = m_entry;
			}
			else
			{
				// The lookup uses l_context, so visibility follows the same user being checked.
				l_entry = FileSystem.findEntry(getVirtualServer(), p_entryName, false, l_context );
			}

			//Also check if l_entry is null!
			return (l_entry != null && l_context.isEntryReadable(l_entry)) ? true : false;
		}
		catch(BridelinException l_e)
		{
			// Lookup and permission errors read as "cannot read" rather than propagating. A null
			// p_entryName is not guarded and raises an exception.
			return false;
		}
	}//ends canUserRead

	/**
	* 	@return true if the user can delete the entry in the <code>RequestData</code> object
	*/
	public boolean canUserDeleteEntry() throws Exception
	{
		return getContext().isEntryDeleteable(getEntry());
	}

	/**
	*	Find out if a user can delete this entry
	* @param p_entryName in the normal format ie: /~prof_wins/letters/open.txt
	* @return true if the user can delete false if not or if the entry does not exist
	*/
	public boolean canUserDelete(String p_entryName)
	{
		try
		{
			FileSystemEntry l_entry;
			//The m_entry has already been set up, use it for performance!
			if(m_entry != null && p_entryName.equals(m_entry.getName()) )
			{
				l_entry = m_entry;
			}
			else
			{
				l_entry = FileSystem.findEntry(getVirtualServer(), p_entryName, false, getContext() );
			}

			// Unlike canUserRead, this always uses the request context, ticket included.
			return (l_entry != null && getContext().isEntryDeleteable(l_entry)) ? true : false;
		}
		catch(BridelinException l_e)
		{
			return false;
		}
	}//ends canUserDelete


	/**
	*	Retrieve the fully qualified propertyName to search by.  This value is
	*	set in the query string.
	*	@return the PropertyName in the given namespace
	*/
	public PropertyName[] getSearchProperty() throws BridelinException
	{
		if(m_searchProperty == null)
		{
			// The result is cached. An empty array (no match) is also cached and is never rebuilt.
			m_searchProperty = searchPropertyFromQuery(m_req);
		}
		return m_searchProperty;
	}


	public void addOnLoadCommand(String p_command)
	{
		m_appletCommands.add(p_command);
	}//ends addOnLoadCommand


	public String[] getOnLoadCommands()
	{
		String[] l_return = new String[m_appletCommands.size()];
		// Commands are returned in the order they were added.
		l_return = (String[])m_appletCommands.toArray(l_return);
		return l_return;
	}//ends getOnLoadCommands


	/**	@return the request object (primarily for JSPManager).
	*/
	public HttpServletRequest getReq()
	{
		return m_req;
	}

	///////////////////////////////////////////
	////////////PROTECTED METHODS////////////
	///////////////////////////////////////////


	/**
	*	@return the entryName
	*/
	public String getEntryName()
	{
		// The entry name is never null. An unset name becomes "", and getEntry then looks up "".
		if(m_entryName == null)
		{
			m_entryName = "";
		}
		return m_entryName;
	}//ends getEntryName

	protected boolean isHomeDirectoryLocal()
	{
		return m_isHomeDirectoryLocal;
	}//ends isHomeDirectoryLocal

	protected VirtualServer getVServer()
	{
		return m_vServer;
	}//ends getVServer



	protected String getDomain()
	{
		return m_domain;
	}//ends getDomain

	/**
	*	@return the subaction
	*/
	protected String getSubaction()
	{
		return m_subaction;
	}//ends getSubaction

	/**
	*	@return the action
	*/
	protected String getAction()
	{
		return m_action;
	}//ends getAction

	protected ServletContext getServletContext()
	{
		return m_servletContext;
	}//ends getServletContext

	protected HttpServletResponse getRes()
	{
		return m_res;
	}//ends getRes

	/**	@param p_entryName the name of resource requested
	*/
	protected void setEntryName(String p_entryName)
	{
		m_entryName = p_entryName;
	}//ends setEntryName

	protected void setContext(BridelinServletContext p_context)
	{
		m_context = p_context;
	}

	/**
	*	Iterates through any available tickets, and saves each one in a cookie
	*	named XYtid<ticketID> whose value is the cleanly encoded file path.
	*	@exception Exception
	*/
	protected void putTicketsInCookies(HttpServletRequest p_req, HttpServletResponse p_res) throws Exception
	{
		// A null or empty table adds no cookies to the response.
		if(m_tickets == null || m_tickets.size() == 0) return; //If no tickets, no cookies.

		Enumeration l_keys = m_tickets.keys();
		Cookie l_ticketCookie = null;
		String l_debugString = "Adding the following tickets to cookies: "; //Not used if WebuiLog.m_bTraceOn = false;

		while(l_keys.hasMoreElements())
		{
			String l_filePathKey = l_keys.nextElement().toString();

			// The cookie value is the encoded path, which getCookieTickets decodes again with
			// httpSafe2String.
			String l_cookieValue = ServletUtil.string2HttpSafe(l_filePathKey);

			String l_ticketStr = (String)m_tickets.get(l_filePathKey);
			if(l_ticketStr == null)
			{
				throw new Exception("RequestData:507  Null ticket in m_tickets for " + l_filePathKey);
			}
			else
			{
				// Each ticket gets its own cookie name, so two paths with the same ticket share
				// one cookie and the last one written wins.
				l_ticketCookie = new Cookie(TICKET_COOKIE_PREFIX + l_ticketStr, l_cookieValue);
			}
			// The root path makes the ticket cookie visible to every request on the host.
			l_ticketCookie.setPath("/");

				//Check for secure transport.
				String l_scheme = p_req.getScheme();
				// The cookie is marked secure for https, or for a request reporting http on port
				// 443.
				boolean l_isSecure = "https".equals(l_scheme) || (p_req.getServerPort() == 443 && "http".equals(l_scheme));
				l_ticketCookie.setSecure(l_isSecure);

			//This adds it to the buffer of the HttpServletResponse.  It may not be
			//sent to the client at this point.
			ServletUtil.addCookie(p_res, l_ticketCookie);


			// The trace string is built only when tracing, to avoid concatenation cost.
			if(WebuiLog.m_bTraceOn)
				l_debugString = l_debugString + l_ticketCookie.getName() + "|" + l_ticketCookie.getValue() + "  ";
		}

		if(WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace("RequestData:491", l_debugString);
		}
	}//ends putTicketsInCookies


	///////////////////////////////////////////
	////////////PRIVATE METHODS////////////
	///////////////////////////////////////////

	private void checkIsWebuiUser() throws ServletException
	{
		if(!PrincipalManager.isWebUICompatibleUser())
		{
			JSPManager.printErrorPage(m_req, m_res, getServletContext(),  "CUSTOM_USER_MODEL_ERROR");
			throw new ServletException("RequestData:172 - custom user model incompatible with WebUI");
		}
	}//ends checkIsWebuiUser

	private VirtualServer findVirtualServer() throws ServletException
	{
		// The virtual server is chosen by host name and port only, not by scheme.
		VirtualServer l_vServer = NetworkAddress.findVirtualServer(m_req.getServerName(), m_req.getServerPort());
		if (l_vServer == null)
		{
			JSPManager.printErrorPage(m_req, m_res, getServletContext(), "No virtual server found");
			throw new ServletException("RequestData:183: no virtual server found for protocol " +m_req.getScheme() + " on server '" + m_req.getServerName() + "' and port " + m_req.getServerPort());
		}
		return l_vServer;
	}//ends findVirtualServer

	/**
	* Two tickets point to the same filesystem entry.  Retrieve the
	* ticket to keep: whichever one is found first among the entry's tickets,
	* or the second one if neither is found.
	* @param p_ticket1 ticket 1 in String format
	* @param p_ticket2 ticket 2, also in String format
	* @return the ticket ID of the ticket to keep.
	*/
	private String pickBetterTicket(String p_ticket1, String p_ticket2) throws Exception
	{
		String l_betterTicketStr = null;

		Ticket[] l_tickets;
		// getEntry() must already resolve here. A null entry throws, and rememberTicket swallows
		// the error.
		l_tickets = getEntry().getTickets();

		// The first of the two IDs found in the entry's ticket list wins.
		for(int i=0; i < l_tickets.length; i++)
		{
			if(l_tickets[i].getTicketID().equals(p_ticket1))
			{
				l_betterTicketStr = p_ticket1;
				break;
			}
			else if(l_tickets[i].getTicketID().equals(p_ticket2))
			{
				l_betterTicketStr = p_ticket2;
				break;
			}
		}

		// If neither ticket is matched, the newer ticket (p_ticket2) is kept.
		if(l_betterTicketStr == null)
		{
			l_betterTicketStr = p_ticket2;
		}

		return l_betterTicketStr;
	}//ends pickBetterTicket

	/**
	* To save only one ticket for any file, this method makes decisions about which
	* ticket to keep and which to discard.
	* @param p_ticket the ticket string
	*/
	private void rememberTicket(String p_ticket)
	{
		try
		{
			// The ticket is keyed by the current entry's name, which makes the name the path key
			// in m_tickets.
			String l_entryName = getEntry().getName();

			String  l_existingTicket = (String)m_tickets.get(l_entryName);


			// Passing the same ticket again changes nothing. Only a different ticket triggers
			// pickBetterTicket.
			if(l_existingTicket == null)
			{
				//There is no ticket for this entry, so give this one to it
				m_tickets.put(l_entryName, p_ticket);
			}
			else if(!l_existingTicket.equals(p_ticket))
			{
 				//There is an existing ticket, and it's not the same as
				//the one passed in.
				String l_betterTicket = pickBetterTicket(l_existingTicket, p_ticket);
				m_tickets.put(l_entryName, l_betterTicket);
				if(WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RequestData:471", new StringBuffer().append("Ticket ").append(l_betterTicket).append(" kept").append(" and ticket ").append(l_existingTicket.equals(l_betterTicket)?p_ticket:l_existingTicket).append(" tossed out for ").append(l_entryName).toString());
				}
			}
		}
		catch(Exception l_e)
		{
			// Any failure, such as no entry or a null ticket put into Hashtable, drops the ticket
			// silently. It is logged only when tracing.
			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logError("RequestData:446", new StringBuffer().append("Ticket ").append(p_ticket).append(" can't be identified").toString(), l_e);
			}
		}
	}//ends rememberTicket


	/**
	*	Extract the ticket tag from the URL.  If a file needs to be acessed with
	*	a ticket, it will come from "http://localhost/_xy-tid_ticketID"
	* @exception ServletException
	* @return the ticket if there is one in the URL or the "ticket" parameter, null otherwise
	*/
	private String findTicketsInURL() throws ServletException
	{
		String l_uri = m_req.getRequestURI();
		String l_servletPath = WebuiServlet.getServletPath();

		// Only the part after the first occurrence of the servlet path is examined. A URI without
		// the servlet path is examined whole.
		if(l_uri.indexOf(l_servletPath) > -1)
		{
			//This extracts out everything after the servlet path.  This allows
			//the context path to be any length
			l_uri = l_uri.substring(l_uri.indexOf(l_servletPath) + l_servletPath.length());
		}

		if(l_uri.startsWith("/_xy-"))
		{
			// The URI starts with "/_xy-", so the first token "/_xy" always exists and the
			// do-while's first nextToken cannot fail. Example: "/_xy-tid_abc" gives "abc".
			StringTokenizer l_strTok = new StringTokenizer(l_uri, "-");
			final String l_prefix = "tid_";
			do
			{
				String l_thisToken = l_strTok.nextToken();
				if(l_thisToken.startsWith(l_prefix))
				{
					m_ticketFromConstructedURL = l_thisToken.substring(l_prefix.length());
					break;
				}
			}
			while(l_strTok.hasMoreTokens());
		}

		//The ticket could also be passed in on the "ticket" request parameter.
		m_ticketFromParams = ServletUtil.getStringParameter(m_req, "ticket", null);

		//The URL ticket takes priority over the parameter.
		return (m_ticketFromConstructedURL == null) ? m_ticketFromParams : m_ticketFromConstructedURL;
	}//ends findTicketsInURL


	/**
	 * xytid tag for directory ticket key can have the following formats with regards to the URL:
	 * <br/>http://localhost/_xy-t_9901c669046c3c46dff030987f281695-sp_%2Fjdoe
	 * <br/>http://localhost/_xy-t_9901c669046c3c46dff030987f281695-fid_thefileid-sp_%2Fjdoe&ticket=1234
	 * <br/>http://localhost/_xy-s_12345&ticket=<ticket id>
	 * 
	 * @return the directory ticket (either short ID or group key) if there is one in the URL,
	 * otherwise the ticket found earlier in the URL or the "ticket" parameter, or null
	 */
	private String findDirectoryTicketInURL() throws ServletException
	{
		String l_uri = m_req.getRequestURI();
		String l_servletPath = WebuiServlet.getServletPath();

		if(l_uri.indexOf(l_servletPath) > -1)
		{
			//This extracts out everything after the servlet path.  This allows
			//the context path to be any length
			l_uri = l_uri.substring(l_uri.indexOf(l_servletPath) + l_servletPath.length());
		}

		if(l_uri.startsWith("/_xy-"))
		{
			StringTokenizer l_strTok = new StringTokenizer(l_uri, "-");
			final String l_prefixGroupKey  = "t_";
			final String l_prefixShortID  = "s_";
			
			// Only the first "t_" or "s_" token is taken, with its prefix kept. createContext
			// strips the prefix later.
			while(l_strTok.hasMoreTokens())
			{
				String l_thisToken = l_strTok.nextToken();
				if(l_thisToken.startsWith(l_prefixGroupKey) || l_thisToken.startsWith(l_prefixShortID))
				{
					m_ticketFromConstructedURL = l_thisToken;
					break;
				}
			}
		}

		//If no ticket found in our constructed URL, we try try to get it from the passed parameters
		m_ticketFromParams = ServletUtil.getStringParameter(m_req, "ticket", null);

		//The URL ticket takes priority over the parameter.
		return (m_ticketFromConstructedURL == null) ? m_ticketFromParams : m_ticketFromConstructedURL;
	}//ends findDirectoryTicketInURL


	private String getCookieTickets()
	{
		Cookie[] l_allCookies = m_req.getCookies();

		// getCookies may return null. Either null or an empty array means no cookie ticket.
		if(l_allCookies == null || l_allCookies.length ==0)
			return null;
		
		String l_ticketToReturn = null;

		for(int i=0; i < l_allCookies.length; i++)
		{
			if(l_allCookies[i].getName().startsWith(TICKET_COOKIE_PREFIX))
			{
				String l_ticketName = l_allCookies[i].getName().substring(TICKET_COOKIE_PREFIX.length());
				String l_filePath  = ServletUtil.httpSafe2String(l_allCookies[i].getValue());

				//If more than one ticket, we use the one for the current file.
				if(ServletUtil.httpSafe2String(m_req.getRequestURI()).indexOf(l_filePath) >= 0)
				{
					l_ticketToReturn = l_ticketName;
				}

				// Every ticket cookie is recorded, even those not used for this request, so
				// putTicketsInCookies can write them back.
				m_tickets.put(l_filePath, l_ticketName);
			}
		}
		return l_ticketToReturn;
	}//ends getCookieTickets


	/**	Creates a context object using the request and response objects
	* @return the new context
	*/
	private BridelinServletContext createContext(String p_ticket, String p_directoryTicket) throws ServletException
	{
		BridelinServletContext l_context = null;
		Properties l_prop = new Properties();
		// The client address is always passed, ticket or not.
		l_prop.put("Bridelin.Logger.IPAddress", m_req.getRemoteAddr());

		//In the common case there is no ticket
		if(p_ticket != null)
		{
			l_prop.put("Bridelin.Ticket.TicketID", p_ticket);

			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RequestData:579", "Adding ticket "+p_ticket+" to context");
			}
		}
		
		if(p_directoryTicket != null)
		{
			// Example: "s_12345" becomes ShortID "12345". A value with neither prefix adds no
			// directory ticket property.
			if (p_directoryTicket.startsWith("s_"))
			{
				//it is a short ID
				//Short ID is only the unique part, so we get rid of the s_
				l_prop.put("Bridelin.DirectoryTicket.ShortID", p_directoryTicket.substring(2));
				
			}
			else if (p_directoryTicket.startsWith("t_"))
			{
				//it is a group key
				//Group key is only the unique part, so we get rid of the t_
				l_prop.put("Bridelin.DirectoryTicket.GroupKey", p_directoryTicket.substring(2));		
			}
		}

		try
		{
			// Any creation failure is turned into an error page plus a ServletException, so the
			// constructor never proceeds without a context.
			l_context = ContextFactory.create(m_req, m_res, l_prop);
		}
		catch(Exception l_e)
		{
			JSPManager.printErrorPage(m_req, m_res, getServletContext(),  "AN_ERROR_OCCURRED");
			WebuiLog.logError("RequestData:450", "Exception creating context", l_e);
			throw new ServletException("RequestData:391 - exception creating context", l_e);
		}

		if(l_context == null)
		{
			JSPManager.printErrorPage(m_req, m_res, getServletContext(),  "AN_ERROR_OCCURRED");
			WebuiLog.logError("RequestData:455", "Context factory returned null context");
			throw new ServletException("RequestData:395 -- no context created");
		}
		return l_context;
	}//ends createContext

	/**
	*	Retrieve the user's home directory.
	*	Every registered user should have a home directory on this virtual server;
	*	otherwise the user is logged out and an error page is shown.
	*/
	private void setUserHomeDirectory() throws Exception
	{
		//Most of the time it will be alright.
		m_isHomeDirectoryLocal = true;

		if(getAction().equals("login") && getSubaction().equals("registeruser"))
		{
			//The entry is set to the unregistered user home in setEntryURL.
			m_userHome = null;
		}
		else if(m_user.equals(PrincipalManager.getUnauthenticatedPrincipal()) || m_user instanceof PrivateGroupUser )
		{
			m_userHome = getUnauthenticatedUserHomeDirectory();
		}
		else
		{
			m_userHome = m_user.getHomeDirectory(getContext());
			if(m_userHome == null)
			{
				// A registered user with no home directory is logged out and shown an error page
				// before the throw. An unregistered user just continues with a null home.
				if(m_user.isRegistered())
				{
					WebuiLog.logError("RequestData:828", "Registered user has no home directory: "+  m_user.getPrincipalID());
					Login.doLogout(m_user, m_req, m_res);
					JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_NO_HOME_DIRECTORY");

					throw new Exception("RequestData:834 - no home directory for user " + m_user.getID());
				}
				else if(CustomLog.isInfoLogging())
				{
					WebuiLog.logInfo("RequestData:837", "Could not find home directory for user "+  m_user.getPrincipalID());
				}
			}
			else if(!m_userHome.getVirtualServer().equals(getVServer()))
			{
				//The user's home directory is not on the virtual server that
				//the WebUI is currently running on, so fall back to the
				//home directory for unauthenticated users.

				if(WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RequestData:592", "User's home director virtual server is "+ m_userHome.getVirtualServer().getName()+
					" but user request was made to "+getVServer().getName());
				}

				m_userHome = getUnauthenticatedUserHomeDirectory();

				if(m_userHome == null)
				{
					//User's home directory is on another vServer, and were not configured to handle this case.
					WebuiLog.logError("RequestData:846", "User's home directory is not on this server, and a home directory for unauthenticated users has not been configured." + "If Cross Server Login in Enabled, Servers should be configured with a default" );
					Login.doLogout(m_user, m_req, m_res);
					JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_UNAUTHENTICATED_HOME_NOT_CONFIGURED");

					throw new Exception("RequestData:863 - home dir in wrong vserver " + m_user.getID());
				}
				m_isHomeDirectoryLocal = false;
			}
		}//ends else
	}//ends setUserHomeDirectory()

	private FileSystemDirectory getUnauthenticatedUserHomeDirectory() throws BridelinException
	{
			String l_unauthHomeName = Parameters.getHomeDirForUnauthUsers();
			FileSystemDirectory l_unauthHome = null;
			// A null or empty setting yields no home directory rather than a lookup of "".
			if(l_unauthHomeName != null && l_unauthHomeName.length() > 0)
			{
				FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_unauthHomeName, false, getContext());

				// An entry that is missing or is not a directory both yield null.
				if(l_entry instanceof FileSystemDirectory)
				{
					l_unauthHome = (FileSystemDirectory)l_entry;
				}
			}//ends if
			return l_unauthHome;
	}//ends getUnauthenticatedUserHomeDirectory

	/**	@param p_req the servlet request
	*/
	private static Vector actionFilesFromQuery(HttpServletRequest p_req )
	{
		// File parameters are read as "file0" to "file(n-1)". Example: numFiles 3 reads file0,
		// file1 and file2. Empty ones are skipped, so the Vector can be shorter than numFiles.
		int l_numFiles = ServletUtil.getIntParameter(p_req, "numFiles", 0);
		Vector l_actionFiles = new Vector();

		//Get the encoding in order to properly decode it.
		String l_encoding = ServletUtil.getStringParameter(p_req, "jsp_charset", "UTF8");

		//For each of the files, convert it.
		for(int i=0; i < l_numFiles; i++)
		{
			String l_fileName = ServletUtil.getStringParameter(p_req, "file" + i, "", l_encoding);
			if( !l_fileName.equals(""))
				l_actionFiles.add(l_fileName);
		}

		// This logs the requested count, not the number of non-empty files kept.
		WebuiLog.logTrace("RequestData:388", "Found " + l_numFiles + " action files.");
		return l_actionFiles;

	}//ends actionFilesFromQuery

	/**
	*	@param p_req the servlet request
	*/
	private static PropertyName[] searchPropertyFromQuery(HttpServletRequest p_req) throws BridelinException
	{
		int l_propIndex = ServletUtil.getIntParameter(p_req, "property", -1);

		// A missing or negative index skips matching and yields an empty array.
		if( l_propIndex > -1)
		{
			String l_name = ServletUtil.getStringParameter(p_req, "propname" + l_propIndex, "");
			String l_ns = ServletUtil.getStringParameter(p_req, "propns" + l_propIndex, "");

			PropertyName[] l_allprops = PrincipalManager.getSearchableProperties();
			for(int i=0; i < l_allprops.length; i++)
			{
				// Both the name and the namespace must match exactly, and the first match is
				// returned as a one-element array.
				if(l_allprops[i].getName().equals(l_name) &&
					l_allprops[i].getNamespaceName().equals(l_ns))
				{
					return new PropertyName[]{l_allprops[i]};
				}
			}
		}

		//Did not find one in the collection returned by the User Model.
		return new PropertyName[0];
	}//ends searchPropertyFromQuery

	///////////////////////////////////////////
	////////////PRIVATE VARIABLES////////////
	///////////////////////////////////////////

	private Vector m_actionFiles = null;
	private String m_goBackTo = null;
	private WebuiURL m_entryURL = null;
	private FileSystemEntry m_entry = null;

	private PropertyName[] m_searchProperty = null;

	private HttpServletRequest m_req;
	private HttpServletResponse m_res;
	private BridelinServletContext m_context;
	private ServletContext m_servletContext;

	private UserBase m_user;

	private String m_action;
	private String m_subaction;

	private String m_entryName;
	private String m_domain;
	private VirtualServer m_vServer;
	private FileSystemDirectory m_userHome;
	private boolean m_isHomeDirectoryLocal;

	private MessageBundle m_msgBun;
	private DateFormat m_dateFormat;

	//Commands to run when the page loads.
	private Vector m_appletCommands = new Vector(10);

	//For each path we have a single ticket.
	//If the user attempts to access the resource again, this
	//is the ticket they'll use.
	private Hashtable m_tickets = new Hashtable();

	//passed in tickets that are passed directly as parameters
	private String m_ticketFromParams = null;
	
	//passed in tickets that are part of the request, and not passed as a parameter. Ex: "http://localhost/_xy-tid_ticketID"
	private String m_ticketFromConstructedURL = null;

	private FileSystemDirectory m_rootDirectory = null;


	private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/RequestData.java,v 42.18 2005/03/31 02:33:01 cvsuser Exp $");
}//ends RequestData
