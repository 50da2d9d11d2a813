/*
 * Forwards every parameter-change event to the NavigationTree it was built with by calling
 * updateDirectory, whichever parameter changed and whatever the event holds.
 */
package com.bridelin.webui;

import com.asperon.approject.application.ParameterChangeEvent;
import com.asperon.approject.application.ParameterChangeListener;

class UpdatedDirectoryListener implements ParameterChangeListener {

	private NavigationTree m_navigationTree;
	private static final boolean DEBUG = false;


	UpdatedDirectoryListener(NavigationTree app) {
		m_navigationTree = app;
	}
    
	public void parameterChanged(ParameterChangeEvent e) {
		getNavigationTree().updateDirectory();
	}

	private NavigationTree getNavigationTree() {
		return m_navigationTree;
	}



}
