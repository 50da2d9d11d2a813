/*
 * A navigation tree command registered as refreshBookmarks that makes the tree reload its
 * bookmarks when executed. Its updateEnabledState override is empty, so the command never changes
 * its own enabled state.
 */
package com.bridelin.webui;

public class RefreshBookmarksCommand extends NavigationTreeCommand {
    // Public fields
    static public final String NAME = "refreshBookmarks";

    public RefreshBookmarksCommand(NavigationTree navigationTree) {
	super(NAME, navigationTree, null);
    }

    ////////////////////////////////////////////////////////////////
    // Public method overrides
    ////////////////////////////////////////////////////////////////

    public void execute() {
	getNavigationTree().refreshBookmarks();
    }

    ////////////////////////////////////////////////////////////////
    // Protected/private method overrides
    ////////////////////////////////////////////////////////////////

    protected void updateEnabledState() {
	// Executable 24-7
    }
}
