/*
 * A leaf node of the navigation tree that holds a title, a URL, an optional icon name and a link
 * to its parent branch. It reaches the owning tree and that tree's data buffer only by walking up
 * through the parent. By default it reports no children and denies editing, deletion and
 * bookmarking, so subclasses override each capability check together with its matching action.
 */
package com.bridelin.webui;

public class NavigationTreeNode {
    // Private member variables
    private String _url = null;
    /**
     * The constructors always replace this default, because all of them chain to setTitle; the
     * no-argument constructor sets the title to null.
     */
    private String _title = "*unknown*";
    private String _customIcon = null;
    private NavigationTreeBranch _parent = null;

    public NavigationTreeNode() {
        // Every constructor chains down to the three-argument one, so the setters there run for
        // each new node.
        this(null, null);
    }

    public NavigationTreeNode(String title) {
        this(title, null, null);
    }

    public NavigationTreeNode(String title, String url) {
        this(title, url, null);
    }

    public NavigationTreeNode(String title, String url, String customIcon) {
	setTitle(title);
        setURL(url);
	setCustomIcon(customIcon);
    }

    public void setTitle(String title) {
	_title = title;
    }
	
    public String getTitle() {
	return _title;
    }

    public void setURL(String url) {
	_url = url;
    }
    
    public String getURL() {
        return _url;
    }

    /**
     * Shows this node's URL in the right frame of the tree reached through the parent.
     */
    public void madeCurrent() {
	getNavigationTree().showInRightFrame(getURL());
    }

    public boolean isEditable() throws Exception {
        return false;
    }

    public void edit() throws Exception { }
  
    public boolean isDeletable() throws Exception {
        return false;
    }

    /**
     * Detaches this node from its parent branch; a node without a parent is left unchanged.
     */
    public void delete() throws Exception {
	NavigationTreeBranch parent = getParent();
	if (parent != null) {
	    parent.remove(this);
	}
    }

    public boolean isBookmarkable() throws Exception {
        return false;
    }

    public void bookmark() throws Exception { }

    /**
     * These child queries describe an empty leaf: no children, -1 as the index of any node, and
     * null for any index.
     */
    public boolean isLeaf() {
	return true;
    }

    public boolean hasChildren() {
	return false;
    }

    public int getChildCount() {
	return 0;
    }

    public NavigationTreeNode getChild(int index) {
	return null;
    }

    public int getIndexOfChild(NavigationTreeNode child) {
	return -1;
    }

    // Extensions

    public NavigationTreeBranch getParent() {
        return _parent;
    }
    
    public void setCustomIcon(String imageName) {
	this._customIcon = imageName;
    }

    public String getCustomIcon() {
	return _customIcon;
    }

    ////////////////////////////////////////////////////////////////
    // Object overrides
    ////////////////////////////////////////////////////////////////

    public String toString() {
        return "NavigationTreeNode[" + getTitle() + "]";
    }

    ////////////////////////////////////////////////////////////////
    // Protected methods
    ////////////////////////////////////////////////////////////////

    protected NavigationTree getNavigationTree() {
	// The tree is found only through the parent branch, so a node that is not yet attached gets
	// null here.
	NavigationTree tree = null;
	NavigationTreeBranch parent = getParent();
	if (parent != null) {
	    tree = parent.getNavigationTree();
	}

	return tree;
    }

    /**
     * Returns null when the node has no tree, so the buffer is reachable only once the node is
     * attached.
     */
    protected NavigationTreeDataBuffer getNavigationTreeDataBuffer() {
	NavigationTreeDataBuffer buffer = null;
	NavigationTree tree = getNavigationTree();
	if (tree != null) {
	    buffer = tree.getNavigationTreeDataBuffer();
	}

	return buffer;
    }
	
    ////////////////////////////////////////////////////////////////
    // Package protected methods
    ////////////////////////////////////////////////////////////////

    void setParent(NavigationTreeBranch parent) {
	// Package-private, so only classes in this package set the link that getParent,
	// getNavigationTree and delete rely on.
	_parent = parent;
    }
}
