package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Language;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager2;
import com.bridelin.util.EmailMessager;
import com.bridelin.util.QuirkyUserAgent;
import com.bridelin.util.api.ServletUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * These are static helpers for the web UI: building URLs and goBackTo navigation, HTML fragments,
 * mailto links, browser sniffing, and per-user properties on the home directory.
 */
public class WebuiUtil
{
	// GoBackTo Codes
	//-----------------
	// just view, can be from link, refresh or when frame changes
	public static final String GOBACKTO="goBackTo";
	/**
	 * A goBackTo value is one of these prefixes followed by the remainder. The remainder becomes
	 * the goBackTo of the page it returns to, so entries chain.
	 */
	public static final String DIR_LIST_PAGE = "dirList-";
	// info (small_info) or print info
	public static final String INFO_PAGE = "info-";
	// page from search results
	public static final String LAST_SEARCH = "lastSearch-";
	// page from search results
	public static final String BASIC_SEARCH = "basicSearch-";
	// Versions link
	public static final String VERSIONS_PAGE = "versions-";
	// Change permissions page
	public static final String CHANGE_PERMISSIONS_PAGE = "changePermissions-";
	// Subscriptions page
	public static final String SUBSCRIPTIONS_PAGE = "subs-";
	// Intellitach page
	public static final String INTELLITTACH_PAGE = "intellitach-";
	// Upload page
	public static final String UPLOAD_PAGE = "upload-";

	// Frame names
	public final static String BRIDELIN_RIGHT_FRAME = "WFS_Files";	
	public final static String BRIDELIN_LEFT_FRAME = "WFS_Navigation";

	public final static int ITTACH_TIMEOUT_MILLISECS = 100;
	

	/**
	* Next number used for setting the we= value.
	*/
	private static int m_counter = ServletUtil.getRandom();


	/**
	* Converts a string to a string that preserves spaces for HTML when displayed within tags that don't
	* ordinarily preserve spaces, such as TD, TH, DIV, etc. This is <B>not</B> to be used in situations
	* where <tt>\n</tt> characters within the string are expected to cause a newline. On the other hand,
	* it will prevent line-breaking in all cases, so Lincoln and Davis don't get broken onto multiple lines,
	* for example.
	* <p>
	* The output of this method should never be called through String.valueOf or any equivalent. Its
	* output is for HTML only, and the real space characters inside MUST NOT be removed.
	* <p>
	* This works by replacing all the space characters inside the given String with the HTML
	* non-breaking-space HTML entity.
	* @return a String suitable for preserving spaces in HTML displays such as TDs, TRs, DIVs, etc.
	* @params str the String which you want converted to valid HTML where spaces are preserved.
	* 
	*/
	public static String convertSpaceToHtmlNonBreaking(String p_str)
	{
		StringBuffer l_buffer=new StringBuffer();
		char l_c;

		for (int i=0;i<p_str.length();i++)
		{
			l_c=p_str.charAt(i);
			// Example: "Lincoln and Davis" becomes "Lincoln&nbsp;and&nbsp;Davis". A null input
			// throws.
			if (l_c==' ')
				l_buffer.append("&nbsp;");
			else
				l_buffer.append(l_c);
		}

		return l_buffer.toString();
	}


	/**
	* Takes in a principal identifier of the form username@authnsource (e.g., USERNAME@LOCALDB) and returns
	* the display name associated with that user.  If it cannot find a principal for the given identifier,
	* then this method returns a string describing that this user no longer exists (as opposed to the
	* more common case in which the user may just be a two-pass alias that has no corresponding display name
	* in the auth source.</p>
	* <p>
	* In the case where the identifier is NO_USER@PUBLIC, this method returns an appropriate string saying
	* that there is no user.
	*/
	public static String getPrincipalDisplayName(RequestData p_rd, String p_principalID) throws BridelinException
	{
		Principal l_principal=PrincipalManager.findPrincipal(p_principalID);
		// The NO_USER@PUBLIC check only runs after the principal lookup has failed.
		if (l_principal==null)
		{
			// Perhaps this is a user-based alias.
			// So first check to see if this is the unlogged in principal.
			if (p_principalID.equals("NO_USER@PUBLIC"))
				return p_rd.getMessageBundle().getString("NO_USER_DISPLAYNAME");

			// OK, so perhaps this is just a user-based alias
			return p_rd.getMessageBundle().getString("USER_NO_LONGER_EXISTS")+" ("+p_principalID+")";
		}

		// Otherwise, just return the display name.
		return l_principal.getTranslatedDisplayName(p_rd.getUser().getLanguageCode());
	} // end getPrincipalDisplayName(String)



	/**
	* Returns a session-unique name for the "we" value.
	*/
	public static synchronized String getUniquifier()
	{
		// This is guarded by the class lock, so no two callers get the same value. The output is
		// in base 36: 35 gives "z" and 36 gives "10". Past Integer.MAX_VALUE the counter wraps to
		// a negative number, and the text gains a leading '-'.
		m_counter++;
		return Integer.toString(m_counter, 36);
	}


	/**
	* Returns the context path plus the piPath, ready to be stuck into an HTML file
	*/
	public static String getFullFilePath(String p_filePathName)
	{
		return Parameters.getWebUIServletPath()+ServletUtil.string2HttpSafe(p_filePathName);
	}


	/**
	* Return full URL, including http(s)://server(:port)/
	* e.g., http://host.example/xythoswfs/fileentry@/PathName
	*/
	public static String getFullWebuiURL(HttpServletRequest p_req, String p_entryName) throws Exception
	{
		String l_URLPath=WebuiServlet.getFullFramesetPath(p_entryName);

		URL l_url=null;

		try
		{
			// A MalformedURLException is replaced by a plain Exception.
			l_url=new URL(p_req.getScheme(), p_req.getServerName(),
				p_req.getServerPort(), l_URLPath);
		}
		catch (MalformedURLException l_mue)
		{
			throw new Exception(" - Could not create URL");
		}

		return l_url.toString();
	}

	/**
	* Returns a URL to be stuck into HREF by appending the action, subaction,
	* and we parameters to getFullFilePath() and the admin hidden form
	* parameter.
	* @param Full WFS name of the path, guaranteed to have a slash on the end
	* @return A string appropriate to be stuck in an HTML anchor tag.
	*/
	public static String getWebuiPath(String p_entryName, String p_action, String p_subaction, String p_goBackTo)
	{
		// A null entry name gives a URL with no path part. An empty or null goBackTo is left out
		// of the URL.
		if (p_entryName==null) p_entryName="";
		String l_URL = getFullFilePath(p_entryName)+ getActionSubactionQueryBegin(p_action, p_subaction)+
			"&uniq="+getUniquifier();

		if (p_goBackTo!=null && !p_goBackTo.equals(""))
			l_URL+="&goBackTo="+p_goBackTo;

		return l_URL;
	} // end getWebuiPath(String, String, String, String)

	/**
	* Returns the start of a query string carrying the action and subaction.
	*/
	public static String getActionSubactionQueryBegin(String p_action, String p_subaction)
	{
		// action and subaction are placed in the query as given, without encoding.
		return "?action="+p_action+"&subaction="+p_subaction;
	}


	/**
	* Returns a URL to be stuck into HREF by appending the action, subaction,
	* and we parameters to getFullFilePath() and the admin hidden form
	* parameter.
	* @param Full WFS name of the path, guaranteed to have a slash on the end
	* @return A string appropriate to be stuck in an HTML anchor tag.
	*/
	public static String getWebuiPath(RequestData p_rd, String p_action, String p_subaction) throws Exception
	{
		return getWebuiPath(p_rd.getEntryName(), p_action, p_subaction, p_rd.getGoBackTo());
	}



	/**
	* Returns a URL without appending a piPath.  This is meant to actually access both the
	* Frameset but also FileServlet that you access by appending the piPath.
	* @return A string appropriate to be stuck in an HTML anchor tag.
	*/
	public static String getWebuiPath(
			String p_action,
			String p_subaction)
	{
		return WebuiServlet.getServletPath()+
		getActionSubactionQueryBegin(p_action, p_subaction)+
		"&uniq="+getUniquifier();
	} // end getWebuiPath(String, String)



	/**
	* Returns the path to use to return to the file entry given.
	* Will return to a directory listing of the entry if directory
	* and of its parent if file.
	*/
	public static String getCancelPath(FileSystemEntry p_entry)

	{
		// A directory returns to its own listing. Anything else returns to its parent's listing.
		if (p_entry instanceof FileSystemDirectory)
			return WebuiServlet.getViewPath(p_entry.getName());
		else
			return WebuiServlet.getViewPath(FileSystemUtil.getParentFullName(p_entry.getName()));
	} // end getCancelPath(FileSystemEntry)



	/**
	* Goes back to where the user just was
	*/
	public static String getBackPath(RequestData p_rd, String p_entryName) throws Exception
	{
		if (p_entryName==null) p_entryName="/";
		String l_goBackTo = p_rd.getGoBackTo();

		// goBackTo must not be null here, or startsWith throws. For a known prefix, only the text
		// after the prefix is passed on as the next goBackTo.
		if (l_goBackTo.startsWith(DIR_LIST_PAGE))
		{
			return WebuiServlet.getViewPath(FileSystemUtil.getParentFullName(p_entryName));
		}

		if (l_goBackTo.startsWith(INFO_PAGE))
		{				
			return getWebuiPath(p_entryName, "details", "print",
								l_goBackTo.substring(INFO_PAGE.length()));
		}

		if (l_goBackTo.startsWith(LAST_SEARCH))
		{				
			return getWebuiPath(p_entryName, "frameset", "lastSearch",
								l_goBackTo.substring(LAST_SEARCH.length()));
		}
		
		if (l_goBackTo.startsWith(BASIC_SEARCH))
		{				
			return getWebuiPath(p_entryName, "nav", "printsearch",
								l_goBackTo.substring(BASIC_SEARCH.length()));
		}

		if (l_goBackTo.startsWith(CHANGE_PERMISSIONS_PAGE))
		{				
			return getWebuiPath(p_entryName, "permissions", "printchangepermissions",
								l_goBackTo.substring(CHANGE_PERMISSIONS_PAGE.length()));
		}
		
		if (l_goBackTo.startsWith(VERSIONS_PAGE))
		{				
			return getWebuiPath(p_entryName, "details", "revisionpage",
								l_goBackTo.substring(VERSIONS_PAGE.length()));
		}
		if (l_goBackTo.startsWith(SUBSCRIPTIONS_PAGE))
		{				
			return getWebuiPath(p_entryName, "subs", "printforresource", 
								l_goBackTo.substring(SUBSCRIPTIONS_PAGE.length()));
		}

		if (l_goBackTo.startsWith(INTELLITTACH_PAGE))
		{				
			return getWebuiPath(p_entryName, "ittach", "", 
								l_goBackTo.substring(INTELLITTACH_PAGE.length()));
		}

		if (l_goBackTo.startsWith(UPLOAD_PAGE))
		{				
			return getWebuiPath(p_entryName, "upload", "print", 
								l_goBackTo.substring(UPLOAD_PAGE.length()));
		}

		// With no known prefix, a directory goes back to its own listing. A file goes back to its
		// details page, which keeps the whole goBackTo string.
		if (p_rd.getEntry() instanceof FileSystemDirectory)
			return WebuiServlet.getViewPath(p_entryName);
		
		return getWebuiPath(p_entryName, "details", "print", l_goBackTo);

	} // end getBackPath(String)



	/**
	* Sends user to gobackto page
	*/
	public static void goBack(RequestData p_rd, String p_entryName) throws Exception
	{
		// The value is read before stripLastGoBackEntry changes it, because the branches below
		// dispatch on the value as it was before the strip.
		String l_originalGoBackString=p_rd.getGoBackTo();

		// With no goBackTo at all, the user just sees the plain view of the entry.
		if (l_originalGoBackString==null)
		{
			WebuiServlet.printView(p_rd, p_entryName);
			return;
		}

		// if entryURL isn't set, set it to this one
		if (!p_rd.getEntryName().equals(p_entryName))
			p_rd.setEntryURL(new WebuiURL(p_rd, p_entryName));

		// The page printers below may set a new goBackTo, so the current last entry is dropped
		// first.
		p_rd.stripLastGoBackEntry(); // removes current goBackEntry - list is now
		// e.g., dirList- then info-host.example/new/report.doc/

		// There are only a few places in code where a form is printed. Each of these
		// resets the goBackTo string. So we can lose it during this call
		if(l_originalGoBackString.startsWith(INFO_PAGE))
		{
			Details.printDetails(p_rd, null);
		}
		else if(l_originalGoBackString.startsWith(VERSIONS_PAGE))
		{			
			Details.printVersionHistory(p_rd, null);
		}
		else if(l_originalGoBackString.startsWith(LAST_SEARCH))
		{			
			Search.printLastSearch(p_rd);
		}
		else if (l_originalGoBackString.startsWith(CHANGE_PERMISSIONS_PAGE))
		{
			WUIPermissions.printChangePermissions(p_rd, null, "ALL_ACE_MODE");
		}
		
		else if (l_originalGoBackString.startsWith(SUBSCRIPTIONS_PAGE))
		{
			WUISubscriptions.printResourceSubscriptions(p_rd);
		}
		
		else if (l_originalGoBackString.startsWith(INTELLITTACH_PAGE))
		{
			WebuiServlet.printViewFromEmail(p_rd, null);
		}
		else if (l_originalGoBackString.startsWith(UPLOAD_PAGE))
		{
			Upload.printUploadFile(p_rd, null);
		}
		else
		{
			if (p_rd.getEntry() instanceof FileSystemDirectory)
			{
				NavigationAppletUtil.reloadDirectory(p_rd, p_rd.getEntry().getName());
				// assume it is a dir listing.
				WebuiServlet.printView(p_rd, p_entryName);
			}
			else
				Details.printDetails(p_rd, null);
		}
	} // end goBack(String, String)

	public static String printImage(RequestData p_rd, String p_imageFileName,
									String p_altText, int p_height, int p_width) throws Exception
	{
		// p_altText is a message key. It is replaced by its translation before use.
		p_altText = p_rd.getMessageBundle().getString(p_altText);
		
		return "<IMG SRC='"+ Parameters.getServletOutPrefix()+
		"/static/images/"+p_imageFileName+"' BORDER=0 "+
		"HEIGHT="+p_height+" WIDTH="+p_width+" ALT=\""+p_altText+"\" "+
		" onMouseOver='window.status=\""+p_altText+"\";return true;' "+
		" onMouseOut='window.status=\"\";return true;'>";
		
	} // end printImage(RequestData, String)

	/**
	* Takes in a file name, uses getWebuiPath to produce the browse URL, but
	* appends a redirect onto the end.
	*/
	public static String getBrowseURL(String p_browseEntry, String p_appendEntry)
	{
		String l_URL=getWebuiPath(p_browseEntry, "browse", "print", null);

		// Only the appended entry name is HTTP-encoded here. The browse path was already encoded
		// by getFullFilePath.
		if (p_appendEntry!=null && !p_appendEntry.equals(""))
			l_URL+="&appendEntry="+ServletUtil.string2HttpSafe(p_appendEntry);

		return l_URL;
	} // end getBrowseURL(String)

	/**
	* Returns links to navigate the directory tree to the parent specified.
	* the parent
	*/
	public static String getDirectoryPathLinks(RequestData p_rd, FileSystemEntry p_entry) throws Exception
	{
		String l_entryName = p_entry.getName();
		p_rd.getMessageBundle();

		StringBuffer l_out=new StringBuffer();
		if(!l_entryName.equals("/"))
		{
			String l_fileNameSoFar = "/";

			/* This method only should be called if the user can read this stuff.
			This MUST BE CALLED FROM READ PAGES ONLY */

			if(!p_rd.canUserRead("/"))
			{
				l_out.append("/ ");
			}
			else
			{
				l_out.append("<a href=\""+WebuiServlet.getViewPath(l_fileNameSoFar)
					+"\" target=\""+BRIDELIN_RIGHT_FRAME+"\">/ </a>");
			}

			String[] l_entryPathElements = FileSystemUtil.parseName(l_entryName);
			// The last path element is left out here and handled after the loop. For the elements
			// a, b and c.txt, links are made to /a/ and /b/, each only if that entry exists and is
			// readable. Otherwise only the HTML-escaped name is shown.
			for (int i = 0;i< (l_entryPathElements.length-1);i++)
			{
				l_fileNameSoFar += l_entryPathElements[i] +"/";

				FileSystemEntry l_entry=FileSystem.findEntry(p_rd.getVirtualServer(), l_fileNameSoFar, false, p_rd.getContext());

				//  Only calls isEntryReadable once so this shouldn't hose performance

				if(l_entry!=null && (p_rd.getContext()).isEntryReadable(l_entry))
				{
					l_out.append("<a href=\"");
					l_out.append(WebuiServlet.getViewPath(l_fileNameSoFar));
					l_out.append("\" target=\"");
					l_out.append(BRIDELIN_RIGHT_FRAME);
					l_out.append("\">");
					l_out.append(ServletUtil.makeHtmlSafe(l_entryPathElements[i]));
					l_out.append("/</a> ");
				}
				else
				{
					l_out.append(ServletUtil.makeHtmlSafe(l_entryPathElements[i])+"/");
				}
			}

			// Assuming that the entry should have been a directory but still should check first
			if ( (p_entry instanceof FileSystemDirectory) && l_entryPathElements.length > 0) 
				
			{
				// a directory: print its name without a link
				l_out.append(ServletUtil.makeHtmlSafe(l_entryPathElements[l_entryPathElements.length-1]));
			}
			else
				if (p_entry instanceof FileSystemFile)
			{
				// A file's own name links to its WebDAV URL in a new window. An entry that is
				// neither a directory nor a file gets no last element at all.
				l_out.append("<a href=\""+ServletUtil.makeHtmlSafe(p_rd.getFullWebdavURL(p_entry.getName()))
					+"\" target=_new>"+ServletUtil.makeHtmlSafe(l_entryPathElements[l_entryPathElements.length-1])+"</a>");
			}

		}
		else
		{
			l_out.append("/ ");
		}
		
		return l_out.toString();
	} // end getDirectoryPathLinks

	
	/**
	 * Parses a string encoded using the ISO 8601 standard into a GregorianCalendar
	 * in the given time zone.
	 * @param p_iso the iso 8601 string
	 * @param p_tz the time zone to use in calculating the local time of the Calendar object
	 * @return a Calendar corresponding to the given ISO date
	 * @note must match the pattern: 2003-01-03T21:24:08Z
	 */
	public static GregorianCalendar getGregorianCalendarFrom8601Date(String p_iso, TimeZone p_tz)
	{
		GregorianCalendar l_cal = new GregorianCalendar();
		l_cal.setTimeZone(p_tz);
		// The input must be exactly yyyy-MM-ddTHH:mm:ssZ. A missing '-', 'T', ':' or 'Z' makes
		// indexOf return -1 and substring throw. A fraction such as "08.5" before the Z makes
		// parseInt throw.
		String l_year = p_iso.substring(0, p_iso.indexOf("-"));
		p_iso = p_iso.substring(p_iso.indexOf("-") + 1);
		String l_month = p_iso.substring(0, p_iso.indexOf("-"));
		p_iso = p_iso.substring(p_iso.indexOf("-") + 1);
		String l_day = p_iso.substring(0, p_iso.indexOf("T"));
		p_iso = p_iso.substring(p_iso.indexOf("T") + 1);
		String l_hour = p_iso.substring(0, p_iso.indexOf(":"));
		p_iso = p_iso.substring(p_iso.indexOf(":") + 1);
		String l_minute = p_iso.substring(0, p_iso.indexOf(":"));
		p_iso = p_iso.substring(p_iso.indexOf(":") + 1);
		String l_second = p_iso.substring(0, p_iso.indexOf("Z"));
		// The UTC field values are first set as if they were local time in p_tz. Month is
		// zero-based in Calendar, hence the -1.
		l_cal.set(Integer.parseInt(l_year), Integer.parseInt(l_month) - 1, Integer.parseInt(l_day),Integer.parseInt(l_hour), Integer.parseInt(l_minute),
			Integer.parseInt(l_second));
		l_cal.set(Calendar.MILLISECOND, 0);

		// The zone offset, in milliseconds, is taken for the parsed date and time.
		int l_offset = p_tz.getOffset(GregorianCalendar.AD, Integer.parseInt(l_year), Integer.parseInt(l_month) - 1, Integer.parseInt(l_day), l_cal.get(Calendar.DAY_OF_WEEK),
			((Integer.parseInt(l_hour) * 60 + Integer.parseInt(l_minute)) * 60 + Integer.parseInt(l_second)) * 1000);
		//setup correct offset
		l_offset = l_offset/1000; //milliseconds to seconds
		l_offset = l_offset/60; //seconds to minutes
		// Adding the offset turns the local reading back into the UTC instant. Example with a zone
		// at UTC-5: the offset is -18000000 ms, which is -300 minutes. 21:24:08 set as local time
		// is 02:24:08 UTC the next day, and adding -300 minutes gives 16:24:08 local, which is
		// 21:24:08 UTC. Integer division drops any part of the offset below a minute.
		l_cal.add(Calendar.MINUTE, l_offset);
		return l_cal;
	} // end getGregorianCalendarFrom8601Date
	
	
		/**
	* Retuns the property with name of propName concatenated to current user's principal ID,
	* for the given home directory entry. If the property does not yet exist, and p_create is true,
	* then this property will be created.
	*/
	public static Property getHomeDirectoryProperty(RequestData p_rd, String p_propName, boolean p_create) throws BridelinException
	{
		return getHomeDirectoryProperty(p_rd.getContext(), p_rd.getUser(), p_propName, p_create);
	}
	
	
	/**
	* Retuns the property with name of propName concatenated to current user's principal ID,
	* for the given home directory entry. If the property does not yet exist, and p_create is true,
	* then this property will be created.
	*/
	public static Property getHomeDirectoryProperty(Context p_context, UserBase p_user, String p_propName, boolean p_create) throws BridelinException 
	{
		Property       l_prop = null;
		FileSystemDirectory l_entry  =p_user.getHomeDirectory(p_context);

		// This user doesn't have a home directory
		if (l_entry==null) return null;

		FileSystemSecurityManager2 l_secmgr = p_context.getContextFileSystemSecurityManager();
		try
		{
			// The admin security manager is swapped in so that the property can be found and
			// created whatever the user's own rights. The finally block below always puts the
			// caller's manager back, also on the early returns.
			p_context.setFileSystemSecurityManager(FileSystemAdminSecurityManager.getInstance());
			String l_principalID = p_user.getPrincipalID();
			String l_propName = p_propName+l_principalID;
			PropertyDefinition propDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",l_propName,p_context);
			
			l_prop = l_entry.getProperty(propDef,true);
			
			// Fall back to the property stored under the escaped form of the name.
			if (l_prop==null)
			{
				// The property name is the prefix plus the principal ID, for example
				// "...USERNAME@LOCALDB". A '@' is not a legal XML name char, so the escaped
				// spelling is tried too.
				String l_transformedName = transformToLegalElementChars(l_propName);
				PropertyDefinition propDef2 = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",l_transformedName,p_context);
				l_prop = l_entry.getProperty(propDef2,true);
			}


			// The property is not yet set and we don't care
			if (l_prop==null && p_create==false)
			{
				// Returning here still runs the finally block, which restores the security
				// manager.
				return null;
			}
			
			
			// create
			if (l_prop==null)
			{
				// A definition is only created when none exists under the unescaped name, and
				// creation always uses that unescaped name.
				if (propDef==null)
					propDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",l_propName,1,true,true,true, true, p_context );

				// add it with an empty value
				l_entry.addProperty(propDef,"",true);

				// now grab it
				l_prop = l_entry.getProperty(propDef,true);
				// Failure to read the property back is only logged, and null is returned.
				if (l_prop==null)
					WebuiLog.logError("WebuiUtil:91", "Could not create property "+l_propName+" on home directory "+l_entry.getName());

			} // end create
		}
		finally
		{
			p_context.setFileSystemSecurityManager(l_secmgr);
		}
		
		return l_prop;
	} // end getHomeDirectoryProperty
	
	public static void setHomeDirectoryProperty(RequestData p_rd, String p_name,
												String p_value) throws Exception
	{
		Property l_prop = getHomeDirectoryProperty(p_rd, p_name, true);

		if (l_prop!=null)
		{
			// This is the same swap as in getHomeDirectoryProperty: the caller's manager is
			// restored even if setPropertyValue throws.
			FileSystemSecurityManager2 l_secmgr = p_rd.getContext().getContextFileSystemSecurityManager();
			try
			{
				p_rd.getContext().setFileSystemSecurityManager(FileSystemAdminSecurityManager.getInstance());
				l_prop.setPropertyValue(p_value, true);
			}
			finally
			{
				p_rd.getContext().setFileSystemSecurityManager(l_secmgr);
			}
		}
	} // end setHomeDirectoryProperty()

	
	
	/**
	* Returns true if browser is IE5
	*/
	public static boolean isBrowserIE5(HttpServletRequest p_req)
	{
		String l_userAgent=p_req.getHeader("user-agent");
		boolean l_isIE5=false;

		// Only the exact text "MSIE 5.0" matches, so "MSIE 5.5" is not treated as IE5.
		if (l_userAgent!=null && l_userAgent.indexOf("MSIE 5.0")>-1)
		{
			l_isIE5=true;
		}

		return l_isIE5;
	} // end isBrowserIE5

	/**
	* 
	* <p>
	* Rules
	* 1. (Letter | '_') (NameChar)*
	*	for first char:
	* Must begin with a letter or '_', can only be followed
	* by letters, numbers, '_' and '-'
	
	*/
	public static boolean isLegalXMLPropName(String p_propName)
	{
		// First character check
		char l_first = p_propName.charAt(0);
		// An empty string throws here. Character.isLetter also accepts letters outside ASCII.
		if(!Character.isLetter(l_first) && l_first!='_')
			return false;
		else
		{
			// if you're here, then it's OK
			// now check other characters
			for(int i=1;i<p_propName.length();i++)
			{
				if(!Character.isLetterOrDigit(p_propName.charAt(i)) && p_propName.charAt(i)!='_' &&
				   p_propName.charAt(i)!='-')
					return false;
			}
		}
		return true;
	}
	
	
	
	/**
	* Returns a URL containing the parameter 'id' with the symbolic osid of the entry
	* here and other information necessary to get to this clip.
	*/
	public static String getSafeURLLink(RequestData p_rd) throws Exception
	{
		FileSystemEntry l_entry = p_rd.getEntry();
		String l_entryName = l_entry.getName();
		WebuiURL l_entryURL=new WebuiURL(p_rd, l_entryName);  // get return url
		return l_entryURL.getNameIDURL(p_rd, p_rd.getTicket(l_entryName));
	}
	
	
	/**
	* Return links for directories or files (conditionally) with link to go to the file or
	* directory. Used for emailto, etc.
	* @p_rd request-related data (includes active language)
	* @p_entries array of all the entries you
	* @p_safeURLLinks the URL that you can follow to the directory with the symbolic ID
	*/
	public static String getEmailSafeURLLink(RequestData p_rd, FileSystemEntry[] p_entries,
										 String[] p_tickets) throws Exception
	{
		return getEmailShortLink(p_rd, p_entries, p_tickets);
	}


	/**
	* Return links for directories or files (conditionally) with link to go to the file or
	* directory. Used for emailto, etc.
	* @p_rd request-related data (includes active language)
	* @p_entries array of all the entries you want to email
	* @p_safeURLLinks the URL that you can follow to the directory with the symbolic ID
	*/
	public static String getEmailShortLink(RequestData p_rd,
												  FileSystemEntry[] p_entries,
												  String[] p_tickets) throws Exception
	{
		return buildEmailBody(p_rd, p_entries, p_tickets, false, FILE_TICKET_PREFIX);
	}
	

	
	/**
	* Return links for directories or files (conditionally) with link to go to the file or
	* directory. Used for emailto, etc.
	* @p_rd request-related data (includes active language)
	* @p_entries array of all the entries you want to email
	* @p_tickets array of tickets associated with each respecive file
	*/
	public static String getEmailDirTicketNoPasswordLink(RequestData p_rd,
												  FileSystemEntry[] p_entries,
												  String[] p_tickets) throws Exception
	{
		return buildEmailBody(p_rd, p_entries, p_tickets, false, "t");
	}

	/**
	* Return links for directories or files (conditionally) with link to go to the file or
	* directory. Used for emailto, etc.
	* @p_rd request-related data (includes active language)
	* @p_entries array of all the entries you want to email
	* @p_tickets array of tickets associated with each respecive file
	*/
	public static String getEmailDirTicketPasswordLink(RequestData p_rd,
												  FileSystemEntry[] p_entries,
												  String[] p_tickets) throws Exception
	{
		return buildEmailBody(p_rd, p_entries, p_tickets, false, "s");
	}
	
	
	
	/**
	* @param p_rd
	* @param p_entries all the entries you want to email
	* @return the entire email body if it is the email full link
	*/
	public static String getEmailFullLink(RequestData p_rd, FileSystemEntry[] p_entries,
												  						String[] p_tickets) 
		throws Exception
	{
		return buildEmailBody(p_rd, p_entries, p_tickets, true, FILE_TICKET_PREFIX);
	}
	
	
	
	private static String buildEmailBody(RequestData p_rd,
												  FileSystemEntry[] p_entries,
												  String[] p_tickets,
												  boolean p_fullURL,
												  String p_ticketPrefix) 
		throws Exception
	{
		// An empty entry array throws. A non-null p_tickets must be at least as long as p_entries,
		// since both are read by the same index.
		if (p_entries.length==0)
			throw new Exception("WebuiUtil: can't build email URL without any entries");
		
		StringBuffer l_subjectArg = new StringBuffer();
		StringBuffer l_body = new StringBuffer(p_rd.getMessageBundle().getString("EMAIL_LINKS_TO_ACCESS_FILES"));
		l_body.append(NEW_LINE_CHAR).append(NEW_LINE_CHAR);
		// l_safeLinks[i] belongs to p_entries[i]. The loop below depends on that order.
		String[] l_safeLinks=getSafeURLLinks(p_rd, p_entries, p_tickets, p_fullURL, p_ticketPrefix);
		
		 //Displayed immediately in email
		for (int i=0;i<p_entries.length;i++)
		{
			l_subjectArg.append(FileSystemUtil.getBaseName(p_entries[i].getName()));
			// Base names are joined with commas and no trailing comma, for example "a.txt,b.doc".
			if ( i != p_entries.length - 1)
				l_subjectArg.append(",");
			l_body.append(p_rd.getMessageBundle().getFormattedString("EMAIL_FILES_BODY_FILE_TEXT", 
																	 new String [] {p_entries[i].getName(), l_safeLinks[i]}));
		}

		// put together URL
		String l_subject=p_rd.getMessageBundle().getFormattedString("EMAIL_FILES_SUBJECT", l_subjectArg.toString());

		// Can only be 75 characters long when emailed
		if (l_subject.length()>75)
		{
			// A formatted subject longer than 75 chars is replaced by the generic subject for
			// several files.
			l_subject=p_rd.getMessageBundle().getString("EMAIL_MULTIPLE_FILES_SUBJECT");
		}
		
		return getMailToLink(p_rd, l_subject, l_body.toString());
	} // end buildEmailBody()
	
		
	
	/**
	* Takes in subject and content of email and returns a hyperlink
	* to the mail server
	* @param p_rd
	* @param p_subject subject
	* @param p_body
	* @returns String usable for an anchor tag mailto
	*/
	public static String getMailToLink(RequestData p_rd, String p_subject, String p_body) throws Exception
	{
		String l_encoding;
		String l_subject="";
		String l_body="";
		
		if (p_subject!=null && !p_subject.equals(""))
		{
			// determine and set the encoding
			l_encoding = EmailMessager.getTextEncoding(p_subject);

			// todo move out of here
			QuirkyUserAgent l_qua = new QuirkyUserAgent(p_rd.getReq());
			// A Japanese locale on a client that may need Shift-JIS overrides the encoding picked
			// from the subject text.
			if( l_qua.mayClientNeedShiftJIS() && p_rd.getReq().getLocale().toString().equals("ja"))
			{
				l_encoding="SJIS";
			}

			// For IE5, the subject encoded here is encoded a second time as US-ASCII just below.
			l_subject = ServletUtil.string2HttpSafe(p_subject, l_encoding);

			//TODO determine windows version
			if (isBrowserIE5(p_rd.getReq()))
				l_subject=ServletUtil.string2HttpSafe(l_subject, "US-ASCII");

			l_subject="?subject="+l_subject;
		}
		
		if (p_body!=null && !p_body.equals(""))
		{
			l_encoding = EmailMessager.getTextEncoding(p_body);
			l_body = ServletUtil.string2HttpSafe(p_body, l_encoding);

			// The body parameter starts with '?' when there is no subject and with '&' after one.
			// Example: "mailto:?subject=...&body=...".
			l_body=(l_subject.length()>0?"&":"?")+"body="+l_body;
		}

		return "mailto:"+l_subject+l_body;
	} // end getMailToLink()
	
	
	/**
	* takes an emailaddress as put in js by webui and turns it into a regular
	* string again using the escF causes ?'s to break in mailto
	* @param p_emailAddress
	* @exception IllegalArgumentException if the email address hasn't got only ascii
	* @return convert email address
	*/
	public static String asciifyEmailAddress(String p_emailAddress) throws IllegalArgumentException
	{
		int c;
		for(int i=0;i<p_emailAddress.length();i++)
		{
			c = p_emailAddress.charAt(i);
			// The address is only checked, never changed. The first char above 127 throws.
			if (c<0||c>127)
				throw new IllegalArgumentException();
		}
		return p_emailAddress;
	}
	
	
	/**
	* Gets a list of all the languages in the WFS system
	* @return a list of all the languages in the WFS system.  The order of the list is
	*         the same order as returned by Language.getAllLanguages().
	*/
	public static Vector getAllLanguageDisplayNames(RequestData p_rd) throws BridelinException
	{
		Language[] languages = Language.getAllLanguages(p_rd.getContext());
		Vector langDisplayNames = new Vector(languages.length);
		for (int i=0; i<languages.length; i++)
		{
			String l_code = languages[i].getName();

			String l_lookupCode = "LANGUAGE_"+l_code;
			// getString is expected to return the key itself when no message exists. In that case
			// the bare language code is shown. Otherwise the user's translation is shown, followed
			// by the name in that language itself.
			String l_translatedName = p_rd.getMessageBundle().getString(l_lookupCode);
			
			String l_displayName = null;

			//  If no message for this, just display language code
			if (l_translatedName.equals(l_lookupCode))
				l_displayName =
					p_rd.getMessageBundle().getFormattedString(
						"LANGUAGE_CODE_FORMAT", l_code);
			else
				l_displayName = l_translatedName+ " (" +
					MessageUtil.getMessageBundle(l_code).
						getString("LANGUAGE_"+l_code)+")";
			
			langDisplayNames.add(l_displayName);
		}
		return langDisplayNames;
	} // end getAllLanguageDisplayNames()

	
	/**
	* Returns the strings in UTF-8. This is what we require when
	* posting form data to the server.
	* @param p_name the name of the parameter
	* @param p_default the default parameter value
	* @return the string, encoded in UTF8
	*/
	public static String[] getStringArrayParameter(HttpServletRequest p_req, String p_name, String[] p_default)
	{
		String[] l_strings = p_req.getParameterValues(p_name);
		String[] l_return = null;

		if (l_strings!=null)
		{
			// convert to UTF8
			l_return = new String[l_strings.length];

			for (int i=0;i<l_strings.length;i++)
			{
				// Each char is cut to its low byte. This is only correct when the container
				// decoded the raw request bytes one byte per char, as ISO-8859-1 does. The bytes
				// are then read again as UTF-8. Example: "é" sent as the bytes C3 A9 arrives as
				// the two chars "Ã©" and comes back as "é". Any char above 0xFF loses its high
				// byte.
				char[] l_chars = l_strings[i].toCharArray();
				byte[] l_bytes = new byte[l_chars.length];
				for (int j=0;j<l_chars.length;j++)
				{
					l_bytes[j]=(byte)l_chars[j];
				}

				try
				{
					// If the UTF8 charset is not available, the value is kept as the container
					// decoded it.
					l_return[i] = new String(l_bytes, "UTF8");
				}
				catch(UnsupportedEncodingException l_uee)
				{
					// set the result to the original string
					l_return[i]=l_strings[i];
				}
			}
			return l_return;
		}
		else
		{
			// Only an absent parameter yields the default, which may be null. A present parameter
			// always gives a new array of the same length.
			l_return=p_default;
		}
		
		return l_return;
	} // end getStringArrayParamter

	/**
	* Looks in properties to determine whether LDAP (i.e., directory) model is enabled at
	* WFS layer.  This takes advantage of the fact that currently any non-none auth model
	* uses an underlying directory model and any none model relies solely on the WFS
	* authentication simple users and a one-flat-namespace groups model.
	* @return True if the current WFS model is using a directory with authenticators and membership
	*/
	public static boolean isLdapUserModelUsed()
	{
		// Any non-zero LDAP type counts as a directory model.
		return Parameters.getLdapType() != 0;
	}
	
	public static String transformToLegalElementChars(String p_str)
	{
		// A null or empty input is returned unchanged, which also keeps empty strings away from
		// isLegalXMLPropName.
		if (p_str!=null && !p_str.equals(""))
		{
			// See if this principal ID is a legal XML name.  If so, no change.
			if (WebuiUtil.isLegalXMLPropName(p_str))
				return p_str;
			return Xml.escapeStringForXmlElementName(p_str);
		}
		return p_str;
	}

	
	public static String unescapeTransformedElementChars(String p_str)
	{
		return Xml.unescapeStringForXmlElementName(p_str);
	}

	public static String escapeDaslLikeString(String p_string)
	{
		char[] l_chars = p_string.toCharArray();
		StringBuffer l_return = new StringBuffer();
		for (int i=0; i<l_chars.length; i++)
		{
			// Only backslash, '%' and '?' are escaped. Example: 50%? becomes 50\%\? and '_' is
			// left as it is.
			if (l_chars[i] == '\\' || l_chars[i] == '%' || l_chars[i] == '?')
				l_return.append('\\');
			l_return.append(l_chars[i]);
		}
		return l_return.toString();
	}
	
	public static String formatComment(String p_comment)
	{
		// Escaping comes first so that the <br> and &nbsp; added below are not escaped.
		String l_commentText = ServletUtil.makeHtmlSafe(p_comment);
		// With returnDelims false, runs of newlines act as one separator, so blank lines in the
		// comment disappear.
		StringTokenizer l_lines = new StringTokenizer(l_commentText, NEW_LINE_CHAR, false);
		StringBuffer l_buffer = new StringBuffer("<p>");
		if(l_lines.hasMoreTokens())
		{
			String l_firstLine = l_lines.nextToken();
			l_buffer.append(l_firstLine);
		}
		while (l_lines.hasMoreTokens())
		{
			String l_nextLine = l_lines.nextToken();
			l_buffer.append("<br>");
			if(l_nextLine.startsWith(" "))
			{
				int l_spaceCount = 0;
				// One &nbsp; is added for each leading space. The line is then appended with its
				// own spaces still in place. Example: "  x" becomes "<br>&nbsp;&nbsp;  x".
				while(l_spaceCount<l_nextLine.length() && l_nextLine.charAt(l_spaceCount) == ' ')
					{
						l_spaceCount++;
						l_buffer.append("&nbsp;");
	
					}
			}
			l_buffer.append(l_nextLine);
		}
		l_buffer.append("</p>");
		return l_buffer.toString();
	}

	/**
	* Unfortunately, <tt>request.getHeader()</tt> will return Windows if you're on Linux
	* with KDE and using the KDE browser. It ought to not be misleading like that but rather
	* Linux. Oh Java.
	*/
	public static boolean isBrowserMSIEOnWindows(String p_userAgent)
	{
		if (p_userAgent == null)
		{		
			return false;
		}
		// A null agent gives false here, even though isBrowserOnWindows treats null as Windows.
		if (!isBrowserOnWindows(p_userAgent))
		{
			return false;
		}
		// Opera is tested before MSIE because Opera can send "MSIE" in its agent string, as in the
		// sample below.
		String l_ua = " "+p_userAgent.trim().toLowerCase();
		
//		 Mozilla/4.0 (compatible; MSIE 6.0; Windows 98; Opera 6.12)
		if (l_ua.indexOf("opera") >= 0)
		{
			return false;
		}
		
		if (l_ua.indexOf("msie") >= 0)
		{
			return true;
		}
		return false;
	}

	
	/**
	* Ensures that Linux KDE doesn't get interpreted as MS WIndows.
	*/
	public static boolean isBrowserOnWindows(String p_userAgent)
	{
		if (p_userAgent == null)
		{
			// A missing user agent is taken to be Windows.
			return true;
		}
		String l_ua = " "+p_userAgent.trim().toLowerCase();
		// Any "win" counts unless "linux" also appears. Of the two samples below, only the first
		// gives true.
		if ((l_ua.indexOf("win") >= 0) && (l_ua.indexOf("linux") < 0))
		{
			return true;
		}
		return false;
		// Mozilla/5.0 (Windows; U; Windows NT 5.0; zh-TW; rv:0.9.2) Gecko/20010726 Netscape6/6.1
		// Mozilla/5.0 (X11; U; Linux i686; zh-TW; rv:0.9.2) Gecko/20010726 Netscape6/6.1
	}
	
	
	/**
	* This reinterprets strings as booleans. If just null, null is returned.
	* if "true" or "t" then true
	* otherwise false is returned
	* @todo BRIDELIN_LIB make a version in ServletUtil
	*/
	public static Boolean getBooleanParameter(HttpServletRequest p_req, String p_paramName, Boolean p_defaultValue)
	{
		String l_stringValue=ServletUtil.getStringParameter(p_req, p_paramName, null);

		// true is returned only for "true" or "t", ignoring case. Any other present value gives
		// false.
		if (l_stringValue==null)
		{
			return p_defaultValue;
		}
		else
			return new Boolean(l_stringValue.equalsIgnoreCase("true")||l_stringValue.equalsIgnoreCase("T"));
	} // end getBooleanParameter()
	/**
	 * Prints the list of web UI links (whether configured or not) so that they might be used
	 * in the web UI UI generation itself.
	 */
	public static void printOptionsMenuItemList(PrintWriter p_out, BridelinServletContext p_context)
	{
		MessageBundle l_msgBun = MessageUtil.getDefaultMessageBundle(p_context.getHttpServletRequest());
		
		String l_lang = l_msgBun.getLocale().toString();
		//TODO <high> use real actions here instead of "frameset" 
		WebuiUtil.printWebuiLink(p_out, "resourceInfoLink", 
			WebuiUtil.getActionSubactionQueryBegin("frameset", "infopage"), 
			false, l_msgBun.getString("LINK_VIEW_INFO"), l_lang);

		WebuiUtil.printWebuiLink(p_out, "accessLogViewLink", 
			getActionSubactionQueryBegin("log","print"), 
			true, l_msgBun.getString("LINK_FILE_ACCESS_LOG"), l_lang);

		WebuiUtil.printWebuiLink(p_out, "resourceCommentsViewLink", 
			WebuiUtil.getActionSubactionQueryBegin("details","printcomments"), 
			false, l_msgBun.getString("LINK_COMMENTS"), l_lang);

		// The subscriptions link is only listed when subscriptions are enabled.
		if (Parameters.isSubscriptionsEnabled())
		{
			WebuiUtil.printWebuiLink(p_out, "resourceSubscriptionViewLink", 
				WebuiUtil.getActionSubactionQueryBegin("subs","create"), 
				false, l_msgBun.getString("LINK_SUBSCRIPTIONS"), l_lang);
		}
		
	}
	

	
	/**
	 * Determine whether it is OK to pull back download_as_zip for the requesting
	 * browser. MSIE on a Mac is not compatible.
	 */
	public static boolean isDownloadAsZipCompatible(HttpServletRequest p_req)
	{
		String l_userAgent=p_req.getHeader("user-agent");
		boolean l_isDownloadAsZipCompatible = true;
		
		if (l_userAgent!=null)
		{		// MSIE on a Mac
			int l_msieIndex=l_userAgent.indexOf("MSIE");
			// Both tests are case-sensitive substring checks.
			if ((l_msieIndex!=-1) && (l_userAgent.indexOf("Mac")!=-1))
			{
				l_isDownloadAsZipCompatible = false;
			}
		}
		return l_isDownloadAsZipCompatible;
	}
	
	
	/**
	 * Returns whether this file name is the kind of thing that we warn users about.
	 * Right now this just looks for .exe.
	 */
	public static boolean isExecuteableFile(String p_fileName)
	{
		// The check ignores case, so "SETUP.EXE" matches.
		return p_fileName.toLowerCase().endsWith(".exe");
	}
	
	
	
	/**
	* Converts a relative WFS URL to an absolute one with high opinion
	* of the WFS host name.  This method is for generating user-clickable
	* URLs in email messages, etc.
	*/
	public static String getAbsoluteURL(MessageBundle p_bundle, String p_relativeURL)
	{
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		if (l_vs == null)
		{
			// This is the fallback when there is no default virtual server. A '/' is put before
			// the relative URL.
			return "http://"+p_bundle.getString("DUMMY_HOST_FOR_NO_VIRTUAL_SERVER")+"/"+p_relativeURL;
		}
		else
		{
			return WebuiUtil.getAbsoluteURL(p_bundle, p_relativeURL, l_vs);
		}
	}
	
	
	/**
	* Converts a relative WFS URL to an absolute one with high opinion
	* of the WFS host name.  This method is for generating user-clickable
	* URLs in email messages, etc.
	*/
	public static String getAbsoluteURL(MessageBundle p_bundle, String p_relativeURL, VirtualServer p_vs)
	{
		NetworkAddress[] l_nas = null;
		try { l_nas = p_vs.findAllNetworkAddresses(); }
		catch (BridelinException l_xe)
		{ WebuiLog.logError("WebuiUtil:909","Failure when finding all network addresses.",l_xe); }

		if (l_nas == null || l_nas.length == 0)
		{
			// No '/' is added here, so p_relativeURL is expected to start with one. The overload
			// without a VirtualServer does insert a '/'.
			return "http://"+p_bundle.getString("DUMMY_HOST_FOR_NO_NETWORK_ADDRESS")+p_relativeURL;
		}
		else
		{
			// Find primary network address
			NetworkAddress l_na = l_nas[0];
			Context l_context = null;
			try
			{
				// If no address reports itself as primary, or the admin lookup throws, the first
				// address is used.
				l_context = AdminUtil.getContextForAdmin("WebuiUtil");
				for (int i=0; i<l_nas.length; i++)
				{
					if (l_nas[i].isPrimary(l_context))
					{
						l_na = l_nas[i];
						break;
					}
				}
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("WebuiUtil:921",
					"",
					l_xe);
			}
			finally
			{
				if (l_context != null)
				{
					// The admin context is always rolled back, and only read calls are made on it
					// here.
					try { l_context.rollbackContext(); }
					catch (BridelinException l_xe)
					{
						WebuiLog.logError("WebuiUtil:927",
							"",
							l_xe);
					}
				}
			}

			return l_na.toString()+p_relativeURL;
		}
	}


	private static void printWebuiLink(PrintWriter p_out, 
		String p_id, String p_query, boolean p_filesOnly, 
		String p_displayString, String p_displayLang)
	{
		// p_id is written as an element name, so it must already be a legal XML name.
		p_out.println("<x:webuilink><x:id><x:"+p_id+"/></x:id>");
		p_out.println("  <x:webuiurl>"+WebuiServlet.getServletPath()+"<x:path/>"+
			ServletUtil.makeHtmlSafe(p_query+"&wfc=yes")+"</x:webuiurl>");
		if (p_filesOnly)
		{
			p_out.println("  <x:appliestoresources><D:resourcetype/></x:appliestoresources>");
		}
		if (p_displayString != null)
		{
			p_out.println("  <x:defaultdisplay xml:lang=\""+p_displayLang+"\">" +p_displayString+"</x:defaultdisplay>");
		}

		p_out.println("</x:webuilink>");
	}


	/**
	 * Return links for directories or files (conditionally) with link to go to the file or
	 * directory. Used for emailto, etc.
	 * @param p_rd request-related data (includes active language)
	 * @param p_entries array of all the entries you
	 * @param p_fullURL if true, includes the hostname and port
	 * @return the URL that you can follow to the directory with the symbolic ID
	 */
	private static String[] getSafeURLLinks(RequestData p_rd, FileSystemEntry[] p_entries,
											String[] p_tickets, boolean p_fullURL, String p_ticketPrefix) throws Exception
	{
		String[] l_links = new String[p_entries.length];

		for (int i=0; i<p_entries.length; i++)
		{
			String l_name = p_entries[i].getName();
			if (p_fullURL)
			{
				// A null ticket array means no entry gets a ticket. Otherwise the tickets match
				// the entries by index.
				String l_thisTicket=(p_tickets==null?null:p_tickets[i]);
				l_links[i] = getEmailFullWebdavURL(p_rd, l_name, l_thisTicket);
			}
			else 
			{
				WebuiURL l_thisEntry=new WebuiURL(p_rd, l_name);  // get return url
				String l_thisTicket=(p_tickets==null?null:p_tickets[i]);
				
				l_links[i] = l_thisEntry.getNameIDURL(p_rd, p_ticketPrefix, l_thisTicket);
			}
		}

		return l_links;
	}
	
	
	/**
	 * Return links for directories or files (conditionally) with link to go to the file or
	 * directory. Used for emailto, etc.
	 * @param p_rd request-related data (includes active language)
	 * @param p_entries array of all the entries you
	 * @param p_fullURL if true, includes the hostname and port
	 * @return the URL that you can follow to the directory with the symbolic ID
	 */
	private static String[] getSafeURLLinks(RequestData p_rd, FileSystemEntry[] p_entries,
											 String[] p_tickets, boolean p_fullURL) throws Exception
	{
		return getSafeURLLinks(p_rd, p_entries, p_tickets, p_fullURL, FILE_TICKET_PREFIX);
	} // end getSafeURLLinks()
	

	/**
	 * Return a full URL with the server name and port
	 * @param p_rd request-related data
	 * @param p_entryName the entry (must start with a '/')
	 * @param p_ticket the ticket to include (may be null)
	 * @return a URL as might be typed in to a browser to get to a particular directory
	 */
	private static String getEmailFullWebdavURL(RequestData p_rd, String p_entryName, String p_ticket) 
	{
		String l_URLSuffix = Parameters.getWebdavServletOutPrefix()+ServletUtil.string2HttpSafe(p_entryName);
		if (p_ticket!=null)
		{
			// The ticket is appended as given, without any encoding.
			l_URLSuffix+="?ticket="+p_ticket;
		}
		return getAbsoluteURL(p_rd.getMessageBundle(), l_URLSuffix, p_rd.getVirtualServer());
	} // end getEmailFullWebdavURL()


	private static final String FILE_TICKET_PREFIX = "tid";
	private static final String NEW_LINE_CHAR="\n";

	private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WebuiUtil.java,v 42.38 2005/04/05 01:31:47 devuser Exp $");
}
