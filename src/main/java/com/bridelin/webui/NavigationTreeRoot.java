package com.bridelin.webui;

/**
 * Base class for root folders, so that all root folders can share
 * common properties and defaults.
 */
public class NavigationTreeRoot extends NavigationTreeFolder {
    // Private members
    private NavigationTree _tree = null;

    public NavigationTreeRoot(String label, NavigationTree appPanel) {
        super(label);
	_tree = appPanel;
    }

    /**
     * Ends the upward lookup started in NavigationTreeNode. The root returns its own tree instead
     * of asking a parent, and widens the method's access to public.
     */
    public NavigationTree getNavigationTree() {
	return _tree;
    }
}
