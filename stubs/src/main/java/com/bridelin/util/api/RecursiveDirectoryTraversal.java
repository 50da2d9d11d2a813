// Small in-memory replacement of the file server's core: runs actions over a folder and, at infinite depth, everything below it.
package com.bridelin.util.api;

import java.util.ArrayList;
import java.util.List;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;

/**
 * Phase 0 actions run on the folders (the root first, each folder before its contents), phase 1
 * actions on the files. Depth 0 visits the root folder only; depth 2 (infinity) visits the whole
 * subtree.
 */
public class RecursiveDirectoryTraversal
{
	public interface EntryAction
	{
		public void performAction(FileSystemEntry p_entry) throws BridelinException;
	}

	private FileSystemDirectory m_root;
	private boolean m_includeFiles;
	private int m_depth;
	private List m_directoryActions = new ArrayList();
	private List m_fileActions = new ArrayList();

	/**
	 * @param p_includeFiles whether phase 1 actions run
	 * @param p_depth 0 for the root folder only, 2 for the whole subtree
	 * @param p_unused no visible meaning (always 1)
	 */
	public RecursiveDirectoryTraversal(FileSystemDirectory p_root, boolean p_includeFiles, int p_depth, int p_unused)
	{
		m_root = p_root;
		m_includeFiles = p_includeFiles;
		m_depth = p_depth;
	}

	public void addEntryAction(EntryAction p_action, int p_phase) throws StorageServerException
	{
		(p_phase == 0 ? m_directoryActions : m_fileActions).add(p_action);
	}

	public void traverse() throws BridelinException
	{
		visit(m_root);
	}

	private void visit(FileSystemDirectory p_dir) throws BridelinException
	{
		for (int i = 0; i < m_directoryActions.size(); i++)
			((EntryAction) m_directoryActions.get(i)).performAction(p_dir);
		if (m_depth != 2)
			return;
		FileSystemEntry[] l_children = p_dir.getDirectoryContents(false);
		for (int i = 0; i < l_children.length; i++)
		{
			if (l_children[i] instanceof FileSystemDirectory)
				visit((FileSystemDirectory) l_children[i]);
			else if (m_includeFiles)
			{
				for (int j = 0; j < m_fileActions.size(); j++)
					((EntryAction) m_fileActions.get(j)).performAction(l_children[i]);
			}
		}
	}
}
