package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Hex;
import com.bridelin.common.api.Timezone;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.DuplicatePropertyException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;
import com.bridelin.webdav.dasl.api.QuerySchemaException;
import com.bridelin.webdav.dasl.api.ScopeException;
import com.bridelin.webdav.dasl.api.UnprocessableEntityException;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Search {
    public static final String SUBACTION_PRINT_SAVED_SEARCH = "savedsearch";
    public static final String SUBACTION_PRINT_LAST_SEARCH = "lastsearch";
    public static final String SUBACTION_DELETE_SAVED_SEARCH = "deleteSearch";
    public static final String SUBACTION_PRINT_EDIT_SEARCH = "editSearch";
    public static final String SUBACTION_PRINT_SIMPLE_SEARCH = "printsearch";

    /**
     * Search form types, selecting which search fields are shown.
     */
    public static final int BASIC_SEARCH = 0;
    public static final int ADVANCED_SEARCH = 1;

    private static final String BOOKMARKED_SEARCHES_NAME_PREFIX = "xy_search_";
    private static final String LAST_SEARCH_PROPERTY_NAME = "lastsearch";

    private static final String UTF8 = "UTF8";

    /* ************************** */
    /* METHODS TO SHOW A SUBPAGE */
    /* ************************* */
    public static String getDeleteSavedSearchPath(String p_searchName) throws Exception {
	return new StringBuffer(WebuiUtil.getWebuiPath("nav", SUBACTION_DELETE_SAVED_SEARCH)).append("&searchname=")
	    .append(ServletUtil.string2HttpSafe(p_searchName)).toString();
    }

    public static String getPrintEditSearchPath(String p_searchName, boolean p_isAdvancedSearchType) throws Exception {
	return new StringBuffer(WebuiUtil.getWebuiPath("nav", SUBACTION_PRINT_EDIT_SEARCH)).append("&searchName=")
	    .append(p_searchName).append("&searchType=").append(p_isAdvancedSearchType ? ADVANCED_SEARCH : BASIC_SEARCH).toString();
    }

    public static String getPrintSavedSearchPath(String p_savedSearchName) throws Exception {
	return new StringBuffer(WebuiUtil.getWebuiPath("nav", SUBACTION_PRINT_SAVED_SEARCH))
	    .append("&searchname=")
	    .append(p_savedSearchName).toString();
    }

    public static String getPrintSimpleSearchPath(RequestData p_rd) throws Exception {
	return getPrintSimpleSearchPath(p_rd, null);
    }

    public static String getPrintSimpleSearchPath(RequestData p_rd,
					       String p_searchFrom) throws Exception {
	StringBuffer l_searchPath = new StringBuffer(WebuiUtil.getWebuiPath(p_rd, "nav",
									    SUBACTION_PRINT_SIMPLE_SEARCH));

	if (p_searchFrom != null && !p_searchFrom.equals("")) {
	    l_searchPath.append("&searchFrom=");
	    l_searchPath.append(ServletUtil.string2HttpSafe(p_searchFrom));
	}

	return l_searchPath.toString();
    }

    public static String getPrintLastSearchPath(RequestData p_rd) throws Exception {
	return WebuiUtil.getWebuiPath(p_rd, "nav", SUBACTION_PRINT_LAST_SEARCH);
    }

    // Returns an array of the names of the bookmarked searches
    public static String[] getBookmarkedSearchNames(RequestData p_rd) throws Exception {
	Vector l_markedSearchProps = getBookmarkedSearchProps(p_rd);

	String[] l_return = new String[l_markedSearchProps.size()];

	String l_prefix = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(p_rd.getUser().getPrincipalID()).toString();
	int l_index = l_prefix.length();
	// this serves as both the prefix and an index where the search name is
	// found

	String l_oldPrefix = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(WebuiUtil.transformToLegalElementChars(p_rd.getUser().getPrincipalID())).toString();
	int l_oldIndex = l_oldPrefix.length();

	for (int i = 0; i < l_markedSearchProps.size(); i++) {
	    String l_propName = ((Property) l_markedSearchProps.elementAt(i)).getName();

	    // The new unescaped prefix is tried first; names stored with the older escaped principal
	    // ID fall back to the second prefix.
	    if (l_propName.startsWith(l_prefix)) {
		l_return[i] = l_propName.substring(l_index);
	    } else if (l_propName.startsWith(l_oldPrefix)) {
		l_return[i] = l_propName.substring(l_oldIndex);
	    } else {
		// Every prop here was already filtered by one of these two prefixes, so reaching this
		// branch means the filter and this loop have diverged.
		throw new Exception(new StringBuffer("Search:126 getBookmarkedSearchNames unknow property prefix for prop ").append(l_propName).toString());
	    }
	}

	return l_return;
    }

    protected static void doSearchResults(RequestData p_rd) throws Exception {
	String l_targetEntry = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", "");

	try {
	    // Make sure fields are valid (i.e. size is a number)
	    String l_fieldError = verifySearchFields(p_rd);
	    if (l_fieldError != null) {
		l_fieldError = new StringBuffer("&searchError=").append(l_fieldError).toString();
	    } else {
		l_fieldError = "";
		// The last search is only stored when the fields are valid; with an error the frameset
		// still loads and shows the error.
		setLastSearch(p_rd);
	    }
     
	    int l_searchType = ServletUtil.getIntParameter(p_rd.getReq(), "searchType", BASIC_SEARCH);

	    String l_rightTarget = new StringBuffer(WebuiServlet.getViewPath(l_targetEntry)).append("&search=yes&searchType=").append(l_searchType).append(l_fieldError).toString();

	    WebuiServlet.printFilesFrameset(p_rd, false, l_rightTarget);
	} catch (Exception l_e) {
	    WebuiLog.logError("Search:129", "An error occurred", l_e);

	    WebuiServlet.printErrorPage(p_rd, l_e.getMessage(), false);
	}
    }

    protected static void performBookmarkedSearch(RequestData p_rd) throws Exception {
	Context l_context = p_rd.getContext();
	UserBase l_user = l_context.getContextUser();

	String l_searchName = ServletUtil.getStringParameter(p_rd.getReq(), "searchname", "");
	Property l_prop = getBookMarkedProp(p_rd, l_searchName);

	String l_searchQuery = null;
	if (l_prop != null) {
	    l_searchQuery = l_prop.getValue();

	    String l_newSearchQuery = getUpdatedSearchQuery(p_rd, l_searchQuery);

	    // Null means the vserver, path or directory could no longer be found, so the user is
	    // offered the edit form instead of results.
	    if (l_newSearchQuery == null) {// If we can't find the vserver, or
		// path anymore, we display
		// a message and give edit options
		p_rd.getReq().setAttribute("targetpath", "");
		editBookmarkedSearch(p_rd, p_rd.getMessageBundle().getString("SEARCH_PATH_NO_LONGER_VALID"));
	    } else {
		// A changed query is written back to the property so the next run starts from the
		// corrected href.
		if (!l_newSearchQuery.equals(l_searchQuery)) { // The search path may have changed, so we set the prop to what should be searched
		    if (WebuiLog.m_bTraceOn) {
			WebuiLog.logTrace("Navigation:965", new StringBuffer().append("The old search: ").append(l_searchQuery).append(" was changed to: ").append(l_newSearchQuery).toString());
		    }

		    // Now we need to save the new search query
		    l_prop.setPropertyValue(l_newSearchQuery, true);
		}

		carryOutSearch(p_rd, l_newSearchQuery, l_searchName);
	    }
	} else {
	    throw new StorageServerException("Search:126", p_rd.getContext());
	}
    }

    protected static void deleteBookmarkedSearch(RequestData p_rd) throws Exception {
	// Get all information from deletesearch.jsp
	String l_searchName = ServletUtil.httpSafe2String(ServletUtil.getStringParameter(p_rd.getReq(), "searchname", ""));

	FileSystemEntry l_entry = p_rd.getUserHomeDirectory();

	Property l_toDelete = getBookMarkedProp(p_rd, l_searchName);
	if (l_toDelete != null) {
	    l_entry.deleteProperty(l_toDelete, true);
	} else {
	    throw new Exception(new StringBuffer("Search:158 No property found for bookmarked search ").append(l_searchName).toString());
	}

	p_rd.getRes().sendRedirect(Navigation.getPrintLeftFramePath(p_rd.getEntryName()));
    }

    /**
     * Print an HTML form asking for a filename to search for.
     */
    protected static void printSearchForEntry(RequestData p_rd, String p_error) throws Exception {
	int l_searchType = ServletUtil.getIntParameter(p_rd.getReq(), "searchType", BASIC_SEARCH);

	String l_searchTypeLinkTarget;
	if (l_searchType == BASIC_SEARCH) {
	    String l_goBackToNew = p_rd.getGoBackTo();
	    if (l_goBackToNew == null) {
		l_goBackToNew = "";
	    }

	    // The "basicSearch-" marker is added only once, however many times the user switches
	    // between forms.
	    if (!l_goBackToNew.startsWith("basicSearch-")) {
		l_goBackToNew = new StringBuffer("basicSearch-").append(l_goBackToNew).toString();
	    }

	    l_searchTypeLinkTarget = new StringBuffer(WebuiUtil.getWebuiPath(p_rd.getEntryName(), "nav", Search.SUBACTION_PRINT_EDIT_SEARCH, l_goBackToNew)).append("&searchType=").append(ADVANCED_SEARCH).toString();
	} else {
	    l_searchTypeLinkTarget = new StringBuffer(WebuiUtil.getWebuiPath(p_rd.getEntryName(), "nav", Search.SUBACTION_PRINT_EDIT_SEARCH, "")).append("&searchType=").append(BASIC_SEARCH).toString();
	}
	p_rd.getReq().setAttribute("searchTypeLinkTarget", l_searchTypeLinkTarget);

	// The basic form shows no advanced fields, so the "no entries" message uses its own basic
	// wording.
	if (p_error != null && l_searchType == BASIC_SEARCH && p_error.equals("SEARCH_NO_ENTRIES")) {
	    p_error = "SEARCH_NO_ENTRIES_BASIC";
	}

	String l_backPathEntry = p_rd.getEntryName();
	if (l_backPathEntry == null || "".equals(l_backPathEntry)) {
	    l_backPathEntry = p_rd.getUser().getHomeDirectoryName();
	}

	p_rd.getReq().setAttribute("backTarget", WebuiUtil.getBackPath(p_rd, l_backPathEntry));
	p_rd.getReq().setAttribute("formTarget", new StringBuffer(WebuiUtil.getWebuiPath(p_rd, "frameset", "searchresults")).append("&searchType=").append(l_searchType).toString());
	p_rd.getReq().setAttribute("cancelTarget", WebuiServlet.getViewPath(p_rd.getEntryName()));
	p_rd.getReq().setAttribute("leftFrame", Navigation.getPrintLeftFramePath(p_rd.getEntryName()));
	// If the request contains info about where to search
	// put that up by default else give them homedirectory
	String l_searchFrom = (String) p_rd.getReq().getAttribute("searchFrom");
	if (l_searchFrom == null || l_searchFrom.equals("")) {
	    l_searchFrom = ServletUtil.getStringParameter(p_rd.getReq(), "searchFrom", "");
	    if (l_searchFrom.equals("")) {
		l_searchFrom = p_rd.getUserHomeDirectory().getName();
	    }
	}
	p_rd.getReq().setAttribute("searchFrom", l_searchFrom);

	p_rd.getReq().setAttribute("browseTarget", WebuiUtil.getBrowseURL(p_rd.getEntryName(), null));
	p_rd.getReq().setAttribute("dateOrder", ServletUtil.getDateOrder(p_rd.getUser().getDateFormat()));
	JSPManager.doJSP("searchforentry.jsp", p_rd, p_error);
    }

    protected static void setLastSearch(RequestData p_rd) throws Exception {
	// Get the name the user wants to bookmark the search as
	// and whether they do indeed want to save the search
	String l_shouldSave = ServletUtil.getStringParameter(p_rd.getReq(), "bookmarksearch", "");
	String l_searchName = ServletUtil.getStringParameter(p_rd.getReq(), "searchname", "");

	String l_searchStatement = createXMLSearchStatement(p_rd);
	// A bookmark is saved only when requested with "Y", named, and the form yielded criteria.
	if (l_shouldSave.equals("Y") && !l_searchName.equals("") && !l_searchStatement.equals("")) {
	    try {
		addBookmarkedSearch(p_rd, l_searchName, l_searchStatement);
	    } catch (DuplicatePropertyException l_dpe) {
		throw new StorageServerException("Navigation:182 Dead property cannot be overwritten", l_dpe, p_rd.getContext());
	    }
	}

	// Set the property lastSearch to the current search query
	WebuiUtil.setHomeDirectoryProperty(p_rd, LAST_SEARCH_PROPERTY_NAME, l_searchStatement);
    }

    /**
     * This method loads the last search from the home directory property and carries out the search. If nothing is chosen, print a page asking to search for entries.
     */
    protected static void printLastSearch(RequestData p_rd) throws Exception {
	String l_lastSearch = getLastSearchValue(p_rd);

	// SEARCH_NO_ENTRIES and DUPLICATE_SEARCH_NAME stored as the last search are shown as form
	// errors rather than run as queries.
	if (l_lastSearch != null && !l_lastSearch.equals("SEARCH_NO_ENTRIES")) {
	    if (l_lastSearch.equals("DUPLICATE_SEARCH_NAME")) {
		printSearchForEntry(p_rd, "DUPLICATE_SEARCH_NAME");
	    } else {
		carryOutSearch(p_rd, l_lastSearch);
	    }
	} else {
	    printSearchForEntry(p_rd, "SEARCH_NO_ENTRIES");
	}
    }

    /**
     * This method presents a form which allows a user to execute or modify a bookmarked search
     */
    protected static void editBookmarkedSearch(RequestData p_rd, String p_error) throws Exception {
	// performBookmarkedSearch calls this with the name in "searchname"
	String l_searchName = ServletUtil.getStringParameter(p_rd.getReq(), "searchName", ServletUtil.getStringParameter(p_rd.getReq(), "searchname", ""));
	// The searchName parameter holds the hex form; it is decoded for display and kept raw as
	// searchID for later lookups.
	p_rd.getReq().setAttribute("searchName", new String(Hex.hexToBytes(l_searchName), UTF8));
	p_rd.getReq().setAttribute("searchID", l_searchName);

	Property l_prop = getBookMarkedProp(p_rd, l_searchName);

	String l_searchQuery = null;
	if (l_prop != null) {
	    l_searchQuery = l_prop.getValue();

	    // Don't bother if there isn't any information
	    if (l_searchQuery.equals("")) {
		printSearchForEntry(p_rd, null);
		return;
	    }

	    ByteArrayInputStream l_stream = new ByteArrayInputStream(l_searchQuery.getBytes(UTF8));
	    InputSource l_inSource = new InputSource(l_stream);

	    DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
	    l_dbf.setNamespaceAware(true);
	    // Saved queries never carry a DOCTYPE; refuse one to keep external entities out
	    l_dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    DocumentBuilder l_parser = l_dbf.newDocumentBuilder();
	    Document l_document = l_parser.parse(l_inSource);

	    Element l_docElem = l_document.getDocumentElement();

	    // Get path to search from and set the appropriate attribute
	    Node l_hrefNode = l_docElem.getElementsByTagName("D:href").item(0);
	    String l_href = (l_hrefNode.getChildNodes()).item(0).getNodeValue();
	    // The WebDAV URL prefix is cut off to leave the local path, which assumes the query was
	    // saved under the same base URL.
	    String l_searchFrom = ServletUtil.httpSafe2String(l_href.substring(p_rd.getFullWebdavURL("").length()));
	    p_rd.getReq().setAttribute("searchFrom", l_searchFrom);

	    // Get information about what to search for
	    NodeList l_andNodeList = l_docElem.getElementsByTagName("D:where").item(0).getChildNodes();
	    Node l_andNode = null;
	    for (int i = 0; i < l_andNodeList.getLength(); i++) {
		if (l_andNodeList.item(i).getNodeName().equals("D:and")) {
		    l_andNode = l_andNodeList.item(i);
		    break;
		}
	    }

	    NodeList l_andKids = l_andNode.getChildNodes();

	    String l_name = null;
	    String l_nameOper = null;

	    String l_prinMod = null;
	    String l_principal = null;
	    String l_sizeOper = null;
	    String l_size = null;
	    String l_content = null;
	    String l_commentContent = null;
	    String l_custName = null;
	    String l_custOper = null;
	    String l_custVal = null;

	    int l_numAndKids = l_andKids.getLength();
	    for (int i = 0; i < l_numAndKids; i++) {
		Node l_thisChild = l_andKids.item(i);

		if (l_thisChild.getNodeName().equals("D:like")) {
		    NodeList l_currChildren = l_thisChild.getChildNodes();

		    String l_value = null;
		    String l_propname = null;
		    boolean l_wildcard = false;
		    for (int j = 0; j < l_currChildren.getLength(); j++) {
			if (l_currChildren.item(j).getNodeName().equals("D:prop")) {
			    l_propname = l_currChildren.item(j).getChildNodes().item(0).getNodeName();

			    if (!l_propname.startsWith("S:")) {
				l_propname = null;
			    } else {
				// Get the custom property name only
				l_propname = l_propname.substring(2);
			    }
			} else if (l_currChildren.item(j).getNodeName().equals("D:literal")) {
			    l_value = (l_currChildren.item(j).getChildNodes()).item(0).getNodeValue();
			}
		    }

		    // A literal starting with "%" was built as "contains", so the leading and trailing "%"
		    // are removed to get the typed text back.
		    l_wildcard = l_value.startsWith("%");

		    if (l_propname != null) {
			l_custName = WebuiUtil.unescapeTransformedElementChars(l_propname);

			if (l_wildcard) {
			    l_custOper = "contains";
			    l_custVal = l_value.substring(1);
			    l_custVal = l_custVal.substring(0, l_custVal.length() - 1);
			} else {
			    l_custOper = "equals";
			    l_custVal = l_value;
			}

			p_rd.getReq().setAttribute("custName", l_custName);
			p_rd.getReq().setAttribute("custOper", l_custOper);
			p_rd.getReq().setAttribute("custVal", l_custVal);
		    } else {
			if (l_wildcard) {
			    l_nameOper = "contains";
			    l_name = l_value.substring(1);
			    l_name = l_name.substring(0, l_name.length() - 1);
			} else {
			    l_nameOper = "equals";
			    l_name = l_value;
			}

			p_rd.getReq().setAttribute("nameOper", l_nameOper);
			p_rd.getReq().setAttribute("name", l_name);
		    }
		} else if (l_thisChild.getNodeName().equals("D:contains")) {
		    l_content = l_thisChild.getChildNodes().item(0).getNodeValue();
		    p_rd.getReq().setAttribute("contains", l_content);
		} else if (l_thisChild.getNodeName().equals("X:comment-contains")) {
		    l_commentContent = l_thisChild.getChildNodes().item(0).getNodeValue();
		    p_rd.getReq().setAttribute("commentContains", l_commentContent);
		} else if (l_thisChild.getNodeName().equals("D:or")) {
		    NodeList l_currChildren = l_thisChild.getChildNodes();

		    for (int j = 0; j < l_currChildren.getLength(); j++) {
			String l_nodeName = l_currChildren.item(j).getNodeName();
			String l_nodeValue = null;

			if ((l_currChildren.item(j).getChildNodes() != null)
			    && (l_currChildren.item(j).getChildNodes().item(0) != null)) {
			    l_nodeValue = l_currChildren.item(j).getChildNodes().item(0).getNodeValue();

			    if (l_nodeName.equals("D:contains")) {
				l_content = l_nodeValue;
				p_rd.getReq().setAttribute("contains", l_content);
			    }
			    if (l_nodeName.equals("X:comment-contains")) {
				l_commentContent = l_nodeValue;
				p_rd.getReq().setAttribute("commentContains", l_commentContent);
			    }
			}
		    }
		} else if (l_thisChild.getNodeName().equals("D:and")) {
		    NodeList l_currChildren = l_thisChild.getChildNodes();

		    String l_andName = null;
		    String l_andValue = null;
		    for (int j = 0; j < l_currChildren.getLength(); j++) {
			if (l_currChildren.item(j).getNodeName().equals("D:gt")) {
			    NodeList l_currGrandKids = l_currChildren.item(j).getChildNodes();

			    for (int k = 0; k < l_currGrandKids.getLength(); k++) {
				if (l_currGrandKids.item(k).getNodeName().equals("D:prop")) {
				    l_andName = l_currGrandKids.item(k).getChildNodes().item(0).getNodeName();
				} else if (l_currGrandKids.item(k).getNodeName().equals("D:literal")) {
				    l_andValue = (l_currGrandKids.item(k).getChildNodes()).item(0).getNodeValue();
				}
			    }
			}
		    }

		    if (l_andName.equals("D:creationdate")) {
			p_rd.getReq().setAttribute("dateOper", "on");
			p_rd.getReq().setAttribute("dateMod", "creation");
			addDateAttributes(l_andValue, p_rd);
		    } else if (l_andName.equals("D:getlastmodified")) {
			p_rd.getReq().setAttribute("dateOper", "on");
			p_rd.getReq().setAttribute("dateMod", "lastmod");
			addDateAttributes(l_andValue, p_rd);
		    }
		} else if (l_thisChild.getNodeName().equals("D:eq")) {
		    String l_eqName = null;
		    String l_eqValue = null;

		    NodeList l_currChildren = l_thisChild.getChildNodes();
		    for (int j = 0; j < l_currChildren.getLength(); j++) {
			if (l_currChildren.item(j).getNodeName().equals("D:prop")) {
			    l_eqName = l_currChildren.item(j).getChildNodes().item(0).getNodeName();
			} else if (l_currChildren.item(j).getNodeName().equals("D:literal")) {
			    l_eqValue = (l_currChildren.item(j).getChildNodes()).item(0).getNodeValue();
			}
		    }

		    if (l_eqName.equals("D:getcontentlength")) {
			l_sizeOper = "equalto";
			l_size = l_eqValue;
			p_rd.getReq().setAttribute("sizeOper", l_sizeOper);
			p_rd.getReq().setAttribute("size", l_size);
		    } else if (l_eqName.equals("X:createdby")) {
			l_prinMod = "creator";

			// Stored queries hold principal IDs; the form shows the user's ID when one can still
			// be found.
			UserBase l_createUser = PrincipalManager.findUser(l_eqValue);
			if (l_createUser != null) {
			    l_principal = l_createUser.getID();
			} else {
			    l_principal = l_eqValue;
			}

			p_rd.getReq().setAttribute("prinMod", l_prinMod);
			p_rd.getReq().setAttribute("principal", l_principal);
		    } else if (l_eqName.equals("X:lastmodifiedby")) {
			l_prinMod = "lastmodby";

			UserBase l_lastModUser = PrincipalManager.findUser(l_eqValue);
			if (l_lastModUser != null) {
			    l_principal = l_lastModUser.getID();
			} else {
			    l_principal = l_eqValue;
			}

			p_rd.getReq().setAttribute("prinMod", l_prinMod);
			p_rd.getReq().setAttribute("principal", l_principal);
		    }
		} else if (l_thisChild.getNodeName().equals("D:lt")) {
		    String l_ltName = null;
		    String l_ltValue = null;

		    NodeList l_currChildren = l_thisChild.getChildNodes();
		    for (int j = 0; j < l_currChildren.getLength(); j++) {
			if (l_currChildren.item(j).getNodeName().equals("D:prop")) {
			    l_ltName = l_currChildren.item(j).getChildNodes().item(0).getNodeName();
			} else if (l_currChildren.item(j).getNodeName().equals("D:literal")) {
			    l_ltValue = (l_currChildren.item(j).getChildNodes()).item(0).getNodeValue();
			}
		    }

		    if (l_ltName.equals("D:getcontentlength")) {
			l_sizeOper = "lessthan";
			l_size = l_ltValue;
			p_rd.getReq().setAttribute("sizeOper", l_sizeOper);
			p_rd.getReq().setAttribute("size", l_size);
		    } else if (l_ltName.equals("D:creationdate")) {
			p_rd.getReq().setAttribute("dateOper", "before");
			p_rd.getReq().setAttribute("dateMod", "creation");
			addDateAttributes(l_ltValue, p_rd);
		    } else if (l_ltName.equals("D:getlastmodified")) {
			p_rd.getReq().setAttribute("dateOper", "before");
			p_rd.getReq().setAttribute("dateMod", "lastmod");
			addDateAttributes(l_ltValue, p_rd);
		    }
		} else if (l_thisChild.getNodeName().equals("D:gt")) {
		    String l_gtName = null;
		    String l_gtValue = null;

		    NodeList l_currChildren = l_thisChild.getChildNodes();
		    for (int j = 0; j < l_currChildren.getLength(); j++) {
			if (l_currChildren.item(j).getNodeName().equals("D:prop")) {
			    l_gtName = l_currChildren.item(j).getChildNodes().item(0).getNodeName();
			} else if (l_currChildren.item(j).getNodeName().equals("D:literal")) {
			    l_gtValue = (l_currChildren.item(j).getChildNodes()).item(0).getNodeValue();
			}
		    }

		    if (l_gtName.equals("D:getcontentlength")) {
			l_sizeOper = "morethan";
			l_size = l_gtValue;
			p_rd.getReq().setAttribute("sizeOper", l_sizeOper);
			p_rd.getReq().setAttribute("size", l_size);
		    } else if (l_gtName.equals("D:creationdate")) {
			p_rd.getReq().setAttribute("dateOper", "after");
			p_rd.getReq().setAttribute("dateMod", "creation");
			addDateAttributes(l_gtValue, p_rd);
		    } else {
			p_rd.getReq().setAttribute("dateOper", "after");
			p_rd.getReq().setAttribute("dateMod", "lastmod");
			addDateAttributes(l_gtValue, p_rd);
		    }
		}
	    }

	    printSearchForEntry(p_rd, p_error);
	} else {
	    printSearchForEntry(p_rd, null);
	}
    }

    /**
     * This method returns true if the saved property is indeed a saved search property, false otherwise.
     */
    protected static boolean isBookmarkedSearchProp(Property p_property) {
	// Matches the bookmark prefix for any principal, and the last-search property itself.
	if (p_property.getNamespaceName().equals("http://www.bridelin.com/namespaces/StorageServer")
	    && (p_property.getName().startsWith(BOOKMARKED_SEARCHES_NAME_PREFIX)
		|| p_property.getName().startsWith(LAST_SEARCH_PROPERTY_NAME))) {
	    return true;
	} else {
	    return false;
	}
    }

    private static String getLastSearchValue(RequestData p_rd) throws Exception {
	// Get the property with the last search value
	Property l_lastSearchProp = WebuiUtil.getHomeDirectoryProperty(p_rd, LAST_SEARCH_PROPERTY_NAME, true);

	// A missing property gives "", which printLastSearch and carryOutSearch treat as no search.
	return (l_lastSearchProp == null) ? ("") : (l_lastSearchProp.getValue());
    }

    /**
     * checks the path the search query is based on and returns the appropriate search query for that path, the path may have changed
     */
    private static String getUpdatedSearchQuery(RequestData p_rd, String p_searchQuery) throws Exception {
	ByteArrayInputStream l_stream = new ByteArrayInputStream(p_searchQuery.getBytes(UTF8));
	InputSource l_inSource = new InputSource(l_stream);

	DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
	l_dbf.setNamespaceAware(true);
	// Saved queries never carry a DOCTYPE; refuse one to keep external entities out
	l_dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	DocumentBuilder l_parser = l_dbf.newDocumentBuilder();
	Document l_document = l_parser.parse(l_inSource);

	Element l_docElem = l_document.getDocumentElement();

	// Get the old path
	Node l_hrefNode = (l_docElem.getElementsByTagName("D:href")).item(0);
	String l_href = (l_hrefNode.getChildNodes()).item(0).getNodeValue();

	Node l_vServerNode = (l_docElem.getElementsByTagName("X:vserver")).item(0);
	// If we don't have a vserver, return nothing
	if (l_vServerNode == null) {
	    WebuiLog.logTrace("Navigation:1041", "Saved search had null vserver");
	    return null;
	}
	String l_vServerName = (l_vServerNode.getChildNodes()).item(0).getNodeValue();

	Node l_localPathNode = (l_docElem.getElementsByTagName("X:localpath")).item(0);
	// If we don't have a local path, return nothing
	if (l_localPathNode == null) {
	    WebuiLog.logTrace("Navigation:1048", "Saved search had null path");
	    return null;
	}
	String l_localPath = ServletUtil.httpSafe2String((l_localPathNode.getChildNodes()).item(0).getNodeValue());
	// The local path is made absolute before lookup and before building the new href.
	if (!l_localPath.startsWith("/")) {
	    l_localPath = new StringBuffer().append("/").append(l_localPath).toString();
	}

	// The lookup goes through the caller's context, so a directory the user can no longer see also
	// counts as gone.
	FileSystemEntry l_entry = FileSystem.findEntry(VirtualServer.find(l_vServerName), l_localPath, false, p_rd.getContext());

	// Return null if we can't find the old entry
	if (l_entry == null) {
	    WebuiLog.logTrace("Navigation:1058", "Saved search used directory no longer found");
	    return null;
	} else {
	    String l_newHref = p_rd.getFullWebdavURL(l_localPath);
	    // An unchanged href means the stored query can be reused exactly as it is.
	    if (l_newHref.equals(l_href)) {
		return p_searchQuery;
	    } else {
		// The location of the href may have changed -- So update this and
		// return the new query
		// Note: it may not be at the very beginning if they have custom
		// prop href="..."

		int l_hrefBegin = p_searchQuery.indexOf(l_href);
		if (l_hrefBegin >= 0) {
		    String l_beginSegment = p_searchQuery.substring(0, l_hrefBegin);
		    String l_endSegment = p_searchQuery.substring(l_hrefBegin + l_href.length());

		    return new StringBuffer().append(l_beginSegment).append(l_newHref).append(l_endSegment).toString();
		} else {
		    // Not sure how sensible this is since we do have some search query for that vserver,local path (only the url portion is different)

		    return p_searchQuery;
		}
	    }
	}
    }

    // The storage server can have more than one bookmarked search (since there
    // can be more than one search property)
    // So put all bookmarked searches into a Vector and return all of them
    private static Vector getBookmarkedSearchProps(RequestData p_rd) throws Exception {
	Vector l_return = new Vector();

	FileSystemEntry l_entry = p_rd.getUserHomeDirectory();
	if (l_entry == null) {
	    throw new Exception("Navigation:437 -- can't find home directory");
	}

	Property[] l_allProps = l_entry.getProperties(true);

	String l_prefix = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(p_rd.getUser().getPrincipalID()).toString();
	String l_oldPrefix = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(WebuiUtil.transformToLegalElementChars(p_rd.getUser().getPrincipalID())).toString();
	for (int i = 0; i < l_allProps.length; i++) {
	    String l_propName = l_allProps[i].getName();
	    if (l_propName.startsWith(l_prefix) || l_propName.startsWith(l_oldPrefix)) {
		l_return.add(l_allProps[i]);
	    }
	}
	return l_return;
    }

    // This is used to add information to the request object for a parameter
    // passed in as date
    // It figures out the day, month, year components
    private static void addDateAttributes(String p_dateStr, RequestData p_rd) throws BridelinException {
	Timezone l_tz = Timezone.findTimezone(p_rd.getUser().getTimezoneCode());
	TimeZone l_javaTZ = l_tz.getJavaTimeZone();

	GregorianCalendar l_cal = WebuiUtil.getGregorianCalendarFrom8601Date(p_dateStr, l_javaTZ);

	p_rd.getReq().setAttribute("dateDay", new StringBuffer("").append(l_cal.get(Calendar.DAY_OF_MONTH)).toString());
	// get.MONTH returns the month between zero and 11
	p_rd.getReq().setAttribute("dateMonth", new StringBuffer("").append(l_cal.get(Calendar.MONTH) + 1).toString());
	p_rd.getReq().setAttribute("dateYear", new StringBuffer("").append(l_cal.get(Calendar.YEAR)).toString());
    }

    private static void printSearchResults(RequestData p_rd, Vector p_results, String p_searchName, boolean p_queryStopped) throws Exception {
	p_rd.getReq().setAttribute("results", p_results);
	p_rd.getReq().setAttribute("searchName", p_searchName);

	p_rd.getReq().setAttribute("searchStopped", p_queryStopped ? "true" : "false");
	JSPManager.doJSP("searchresults.jsp", p_rd, null);
    }

    /**
     * This method carries out a search whose query is p_searchStatement
     */
    private static void carryOutSearch(RequestData p_rd, String p_searchStatement) throws Exception {
	carryOutSearch(p_rd, p_searchStatement, null);
    }

    private static void carryOutSearch(RequestData p_rd, String p_searchStatement, String p_searchName) throws Exception {
	// The statement is saved as the last search before running, so even an empty or failing query
	// replaces the previous one.
	WebuiUtil.setHomeDirectoryProperty(p_rd, LAST_SEARCH_PROPERTY_NAME, p_searchStatement);

	if (p_searchStatement.equals("")) {
	    printSearchForEntry(p_rd, "SEARCH_NO_ENTRIES");
	    return;
	}

	DaslStatement l_daslStatement = new DaslStatement(p_searchStatement, p_rd.getContext());

	DaslResultSet l_daslResult = null;
	try {
	    l_daslResult = l_daslStatement.executeDaslQuery(true);
	}
	catch (QuerySchemaException l_qse) {
	    printSearchForEntry(p_rd, "SEARCH_ERROR");
	    WebuiLog.logError("Search:630", "Search error", l_qse);
	    p_rd.getContext().rollbackContext();
	    return;
	}
	catch (ScopeException l_se) {
	    // This may be returned for several reasons, so still forward to the search page with a message
	    if (p_rd.getEntryName().equals("/")) {
		printSearchForEntry(p_rd, "SEARCH_FORBIDDEN_ON_ROOT");
	    } else {
		printSearchForEntry(p_rd, "INVALID_OR_UNREADABLE_DIRECTORY");
	    }
	    if (WebuiLog.m_bTraceOn) {
		WebuiLog.logTrace("Search:634", new StringBuffer().append("Invalid search path ").append(p_searchStatement).toString());
	    }
	    p_rd.getContext().rollbackContext();
	    return;
	}
	catch (UnprocessableEntityException l_uee) {
	    printSearchForEntry(p_rd, "SEARCH_ERROR");
	    WebuiLog.logError("Search:638", "Search error", l_uee);
	    p_rd.getContext().rollbackContext();
	    return;
	}
	catch (StorageServerException l_sse) {
	    printSearchForEntry(p_rd, "SEARCH_ERROR");
	    WebuiLog.logError("Search:642", "Search error", l_sse);
	    p_rd.getContext().rollbackContext();
	    return;
	}
	catch (BridelinException l_xe) {
	    printSearchForEntry(p_rd, "SEARCH_ERROR");
	    WebuiLog.logError("Search:646", "Search error", l_xe);
	    p_rd.getContext().rollbackContext();
	    return;
	}

	// If no entry name is set, use the path the search was run from
	if (p_rd.getEntryName() == null) {
	    p_rd.setEntryName(l_daslStatement.getFromPath());
	}

	Vector l_results = new Vector();

	boolean l_queryStopped = false;
	if (l_daslResult != null) {
	    while (l_daslResult.nextEntry()) {
		l_results.add(l_daslResult.getCurrentEntry());
	    }
	    l_queryStopped = l_daslResult.wasQueryStopped();
	}

	// Zero results may come from an unreadable scope, so read access on the search path is checked
	// before showing an empty list.
	if (l_results.size() == 0) {

	    ByteArrayInputStream l_stream = new ByteArrayInputStream(p_searchStatement.getBytes(UTF8));
	    InputSource l_inSource = new InputSource(l_stream);

	    DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
	    l_dbf.setNamespaceAware(true);
	    // Saved queries never carry a DOCTYPE; refuse one to keep external entities out
	    l_dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    DocumentBuilder l_parser = l_dbf.newDocumentBuilder();
	    Document l_document = l_parser.parse(l_inSource);

	    Element l_docElem = l_document.getDocumentElement();
	    Node l_hrefNode = l_docElem.getElementsByTagName("D:href").item(0);
	    String l_href = (l_hrefNode.getChildNodes()).item(0).getNodeValue();

	    // Get the path by taking the URL and removing the WebDAVURL part of
	    // it
	    String l_searchTarget = l_href.substring(p_rd.getFullWebdavURL("").length());

	    // Make sure an unreadable search path isn't why there are no results before displaying the message about no matching entries
	    if (!p_rd.canUserRead(ServletUtil.httpSafe2String(l_searchTarget))) {
		printSearchForEntry(p_rd, "INVALID_OR_UNREADABLE_DIRECTORY");
		return;
	    }
	}

	printSearchResults(p_rd, l_results, p_searchName, l_queryStopped);
    }

    /**
     * This method creates the XML string used by DASL to determine what matches a search. This uses information provided by the user in printSearchForEntry.
     */
    private static String createXMLSearchStatement(RequestData p_rd) throws Exception {
	String l_name = ServletUtil.makeHtmlSafe(ServletUtil.getStringParameter(p_rd.getReq(), "filename", ""));
	String l_nameOper = ServletUtil.getStringParameter(p_rd.getReq(), "fileoper", "");
	String l_dateDay = ServletUtil.getStringParameter(p_rd.getReq(), "dateday", "");
	String l_dateMon = ServletUtil.getStringParameter(p_rd.getReq(), "datemon", "");
	String l_dateYear = ServletUtil.getStringParameter(p_rd.getReq(), "dateyear", "");
	String l_dateMod = ServletUtil.getStringParameter(p_rd.getReq(), "datemod", "");
	String l_dateOper = ServletUtil.getStringParameter(p_rd.getReq(), "dateoper", "");
	String l_prinMod = ServletUtil.getStringParameter(p_rd.getReq(), "prinmod", "");
	String l_principal = ServletUtil.getStringParameter(p_rd.getReq(), "principal", "");
	String l_sizeOper = ServletUtil.getStringParameter(p_rd.getReq(), "sizeoper", "");
	String l_size = ServletUtil.getStringParameter(p_rd.getReq(), "size", "");
	String l_contains = ServletUtil.getStringParameter(p_rd.getReq(), "content", "");
	String l_commentContains = ServletUtil.getStringParameter(p_rd.getReq(), "commentcontent", "");
	String l_custName = ServletUtil.getStringParameter(p_rd.getReq(), "custname", "");
	String l_custOper = ServletUtil.getStringParameter(p_rd.getReq(), "custoper", "");
	String l_custVal = ServletUtil.getStringParameter(p_rd.getReq(), "custval", "");

	// Use user information from the page targetpath=search begins as given
	String l_searchFrom = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", "").trim();

	// Get the unique part of the user name
	if (!l_principal.equals("")) {
	    // Tries the plain name first, then retries scoped to the current virtual server; if
	    // neither matches, the typed text is searched as given.
	    UserBase l_user = PrincipalManager.findUser(l_principal);
	    if (l_user == null) {
		l_user = PrincipalManager.findUser(l_principal, p_rd.getVServer().getName());
	    }
	    if (l_user != null) {
		l_principal = l_user.getPrincipalID();
	    }
	}

	// Note that depth is set to infinity: This means that the virtual
	// server must support infinity requests as defined by WebDAV
	// Get the vserver and local path from the search path
	String l_vServer = ServletUtil.getStringParameter(p_rd.getReq(), "vserver", "");

	// The vserver parameter names the server the search path belongs to; the home directory's
	// server is preferred over the request's.
	if (l_vServer == null || l_vServer.equals("")) {
	    // Without a given vserver, use the home directory's one, else the current one
	    if (p_rd.getUserHomeDirectory() == null) {
		l_vServer = p_rd.getVServer().getName();
	    } else {
		l_vServer = p_rd.getUserHomeDirectory().getVirtualServer().getName();
	    }
	}

	String l_localPath = l_searchFrom;

	// The href is built with the current request's WebDAV URL, so a saved query can carry a base
	// URL that later changes; getUpdatedSearchQuery rewrites it when that happens.
	String l_path = p_rd.getFullWebdavURL(l_localPath);

	// Each part returns "" when its fields are empty, so an empty concatenation means the user
	// gave no criteria at all.
	String l_searchSpecifications = new StringBuffer().append(fileNameQuery(l_name, l_nameOper)).append(dateQuery(l_dateDay, l_dateMon, l_dateYear, l_dateMod, l_dateOper, p_rd)).append(principalQuery(l_principal, l_prinMod)).append(sizeQuery(l_size, l_sizeOper)).append(containsQuery(l_contains)).append(commentContainsQuery(l_commentContains)).append(customQuery(l_custName, l_custOper, l_custVal)).toString();
	// An empty statement tells callers there is nothing to search; carryOutSearch then shows
	// SEARCH_NO_ENTRIES.
	if (l_searchSpecifications.equals("")) {
	    return "";
	}

	// The X:vserver and X:localpath elements sit outside the basicsearch so that
	// getUpdatedSearchQuery can find the directory again later and rebuild the href.
	String l_query = new StringBuffer()
	    .append("<?xml version=\"1.0\"?>\n")
	    .append("<D:searchrequest xmlns:D=\"DAV:\" xmlns:S=\"http://www.bridelin.com/namespaces/custom/\" ")
	    .append("xmlns:X=\"http://www.bridelin.com/namespaces/StorageServer\">\n")
	    .append("<D:basicsearch>\n")
	    .append("  <D:select>\n")
	    .append("    <D:prop><D:getcontentlength/></D:prop>\n")
	    .append("  </D:select>\n")
	    .append("  <D:from>\n")
	    .append("    <D:scope>\n")
	    .append("      <D:href>").append(ServletUtil.makeHtmlSafe(l_path)).append("</D:href>\n")
	    .append("      <D:depth>infinity</D:depth>\n")
	    .append("    </D:scope>\n")
	    .append("  </D:from>\n")
	    .append("  <D:where>\n")
	    .append("  <D:and>\n")
	    .append(l_searchSpecifications)
	    .append("  </D:and>\n")
	    .append("  </D:where>\n")
	    .append("</D:basicsearch>\n")
	    .append("<X:vserver>").append(ServletUtil.makeHtmlSafe(l_vServer)).append("</X:vserver>\n")
	    .append("<X:localpath>").append(ServletUtil.string2HttpSafe(l_localPath)).append("</X:localpath>\n")
	    .append("</D:searchrequest>\n")
	    .toString();

	if (WebuiLog.m_bTraceOn) {
	    WebuiLog.logTrace("Navigation:320", l_query);
	}

	return l_query;
    }

    // This method creates an XML segment for the file name portion of the
    // search request
    private static String fileNameQuery(String p_name, String p_nameOper) {
	if (p_name.equals("")) {
	    return "";
	}

	// nameOper indicates whether we should search for contained in file
	// name or equal to file name
	// Other than that, search is case-insensitive

	// Escape DASL like wildcard characters in the name
	String l_escapedName = WebuiUtil.escapeDaslLikeString(p_name);

	String l_fileQuery = "<D:like casesensitive=\"0\">\n"
	    +"<D:prop><D:displayname/></D:prop>\n"
	    +"<D:literal>";

	if (p_nameOper.equals("equals")) {
	    l_fileQuery = new StringBuffer(l_fileQuery).append(l_escapedName).toString();
	} else {
	    // add wildcard-char % to make this search "contained in" (as opposed to "equal to")
	    l_fileQuery = new StringBuffer(l_fileQuery).append("%").append(l_escapedName).append("%").toString();
	}
	l_fileQuery = new StringBuffer(l_fileQuery).append("</D:literal>\n</D:like>\n").toString();

	return l_fileQuery;
    }

    // This method creates an XML segment for the size request
    private static String sizeQuery(String p_size, String p_sizeOper) {
	if (p_size.equals("")) {
	    return "";
	}

	String l_sizeQuery = "";
	if (p_sizeOper.equals("equalto")) {
	    l_sizeQuery = new StringBuffer()
		.append("<D:eq>\n")
		.append(sizeQueryInternals(p_size))
		.append("</D:eq>\n")
		.toString();
	} else if (p_sizeOper.equals("lessthan")) {
	    l_sizeQuery = new StringBuffer()
		.append("<D:lt>\n")
		.append(sizeQueryInternals(p_size))
		.append("</D:lt>\n")
		.toString();
	} else if (p_sizeOper.equals("morethan")) {
	    l_sizeQuery = new StringBuffer()
		.append("<D:gt>\n")
		.append(sizeQueryInternals(p_size))
		.append("</D:gt>\n")
		.toString();
	}

	return l_sizeQuery;
    }

    private static String sizeQueryInternals(String p_size) {
	return new StringBuffer()
	    .append("<D:prop><D:getcontentlength/></D:prop>\n")
	    .append("<D:literal>").append(ServletUtil.makeHtmlSafe(p_size)).append("</D:literal>\n")
	    .toString();
    }

    // This method creates an XML segment for a date request
    private static String dateQuery(String p_dateDay, String p_dateMon, String p_dateYear, String p_dateMod, String p_dateOper, RequestData p_rd) throws Exception {
	if (p_dateDay.equals("") || p_dateMon.equals("") || p_dateYear.equals("")) {
	    return "";
	}

	// Must convert the date given in the webui which is in local time to
	// GMT time, since that is how webdav dates are given
	// p_dateDay 1,2,...
	// p_dateMon 0,1,2..
	// p_dateYear yyyy
	Timezone l_tz = Timezone.findTimezone(p_rd.getUser().getTimezoneCode());
	if (l_tz == null) {
	    throw new Exception("YOUR_TIMEZONE_IS_INVALID");
	}
	TimeZone l_javaTZ = l_tz.getJavaTimeZone();
	// The offset is taken for the chosen date so daylight saving on that day counts; the month is
	// passed as given, 0-based, and SATURDAY and 0 ms are fixed placeholders for day of week and
	// time of day.
	int l_offset = l_javaTZ.getOffset(GregorianCalendar.AD, Integer.parseInt(p_dateYear), Integer.parseInt(p_dateMon), Integer.parseInt(p_dateDay), Calendar.SATURDAY, 0);
	// l_offset is now in milliseconds
	l_offset /= 1000;
	// l_offset is now in seconds
	l_offset /= 60;
	// l_offset is now in minutes, take this many minutes away from this
	// local date to get the GMT time

	GregorianCalendar l_calStart = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	GregorianCalendar l_calEnd = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

	l_calStart.set(Integer.parseInt(p_dateYear), Integer.parseInt(p_dateMon), Integer.parseInt(p_dateDay), 0, 0, 0);
	l_calEnd.set(Integer.parseInt(p_dateYear), Integer.parseInt(p_dateMon), Integer.parseInt(p_dateDay), 23, 59, 59);

	// Subtracting the zone offset turns local midnight into GMT, e.g. a user at UTC+2 picking a
	// day gets 22:00:00 GMT of the previous day as the start and 21:59:59 GMT as the end.
	l_calStart.add(Calendar.MINUTE, l_offset * -1);
	l_calEnd.add(Calendar.MINUTE, l_offset * -1);

	// Start and end of the given day, in GMT
	java.util.Date l_startDate = l_calStart.getTime();
	java.util.Date l_endDate = l_calEnd.getTime();

	String l_query = "";

	// The operator describes whether the date is on, before or after the given day.
	if (p_dateOper.equals("on")) {
	    l_query = new StringBuffer()
		.append("<D:and>\n")
		.append(afterDateQuery(ServletUtil.formatDateToISO8601(l_startDate), p_dateMod))
		.append(beforeDateQuery(ServletUtil.formatDateToISO8601(l_endDate), p_dateMod))
		.append("</D:and>\n").toString();
	} else if (p_dateOper.equals("before")) {
	    // "Before" compares against the start of the day and "after" against its end, so neither
	    // includes the chosen day itself.
	    l_query = beforeDateQuery(ServletUtil.formatDateToISO8601(l_startDate), p_dateMod);
	} else { // dateoper="after"
	    // Any operator other than "on" or "before" is treated as "after".
	    l_query = afterDateQuery(ServletUtil.formatDateToISO8601(l_endDate), p_dateMod);
	}

	return l_query;
    }

    // Internal method which creates the XML requests for dates after the specified date
    private static String afterDateQuery(String p_dateStr, String p_dateMod) {
	return new StringBuffer()
	    .append("<D:gt>\n")
	    .append(dateQueryInternals(p_dateStr, p_dateMod))
	    .append("</D:gt>\n").toString();
    }

    // Internal method which creates the XML requests for dates before the
    // specified date
    private static String beforeDateQuery(String p_dateStr, String p_dateMod) {
	return new StringBuffer()
	    .append("<D:lt>\n")
	    .append(dateQueryInternals(p_dateStr, p_dateMod))
	    .append("</D:lt>\n")
	    .toString();
    }

    // Finalize and return the XML request string for dates (used both for
    // before and after statements)
    private static String dateQueryInternals(String p_dateStr, String p_dateMod) {
	String l_retQuery = "<D:prop>";
	if (p_dateMod.equals("creation")) {
	    l_retQuery = new StringBuffer(l_retQuery).append("<D:creationdate/>").toString();
	} else if (p_dateMod.equals("lastmod")) {
	    l_retQuery = new StringBuffer(l_retQuery).append("<D:getlastmodified/>").toString();
	}

	l_retQuery = new StringBuffer(l_retQuery).append("</D:prop>\n")
	    .append("<D:literal>").append(p_dateStr).append("</D:literal>\n")
	    .toString();
	return l_retQuery;
    }

    // This method creates an XML segment for the principal portion of the
    // search request (i.e. if they search based on who created the file)
    private static String principalQuery(String p_principal, String p_prinMod) {
	if (p_principal.equals("")) {
	    return "";
	}

	// p_prinMod either creator or lastmodby
	String l_prinQuery = "<D:eq casesensitive=\"0\">\n<D:prop>";
	if (p_prinMod.equals("creator")) {
	    l_prinQuery = new StringBuffer(l_prinQuery).append("<X:createdby/>").toString();
	} else if (p_prinMod.equals("lastmodby")) {
	    l_prinQuery = new StringBuffer(l_prinQuery).append("<X:lastmodifiedby/>").toString();
	} else {
	    return "";
	}

	l_prinQuery = new StringBuffer(l_prinQuery).append("</D:prop>\n")
	    .append("<D:literal>").append(ServletUtil.makeHtmlSafe(p_principal)).append("</D:literal>\n")
	    .append("</D:eq>\n")
	    .toString();
	return l_prinQuery;
    }

    /**
     * Use the contains element recommended by DASL BIndByName Search
     */
    private static String containsQuery(String p_containsString) {
	String l_containsQuery = "";
	if (p_containsString != null && !p_containsString.equals("")) {
	    // The text goes into CDATA, so only "]]>" needs handling; other markup characters are left
	    // as typed.
	    l_containsQuery = new StringBuffer().append("<D:contains><![CDATA[").append(splitCdataEnd(p_containsString)).append("]]></D:contains>\n").toString();
	}

	return l_containsQuery;
    }

    // Splits any "]]>" in the text so it stays inside the enclosing CDATA section
    private static String splitCdataEnd(String p_text) {
	StringBuffer l_buf = new StringBuffer();
	int l_start = 0;
	int l_pos;
	while ((l_pos = p_text.indexOf("]]>", l_start)) >= 0) {
	    // Each "]]>" becomes "]]]]><![CDATA[>", closing the section after "]]" and reopening it
	    // before ">", so "a]]>b" parses back as the same text.
	    l_buf.append(p_text.substring(l_start, l_pos)).append("]]]]><![CDATA[>");
	    // Skips past the three characters of "]]>" so the search resumes after the match.
	    l_start = l_pos + 3;
	}
	l_buf.append(p_text.substring(l_start));
	return l_buf.toString();
    }

    /**
     * Use the comment-contains element
     */
    private static String commentContainsQuery(String p_commentContainsString) {
	String l_commentContainsQuery = "";
	if (p_commentContainsString != null && !p_commentContainsString.equals("")) {
	    // Like-wildcards are escaped before the CDATA split so that the user's "%" or "_" are
	    // matched literally.
	    String l_escapedString = WebuiUtil.escapeDaslLikeString(p_commentContainsString);
	    l_commentContainsQuery = new StringBuffer().append("<X:comment-contains><![CDATA[").append(splitCdataEnd(l_escapedString)).append("]]></X:comment-contains>\n").toString();
	}

	return l_commentContainsQuery;
    }

    // This method creates an XML segment for the custom property portion of the
    // search request
    private static String customQuery(String p_custName, String p_custOper, String p_custVal) throws Exception {
	// Exactly one of name and value given is rejected; both empty means no custom clause.
	if (p_custName.equals("") ^ p_custVal.equals("")) {
	    // Exactly one of them is "" -- so we should throw an exception here
	    throw new Exception("SEARCH_MUST_SPECIFY_PROP_NAME_AND_VALUE");

	}

	if (p_custName.equals("")) {
	    return "";
	}

	// custOper indicates whether we should search for contained in property
	// value or equal to property value
	// Other than that, search is case-insensitive

	String l_custQuery = new StringBuffer().append("<D:like casesensitive=\"0\">\n").append("<D:prop><S:").append(WebuiUtil.transformToLegalElementChars(p_custName)).append("/></D:prop>\n").append("<D:literal><![CDATA[").toString();

	if (p_custOper.equals("equals")) {
	    // "equals" places the value bare; any other operator wraps it in "%" to mean "contained
	    // in".
	    l_custQuery = new StringBuffer(l_custQuery).append(splitCdataEnd(p_custVal)).toString();
	} else {
	    // add wildcard-char % to make this search "contained in" (as opposed to "equal to")
	    l_custQuery = new StringBuffer(l_custQuery).append("%").append(splitCdataEnd(p_custVal)).append("%").toString();
	}

	l_custQuery = new StringBuffer(l_custQuery).append("]]></D:literal>\n").append("</D:like>\n").toString();

	return l_custQuery;
    }

    private static void addBookmarkedSearch(RequestData p_rd, String p_searchName, String p_searchString) throws Exception {
	FileSystemEntry l_entry = p_rd.getUserHomeDirectory();

	// Search names are stored hex-encoded in UTF-8 so any characters fit in a property name;
	// editBookmarkedSearch decodes them the same way.
	String l_nameInHex = Hex.bytesToHex(p_searchName.getBytes(UTF8));

	// The property name is prefix + principal ID + hex name, the same layout getBookMarkedProp and
	// getBookmarkedSearchNames parse.
	String l_propName = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(p_rd.getUser().getPrincipalID()).append(l_nameInHex).toString();
	PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_propName, p_rd.getContext());
	Property l_searchProp = l_entry.getProperty(l_propDef, true);

	// An existing property is overwritten with the new value; a new one is defined if needed,
	// added empty, then re-read before being set.
	if (l_searchProp == null) { // If the property does not already exist
	    if (l_propDef == null) { // If the property is not yet defined, define it
		l_propDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_propName, 1, true, true, true, true, p_rd.getContext());
	    }

	    l_entry.addProperty(l_propDef, "", true);

	    l_searchProp = l_entry.getProperty(l_propDef, true);
	    if (l_searchProp == null) {
		throw new Exception("Navigation:380 -- can't create saved search property");
	    }
	}

	l_searchProp.setPropertyValue(p_searchString, true);
    }

    /**
     * This method checks the necessary search fields for information.
     */
    private static String verifySearchFields(RequestData p_rd) throws Exception {
	String l_errorReturn = null;

	// Verify that if size is not "" it is a number
	String l_size = ServletUtil.getStringParameter(p_rd.getReq(), "size", "");
	if (!l_size.equals("")) {
	    try {
		// Only syntax is checked; any value that parses as a long, negative included, passes.
		Long.parseLong(l_size);
	    }
	    catch (NumberFormatException l_nfe) {
		l_errorReturn = "INVALID_SIZE";
	    }
	}

	return l_errorReturn;
    }

    private static Property getBookMarkedProp(RequestData p_rd, String p_searchName) throws Exception {
	FileSystemEntry l_entry = p_rd.getUserHomeDirectory();

	// The owner of the home directory is used here, while addBookmarkedSearch builds the name from
	// the requesting user's ID.
	String l_principalID = l_entry.getEntryOwnerPrincipalID();

	String l_propName = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(l_principalID).append(p_searchName).toString();
	PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_propName, p_rd.getContext());

	Property l_prop = l_entry.getProperty(l_propDef, true);

	// This code is for accessing old escaped property names
	if (l_prop == null) {
	    String l_escaped = new StringBuffer().append(BOOKMARKED_SEARCHES_NAME_PREFIX).append(WebuiUtil.transformToLegalElementChars(l_principalID)).append(p_searchName).toString();
	    l_propDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", l_escaped, p_rd.getContext());
	    l_prop = l_entry.getProperty(l_propDef, true);
	}

	return l_prop;
    }

    /* ************************************* */
    /* Version info */
    /* ************************************* */
    private static final String RCSVersion = ClassVersionCache
	.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Search.java,v 42.19 2005/04/07 16:11:04 devuser Exp $");
}
