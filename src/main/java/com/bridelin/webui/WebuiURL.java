/*
 * Resolves the entry that a web UI request refers to, either from the request URI or from a given
 * name, and records how it was resolved in a type code. The request constructor strips the servlet
 * prefix, treats a "/_xy-" prefix as a file-id URL, and otherwise looks the name up as a path,
 * first trimming the name for zip requests. getNameIDURL builds the file-id form of URL that the
 * constructor parses back.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 *  Class WebuiURL: Parses a relative URL (a path or a file-id URL) into a
 * FileSystemEntry object.
 */
public class WebuiURL
{

	static private final String RCSVersion=ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WebuiURL.java,v 42.4 2005/04/12 22:12:19 asmith Exp $");

	/**
	 * Type codes returned by getType: no match, nothing requested, found by path, found by file
	 * id, or built from a given name.
	 */
	public static final int NONE_FOUND_TYPE = 0x00;
	public static final int NONE_ASKED_FOR_TYPE = 0x01;
	public static final int PATH_NAME_TYPE = 0x02;
	public static final int FILE_ID_TYPE = 0x03;
	public static final int CONSTRUCTED_TYPE = 0x04;


	public static final String FILE_ID_URL_PREFIX = "/_xy-";

	public WebuiURL(RequestData p_rd  )
									throws Exception
	{
		// Get the entry
		m_entryName = ServletUtil.stripServletInPrefixFromURI(p_rd.getReq().getRequestURI(),Parameters.getWebUIServletName());
	   // An empty name after the servlet prefix means no entry was asked for, and every lookup
	   // below is skipped.
	   if (m_entryName == null || m_entryName.equals("") )
	   {
	   	m_type = NONE_ASKED_FOR_TYPE;
	   }
	   else if (m_entryName.startsWith(FILE_ID_URL_PREFIX) )
		{
			// A file id that matches nothing is logged and throws, unlike a missing path, which
			// only sets NONE_FOUND_TYPE.
			m_entry = FileSystem.getEntryFromID (getFileID(), p_rd.getContext() );
			if(m_entry==null)
			{
				WebuiLog.logInfo("WebuiURL:63", "User attempted to access non-existent file-id: " + getFileID ()); 
				throw new Exception("WebuiURL:72 can't find entry");
			}
			// The name is replaced with the entry's real path, so later code sees a path either
			// way.
			m_entryName = m_entry.getName();
	   	m_type = FILE_ID_TYPE;		
	   }

	   // Quick check for zip URLs; a file-id or empty name has no zip suffix
    	if (p_rd.getSubaction().equals("zip") && m_entry == null && m_type != NONE_ASKED_FOR_TYPE)
	    	m_entryName = m_entryName.substring(0, m_entryName.length() - 4);
    	// Reached only when no file-id entry was found; for a zip subaction the step above drops
    	// the last four characters, e.g. "/docs/a.zip" becomes "/docs/a".
    	if (m_entry == null && m_type != NONE_ASKED_FOR_TYPE)
    	{
			m_entry = FileSystem.findEntry( p_rd.getVirtualServer(), m_entryName, false, p_rd.getContext() );
			  
			m_type = m_entry == null ? NONE_FOUND_TYPE : PATH_NAME_TYPE;
			
	   	if (m_entry != null && m_entryName.equals("") )
	   		m_entryName = "/";
    	}
	}

	public WebuiURL(RequestData p_rd, String p_entryName)
									throws Exception
	{	
		m_type = CONSTRUCTED_TYPE;
		m_entryName = p_entryName;

		// A name without a leading slash gets one, e.g. "docs/a.txt" becomes "/docs/a.txt"; unlike
		// the request constructor, a missing entry throws here.
		if( !m_entryName.startsWith("/"))
			m_entryName = "/" + m_entryName;
		
		VirtualServer l_vs = p_rd.getVirtualServer();
				
		m_entry = FileSystem.findEntry( p_rd.getVirtualServer(), m_entryName, false, p_rd.getContext() );
		if(m_entry ==null)
			throw new Exception("WebuiURL: can't find entry " + p_entryName + " in " + l_vs.getName());
	}

	public FileSystemEntry getEntry()
									throws Exception
	{
		return m_entry;
	}

	public String getEntryName()
									throws Exception
	{
		return m_entryName;
	}

	public String getNameIDURL( RequestData  p_rd,String p_ticket) throws Exception
	{
		return getNameIDURL (p_rd, "tid", p_ticket);
	}

	public String getNameIDURL( RequestData  p_rd, String p_ticketPrefix, String p_ticket)
									throws Exception
	{
		// Builds "/_xy-<nameID>", plus "-<prefix>_<ticket>" when a ticket is given, e.g. nameID 42
		// and ticket abc give ".../_xy-42-tid_abc"; getFileID splits such a name on "-" and takes
		// "42".
		String l_urlPrefix = Parameters.getWebUIServletPath()+"/_xy-"+m_entry.getNameID();
		if(p_ticket !=null)
			{l_urlPrefix+="-"+p_ticketPrefix+"_"+ p_ticket;}
	
		return WebuiUtil.getAbsoluteURL(p_rd.getMessageBundle(),l_urlPrefix,p_rd.getVirtualServer());
	}

	static public String getNameIDURL(HttpServletRequest p_req, FileSystemEntry p_entry)
									throws Exception
	{		
		// Same file-id form without a ticket, using the default message bundle and no virtual
		// server.
		String l_urlPrefix = WebuiServlet.getServletPath()+"/_xy-"+p_entry.getNameID();
		return WebuiUtil.getAbsoluteURL(MessageUtil.getDefaultMessageBundle(p_req),l_urlPrefix);
	}

	public int getType()
	{
		return m_type;
	}
	
	
	
	//
	//
	// Private Members
	//
	//

	private String m_entryName = null;
	private FileSystemEntry m_entry = null;
	private int m_type = NONE_FOUND_TYPE;
	
	/**
	 * Returns the second "-"-separated token, the part after "/_xy"; a name with no second token
	 * makes nextToken throw NoSuchElementException.
	 */
	private String getFileID()
	{
		StringTokenizer l_strTok = new StringTokenizer (m_entryName, "-");	
		l_strTok.nextToken();
		return l_strTok.nextToken();
	}
}
