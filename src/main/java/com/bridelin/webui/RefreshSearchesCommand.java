/*
 * A navigation tree command registered as refreshSearches that makes the tree reload its saved
 * searches when executed. Its updateEnabledState override is empty, so the command never changes
 * its own enabled state.
 */
package com.bridelin.webui;

public class RefreshSearchesCommand extends NavigationTreeCommand {
    // Public fields
    static public final String NAME = "refreshSearches";

    public RefreshSearchesCommand(NavigationTree navigationTree) {
	super(NAME, navigationTree, null);
    }

    ////////////////////////////////////////////////////////////////
    // Public method overrides
    ////////////////////////////////////////////////////////////////

    public void execute() {
	getNavigationTree().refreshSearches();
    }

    ////////////////////////////////////////////////////////////////
    // Protected/private method overrides
    ////////////////////////////////////////////////////////////////

    protected void updateEnabledState() {
	// Executable 24-7
    }
}
