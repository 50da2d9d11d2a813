/*
 * Checks that folder and trash types map to their icons regardless of case, that unknown types get
 * the generic file icon, and that the height is 18.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebuiIconTest
{
	@Test
	public void mapPicksFolderTrashAndDefaultIcons()
	{
		assertEquals("fileicons/folder.gif", WebuiIcon.getIcon("xythoswebui/folder"));
		assertEquals("fileicons/trash.gif", WebuiIcon.getIcon("XythosWebui/Trash"));
		assertEquals("fileicons/file.gif", WebuiIcon.getIcon("application/x-unknown"));
		assertEquals(18, WebuiIcon.getIconHeight());
	}
}
