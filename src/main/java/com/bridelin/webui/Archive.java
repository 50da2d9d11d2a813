/*
 * Streams a ZIP archive of storage-server files to an HTTP response while it is being built. The
 * zip writer fills an in-memory buffer, and sendChunks copies that buffer to the response once it
 * holds a full block. The container can frame the output itself, or this class writes the chunked
 * framing. The call order is the constructor, any number of addFileToArchive calls, then finish,
 * which also closes the response stream.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.zip.ZipOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class Archive {

    /**
     * Any IOException from opening the response stream is rethrown as a plain Exception that
     * carries its message.
     */
    public Archive(HttpServletResponse p_res, String p_encoding) throws Exception {
		String fncName = "Archive: ";
		try {
			p_res.setContentType("application/zip");
			// When the container does not chunk by itself, the header is set here and sendChunks
			// writes each size line and trailing CRLF by hand.
			if (!DOES_SERVER_AUTO_CHUNK) 
				p_res.setHeader("Transfer-Encoding", "chunked");
			m_resStream = p_res.getOutputStream();
			// Sized at twice BUFFER_SIZE because one slice can be written on top of a buffer that
			// is just under BUFFER_SIZE before it is flushed.
			m_byteOut = new ByteArrayOutputStream(BUFFER_SIZE*2);
			m_zip = new ZipOutputStream(m_byteOut, p_encoding);
		}
		catch (IOException l_ioe) {
			throw new Exception(fncName + "112 - IOException caught while creating a ChunkedArchive.  Error message is: " + l_ioe.getMessage());
		}
    }

	public void addFileToArchive(FileSystemFile p_file, String p_filename) throws Exception {
		String fncName = "Archive.addFileToArchive(): ";
		if (p_file==null)
			throw new Exception(fncName + "75 - Null file passed into addFileToArchive.");			
			
		m_zip.putNextEntry(p_filename);
			
		long l_fileSize = p_file.getEntrySize();
		// Copies the file in slices of up to BUFFER_SIZE bytes. A 150000-byte file is read at
		// offsets 0, 65536 and 131072, with lengths 65536, 65536 and 18928. A zero-length file
		// gets an entry but no reads.
		for (long l_bytesLeftToRead = l_fileSize; l_bytesLeftToRead > 0; l_bytesLeftToRead -= BUFFER_SIZE) {
				p_file.getFileContent(m_zip.getOutputStream(), l_fileSize - l_bytesLeftToRead, Math.min(BUFFER_SIZE, l_bytesLeftToRead), true, true, false);
			// m_archiveIsClosed is still false here, so data is sent only once the buffer reaches
			// BUFFER_SIZE and smaller leftovers wait for the next slice.
			sendChunks(m_archiveIsClosed);
		}
		m_zip.closeEntry();
		m_numberOfFilesInArchive++;
	}

    public void finish(HttpServletResponse p_res) throws Exception {
	    try {
			m_archiveIsClosed = true;
			// With no entries added, the zip trailer is skipped and nothing is sent before the
			// terminating chunk.
			if (m_numberOfFilesInArchive>0)
				m_zip.finish(); 
			// Forced flush sends whatever remains; an empty buffer sends no chunk.
			sendChunks(m_archiveIsClosed);
			if (!DOES_SERVER_AUTO_CHUNK) {
				// The zero-size chunk "0" followed by an empty line ends a chunked body.
				m_resStream.println(Integer.toHexString(0)); //send the final chunk    
				m_resStream.println();
			}
	    }
	    finally {
			// Runs even if finishing or sending fails, so the response stream is always closed.
			m_resStream.close();
			m_byteOut.close();
		}
    }

    private void sendChunks(boolean p_force) throws IOException {
		// A normal call sends only a full block, and a forced call also sends a partial one.
		if (m_byteOut.size() >= BUFFER_SIZE || (p_force && m_byteOut.size() > 0)) {
			if (!DOES_SERVER_AUTO_CHUNK) 
				m_resStream.println(Integer.toHexString(m_byteOut.size())); //println: to make sure there is a \r\n
			m_byteOut.writeTo(m_resStream);
			// Resetting the buffer after each send keeps its contents to the current unsent data.
			m_byteOut.reset();
			if (!DOES_SERVER_AUTO_CHUNK) 
				m_resStream.println();
		}
    }

	/**
	 * This value is read once per Archive and decides whether this class writes the chunk framing.
	 */
	private boolean DOES_SERVER_AUTO_CHUNK = Parameters.doesServletAutoChunk();
	private ZipOutputStream m_zip;
    private ByteArrayOutputStream m_byteOut;
    private ServletOutputStream m_resStream;
    private boolean m_archiveIsClosed = false;
    private static int BUFFER_SIZE = 1024 * 64; 
	private int m_numberOfFilesInArchive = 0;
    private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Archive.java,v 42.2 2004/06/29 22:05:35 estlawre Exp $");
}
