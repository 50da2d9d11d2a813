package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 *  This class serves as a static class to manage manipulating bookmarked 
 *  directories properties 
 *
 */
public class BookmarkedDirs
{
	
	//==================================//
	//================ Fields ==========//
	//==================================//
	//The name of the property used to hold extra attributes
	public  static final String SHARE_FROM_PROPERTY_NAME = "sharefroms";
	public static final String ACTION_BOOKMARK = "bookmark";
    public static final String SUBACTION_ADD_BOOKMARK = "addbookmark";

	//==================================//
	//========== public methods ========//
	//==================================//
	
	public static String getBookmarkedDirectoryName(RequestData p_rd, String p_bookmark)
	{
		// The first path segment is taken as the virtual server name; throws if the bookmark has
		// no non-slash characters.
		StringTokenizer l_tok = new StringTokenizer(p_bookmark,"/");
		String l_vServerName = l_tok.nextToken();
		String l_path = new String();
		if (p_bookmark.startsWith(".")) {
			  //The path is user relative, prepend the user's home directory to the rest of the dir path
	     	l_path = p_rd.getUserHomeDirectoryName() + p_bookmark.substring(1);
		}
		else {
			  //otherwise just cut off the first section which is the vserver name
	     	l_path = p_bookmark.substring(l_vServerName.length());
		}
		
		return l_path;
	}	

	public static String[] getBookmarks(RequestData p_rd) throws Exception
	{
		if (p_rd.isUserAuthenticated()) {
			
			//Grab the bookmarks property
			String[] l_allBookmarks = getAllBookmarks(p_rd);
			Collection l_bookmarks = new ArrayList(l_allBookmarks.length);
			for (int i=0;i<l_allBookmarks.length;i++) {
     			//If the bookmark is to this current vserver add it to the local list
				if (l_allBookmarks[i].startsWith(p_rd.getVServer().getID() + "/")
					|| l_allBookmarks[i].startsWith(".")) {
					l_bookmarks.add(l_allBookmarks[i]);
				}	
			}

			return (String[])l_bookmarks.toArray(new String[0]);
		}

		return new String[0];
	}
	
	
	public static String[] getAllBookmarks(RequestData p_rd) throws Exception
	{
		Property l_shareFromProp = 
           WebuiUtil.getHomeDirectoryProperty(p_rd, SHARE_FROM_PROPERTY_NAME,true);

		String l_bookMarks = null;
		String[] l_return = null;
		
        // Returns an empty array when the property or its value is missing.
        if (l_shareFromProp != null &&
        	( l_bookMarks =  l_shareFromProp.getValue()) != null)
		{
		
			//Tokenize the bookmarks
			StringTokenizer l_tokens = new StringTokenizer(l_bookMarks);
			l_return = new String[l_tokens.countTokens()];
			boolean l_saveNeeded = false;

			//Iterate through the bookmarks and convert all of the vserver names to vserver ids
			for (int i=0;i<l_return.length;i++)
			{

				//Grab the next bookmark and decode the url chars
				l_return[i] = ServletUtil.httpSafe2String(l_tokens.nextToken());

				//If the bookmarked item is a absolute link an there is a server with the correct name, change the reference
				//to the server id
				VirtualServer[] l_servers = VirtualServer.findVirtualServers();
	

				for (int j=0;j<l_servers.length;j++)
				{
					//If the vserver names match, and it is an absolute link
					if (l_return[i].startsWith(l_servers[j].getName()+"/"))
					{
						String l_bookmarkPath = l_return[i].substring(l_servers[j].getName().length());
						l_return[i] = l_servers[j].getID() +  l_bookmarkPath;
						l_saveNeeded = true;
					} 
				}	
			}
			
			
			//If anything was modified go ahead and save the property
			if (l_saveNeeded)
				writeBookmarkProperty(p_rd,l_return); 
		}
		else
			l_return = new String[0]; 
		
		return l_return;
	}
	
	public static void addBookmark(RequestData p_rd) throws Exception
	{
		
		String l_bookMarkDir = p_rd.getEntryName();  
		String l_error = null;

		if (l_bookMarkDir != null && !l_bookMarkDir.equals(""))
		{
			//create the bookmark
			addBookmark(p_rd, p_rd.getVirtualServer(), l_bookMarkDir);
			
			p_rd.getReq().setAttribute("refreshLeft","true");
		}
		else {
			//Show an error page
			l_error = "BOOKMARK_TARGET_DOESNT_EXIST";
		}

     	WebuiServlet.printViewDirectory(p_rd,p_rd.getEntry(),l_error);
	}
	
	public static void addBookmark(RequestData p_rd, VirtualServer p_bookmarkServer,String p_bookmarkDir) throws Exception
	{
		String l_newBookmark = new String();
		
		String l_homeDirName = p_rd.getUserHomeDirectoryName();

		if (p_bookmarkDir.startsWith(l_homeDirName))
		{
			//Find where in the string the homeDir name ends and the child dir begins
			int l_endOfHomeDirName = p_bookmarkDir.indexOf(l_homeDirName)+l_homeDirName.length();
	
			//create a relative bookmark
			l_newBookmark = "." + p_bookmarkDir.substring(l_endOfHomeDirName);

			
		}
		else {
			//create an absolute path bookmakr
			l_newBookmark = p_bookmarkServer.getID() + p_bookmarkDir;
		}	


		// Reading through getAllBookmarks also converts any name-form entries before the new one
		// is added.
		String[] l_currentShareFroms = getAllBookmarks(p_rd);
		String[] l_newShareFroms = new String[l_currentShareFroms.length+1];
		System.arraycopy(l_currentShareFroms,0,l_newShareFroms,0,l_currentShareFroms.length);
		l_newShareFroms[l_currentShareFroms.length] = l_newBookmark;
	   	writeBookmarkProperty(p_rd,l_newShareFroms);
	}
	
	
	public static void deleteBookmark(RequestData p_rd, String p_bookmark) throws Exception
	{
		Property l_shareFromProp = WebuiUtil.getHomeDirectoryProperty(p_rd, SHARE_FROM_PROPERTY_NAME,true);
		
		// A null value is treated as no bookmarks; the property itself must not be null.
		StringTokenizer l_tokens = new StringTokenizer((l_shareFromProp.getValue()==null)?"":l_shareFromProp.getValue());
		StringBuffer l_shareFroms = new StringBuffer();
		
		//create an HTTP safe version of the bookmark for comparisons
		String l_escapedBookmark = ServletUtil.string2HttpSafe(p_bookmark);
		
		//iterate through each of the tokens, we will write the ones we want to keep to the string buffer
		int l_tokencount = l_tokens.countTokens();
		for (int i=0;i<l_tokencount;i++)
		{
			String l_tokenvalue = l_tokens.nextToken();
			// Matches either the raw or encoded form, since stored tokens are encoded but callers
			// may pass either.
			if ( !l_tokenvalue.equals(p_bookmark) && !l_tokenvalue.equals(l_escapedBookmark))
				l_shareFroms.append(l_tokenvalue).append(" ");
		}
		
		//Save the new bookmarks property to the directory entry
		WebuiUtil.setHomeDirectoryProperty(p_rd,SHARE_FROM_PROPERTY_NAME,l_shareFroms.toString());
	
		
	}
	
	
	/**
	 *
	 * This method will return the html necessary to display a link that can be used to add the current directory
	 * to the bookmarks.  If intended the link to be passed around as part of a search result pass in true to the 
	 * isSearch flag
	 *
	 */
	public static String getBookmarkIconDisplayHtml(RequestData p_rd, boolean isSearch) throws Exception
        {
    
	// Ticket and unauthenticated users get no bookmark link.
	if(WUIInvitationalGroups.isTicketOrUnAuthUser(p_rd)) {
	    return "";
	}

          p_rd.getMessageBundle();
          String l_search = "";

	  if(isSearch) { 
	      l_search="&search=yes";
	  } 

          return "<A HREF='" + WebuiUtil.getWebuiPath(p_rd,ACTION_BOOKMARK,SUBACTION_ADD_BOOKMARK) + l_search + "'>" +
                          WebuiUtil.printImage(p_rd,"add_bookmark.gif","ADD_BOOKMARK",20,20) + "</A>";
        }
	
	//==================================//
	//========== protected methods ========//
	//==================================//

        protected static void dispatch(RequestData p_rd) throws Exception
        {

                // Only the add subaction is supported; anything else throws.
                if (p_rd.getSubaction().equals(SUBACTION_ADD_BOOKMARK))
                        addBookmark(p_rd);
                else
                    throw new Exception("BookmarkedDirs:200 -- invalid subaction for bookmark: " + p_rd.getSubaction());

        }


        protected static boolean isBookmarkProp(Property p_property)
        {
                // Prefix match covers the per-principal property names built from the same prefix.
                if(p_property.getPropertyDefinition().getPropertyNamespaceName().equals("http://www.bridelin.com/namespaces/StorageServer") &&
                p_property.getName().startsWith(SHARE_FROM_PROPERTY_NAME))
                        return true;
                else
                        return false;
        }


	//==================================//
	//============ private methods =====//
	//==================================//	
	
	private static void writeBookmarkProperty(RequestData p_rd, String[] p_values) throws Exception
	{
		//Sort all of the bookmars alphabetically
		Arrays.sort(p_values);    
	
		//bookmark property has whitespace delimited entries, all HTTP Safe
		StringBuffer l_result = new StringBuffer();
		for (int i=0;i<p_values.length;i++)
		{
			// Entries are encoded so embedded spaces cannot break the whitespace separation.
			l_result.append(ServletUtil.string2HttpSafe(p_values[i])).append(" ");
		}
		
		WebuiUtil.setHomeDirectoryProperty(p_rd,SHARE_FROM_PROPERTY_NAME,l_result.toString());
		p_rd.getContext().commitContext();
	}
	
	
    private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/BookmarkedDirs.java,v 42.8 2004/09/20 17:49:50 estlawre Exp $"); 

}
