// Small in-memory replacement of the file server's core: a top-level (home) folder, made by FileSystem.createTopLevelDirectory.
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

public class FileSystemTopLevelDirectory extends FileSystemDirectory
{
	FileSystemTopLevelDirectory(Node p_node, Context p_context)
	{
		super(p_node, p_context);
	}
}
