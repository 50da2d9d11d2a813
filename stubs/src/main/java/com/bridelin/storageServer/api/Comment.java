// Small in-memory replacement of the file server's core: a comment on an entry.
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

import com.bridelin.common.api.BridelinException;

public class Comment
{
	private static int m_next = 1;

	private String m_id;
	private String m_author;
	private String m_text;
	private Timestamp m_created;
	private FileSystemEntry m_entry; // the entry it was read through; null for the stored record

	Comment(String p_author, String p_text)
	{
		synchronized (Comment.class)
		{
			m_id = "c" + Integer.toString(m_next++, 36);
		}
		m_author = p_author;
		m_text = p_text;
		m_created = Node.now();
	}

	private Comment(Comment p_record, FileSystemEntry p_entry)
	{
		m_id = p_record.m_id;
		m_author = p_record.m_author;
		m_text = p_record.m_text;
		m_created = p_record.m_created;
		m_entry = p_entry;
	}

	Comment view(FileSystemEntry p_entry)
	{
		return new Comment(this, p_entry);
	}

	public String getID()
	{
		return m_id;
	}

	public String getAuthorPrincipalID()
	{
		return m_author;
	}

	public Timestamp getCreationDate()
	{
		return m_created;
	}

	/**
	 * @return the comment's text (for the comments page)
	 */
	public String getText()
	{
		return m_text;
	}

	public void delete() throws BridelinException
	{
		m_entry.deleteComment(m_id, m_author);
	}
}
