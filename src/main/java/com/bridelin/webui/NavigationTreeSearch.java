/*
 * A navigation tree node for a saved search. It is identified by a search name kept apart from its
 * displayed title, and its URL is the search-type URL. One flag given at construction grants both
 * editing and deletion. Editing opens the search's edit page in the right frame, and deleting goes
 * through the tree's data buffer.
 */
package com.bridelin.webui;

/**
 * User-defined search.
 */
public class NavigationTreeSearch extends NavigationTreeNode {
    public NavigationTreeSearch(String name, String title, String searchType_url, boolean modifiable) {
	super(title, searchType_url);
	this.m_name = name;
	this.m_editable = modifiable;
	this.m_deletable = modifiable;

	setCustomIcon(SEARCH_ICON);
    }

    public boolean isEditable() throws Exception {
	return this.m_editable;
    }

    public void edit() throws Exception {
	if (DEBUG) System.out.println("Editing " + this);

        String printUrl = Search.getPrintEditSearchPath(getSearchName(), true);

        getNavigationTree().showInRightFrame(printUrl);
    }

    public boolean isDeletable() throws Exception {
	return this.m_deletable;
    }

    public void delete() throws Exception {
	if (DEBUG) System.out.println("Deleting " + this);
        // Deletion is handed to the data buffer instead of detaching the node from its parent
        // directly.
        getNavigationTreeDataBuffer().deleteSearch(this);
    }


    ////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////

    public final String getSearchName() {
	return m_name;
    }

    ////////////////////////////////////////////////////////////////
    // Private class variables
    ////////////////////////////////////////////////////////////////

    private String m_name = null;
    private boolean m_editable = true;
    private boolean m_deletable = true;

    private static final String SEARCH_ICON = "searchIcon";

    private static final boolean DEBUG = true;
}
