package com.bridelin.webui;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/**
 * Root directory node of the tree; it carries the context and virtual
 * server and cannot be deleted.
 */
public class NavigationTreeRootDirectory extends NavigationTreeDirectory {
    // Constructor and initialization
    public NavigationTreeRootDirectory(Context context, VirtualServer virtualServer, String directoryName) {
	super(null, directoryName);
	// These setters run only after the superclass constructor returns. Any call to getContext or
	// getVirtualServer from that constructor sees null.
	setContext(context);
	setVirtualServer(virtualServer);
    }

    public NavigationTreeRootDirectory(Context context, VirtualServer virtualServer, String directoryName, String directoryTitle) {
	super(null, directoryName, directoryTitle);
	setContext(context);
	setVirtualServer(virtualServer);
    }

    ////////////////////////////////////////////////////////////////
    // Overrides of NavigationTreeNode
    ////////////////////////////////////////////////////////////////

    public boolean isDeletable() throws Exception {
	return false;
    }

    /**
     * Matches isDeletable returning false, so callers that skip the isDeletable check still cannot
     * remove the root.
     */
    public void delete() throws Exception {
	// Do nothing.  The root directory is never removed
    }
    
    ////////////////////////////////////////////////////////////////
    // Protected methods
    ////////////////////////////////////////////////////////////////

    protected Context getContext() {
	return m_context;
    }

    protected VirtualServer getVirtualServer() {
	return m_virtualServer;
    }

    private void setContext(Context context) {
	m_context = context;
    }

    private void setVirtualServer(VirtualServer virtualServer) {
	m_virtualServer = virtualServer;
    }
    
    ////////////////////////////////////////////////////////////////
    // Private member variables
    ////////////////////////////////////////////////////////////////

    private Context m_context = null;
    private VirtualServer m_virtualServer = null;
}
