package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import javax.servlet.ServletInputStream;

/**
 * This class is used for wrapping a ServletInputStream
 * that is a return value for a form with multipart form
 * data.  We step through the ServletInputStream by
 * reading line by line into an internal buffer made of
 * two 4K halves.
 * 
 * This class is useable in two modes: reading a line
 * (for readLine) and reading the file content as binary
 * data (for the read() methods), which stops at the boundary.
 */

public class MultipartInputStream extends InputStream 
{
	/** Total size of the internal buffer, holding two halves */
	private final int M_BUFSIZE = 8192;
	/** represents the size of each individual buffer half. */
	private final int M_HALFBUF = M_BUFSIZE/2;
	
	/** The ServletInputStream fetched from a request */
	ServletInputStream m_in;
	/**
	 * The boundary delimiter of the form data.
	 * the InputStream stops on seeing the terminator.
	 */
	String m_boundary;

	/** The internal buffer to handle reading data */
	byte m_buf[] = new byte[M_BUFSIZE];
	
	/**
	 * Tells which half of m_buf is being consumed by read():
	 * null when nothing has been buffered yet, true when the low half
	 * is being read (and the high half is already filled), false when
	 * the high half is being read (and the low half is already filled).
	 */
	private Boolean m_useLowBytes;

	/** This is used by the single byte read() method */
	byte m_byte[] = new byte[1];

	/** This buffer is used for readLine (the text readline mode) */
	StringBuffer m_sbuf = new StringBuffer();
	
	/** 
	 * Set once the line following the buffered data was found to be
	 * the boundary, i.e. the end of the file content.
	 */
	boolean m_foundFileEnd;
	
	/**
	 * m_bufBegin and m_bufEnd are the indexes in m_buf of the first
	 * and last byte not yet returned by read().
	 */
	int m_bufBegin;
	/**
	 * @see #m_bufBegin
	 */
	int m_bufEnd;

	/** number of bytes read into the low half of the buffer, at most {@link #M_HALFBUF} */
	int m_bufLowSize;
	/** number of bytes read into the high half of the buffer, at most {@link #M_HALFBUF} */
	int m_bufHighSize;


	/** 
	 * Constructor for the class, it takes on a inputstream from
	 * a request and a boundary string.
	 */
	public MultipartInputStream(ServletInputStream p_in, String p_boundary) {
		// Every read goes through the buffered wrapper, including the readLine calls in file mode.
		m_in = new BufferedServletInputStream(p_in);
		m_boundary = p_boundary;
	}

	/**
	 * Reads one line from the stream, decoded as UTF8, without
	 * the trailing line terminator.
	 */
	public String readLine() throws IOException {

		m_sbuf.setLength(0);

		int l_result = 0;

		do
		{
			// A line longer than the buffer comes back in full chunks, so the loop keeps reading
			// while a chunk fills the whole buffer.
			l_result = readLine(m_buf, 0, m_buf.length);
			if (l_result != -1)
			{
				m_sbuf.append(new String(m_buf,0,l_result,"UTF8"));
			}
		}while(l_result == m_buf.length);


		// this bit erases the last two characters of the string
		// which is the carriage return + new line character.
		// if there is no content, it will return null
		if (m_sbuf.length() == 0)
			return null;

		// The CRLF is dropped; a last line without one is returned whole.
		if (m_sbuf.toString().endsWith("\r\n"))
			m_sbuf.setLength(m_sbuf.length() -2);

		return m_sbuf.toString();
	}

	public void setStreamToFileMode()
	{
		m_foundFileEnd = false;
		// Begin greater than end marks the buffer as empty, so the next read fills both halves
		// from scratch.
		m_bufBegin = 1;
		m_bufEnd = 0;
		m_useLowBytes = null;
	}

	/**
	 * Reads a single byte of the file content.
	 */
	public int read() throws IOException {
		int l_res = read(m_byte, 0, 1);
		if(l_res == -1) return -1;
		else return m_byte[0] & 0xFF;
	}
	
	/**
	 * This method is responsible for taking inputstream data
	 * line by line, storing it into the internal buffer and
	 * returning the file content up to the boundary.
	 */
	public int read(byte[] p_b, int p_off, int p_len) throws IOException {
		int l_amountNeeded = p_len;
		int l_pOffset = p_off;


		int l_amountMoved;
		while(l_amountNeeded > 0) {
			if(m_bufBegin > m_bufEnd) {
				if(m_foundFileEnd) {
					break;
				}
				if(m_useLowBytes == null) {
					//each line into the buffer
					m_bufLowSize = m_in.readLine(m_buf, 0, M_HALFBUF);
					m_bufEnd = m_bufLowSize - 1;
					m_bufBegin = 0;
					if(checkForEnd(m_buf, 0, m_bufLowSize)) {
						// empty file content: the boundary line is not data
						m_foundFileEnd = true;
						m_bufEnd = m_bufBegin - 1;
						return -1;
					}
					m_bufHighSize = m_in.readLine(m_buf, M_HALFBUF, M_HALFBUF);
					if(checkForEnd(m_buf, M_HALFBUF, m_bufHighSize)) {
						m_foundFileEnd = true;
						// The 2 bytes removed are the CRLF that belongs to the boundary line and
						// not to the file.
						if(m_bufEnd - m_bufBegin > 1) m_bufEnd -= 2;
						else m_bufEnd = m_bufBegin - 1;
					}
					m_useLowBytes = true;
				} else if(m_useLowBytes) {
					// The halves swap: the filled high half is read while the low half takes in
					// the next line.
					m_bufBegin = M_HALFBUF;
					m_bufEnd = m_bufHighSize + M_HALFBUF - 1;
					m_bufLowSize = m_in.readLine(m_buf, 0, M_HALFBUF);
					if(checkForEnd(m_buf, 0, m_bufLowSize)) {
						m_foundFileEnd = true;
						if(m_bufEnd - m_bufBegin > 1) m_bufEnd -= 2;
						else m_bufEnd = m_bufBegin - 1;
					}
					m_useLowBytes = false;
				} else {
					m_bufBegin = 0;
					m_bufEnd = m_bufLowSize - 1;
					m_bufHighSize = m_in.readLine(m_buf, M_HALFBUF, M_HALFBUF);
					if(checkForEnd(m_buf, M_HALFBUF , m_bufHighSize)){
						m_foundFileEnd = true;
						if(m_bufEnd - m_bufBegin > 1) m_bufEnd -= 2;
						else m_bufEnd = m_bufBegin - 1;
					}
					m_useLowBytes = true;
				}
			}
			// At most the remaining buffered bytes are copied, e.g. 100 buffered and 4096 wanted
			// copies 100, then the loop refills.
			if(m_bufEnd - m_bufBegin + 1 <= l_amountNeeded) {
				l_amountMoved = (m_bufEnd - m_bufBegin) + 1;
			} else {
				l_amountMoved = l_amountNeeded;
			}
			System.arraycopy(m_buf, m_bufBegin, p_b, l_pOffset, l_amountMoved);
			l_pOffset += l_amountMoved;
			l_amountNeeded -= l_amountMoved;
			m_bufBegin += l_amountMoved;
		}
		int l_amountReturned = p_len - l_amountNeeded;
		if( l_amountReturned > 0)
			return l_amountReturned;
		else if(p_len > 0) {
			if(m_foundFileEnd) {
				return -1;
			}
			// A read that asked for bytes and got none, with no boundary found, means the stream
			// ended too early.
			throw new IOException("MultipartInputStream:10");
		}
		return 0;
	}
	

	/**
	 * Reads a line from the underlying stream.  A read
	 * returning no content is treated as end of stream.
	 */
	private int readLine(byte[] p_b, int p_off, int p_len) throws IOException
	{
		int l_result = m_in.readLine(p_b, p_off, p_len);
		// The underlying read reports an empty line as 0; here that counts as end of stream, so
		// readLine returns null.
		if (l_result == 0) 
		{
			l_result = -1;
		}
		return l_result;
	}
	

	/** checks for multipart form end boundary */
	private boolean checkForEnd(byte[] p_buf, int p_begin, int p_size) throws IOException
	{
		String l_line;
		// A read with no content while looking for the boundary means the stream ended before it,
		// so an exception is thrown.
		if (p_size < 1) throw new SocketException("MultipartInputStream:20 - Reading from the Input Stream returned no content");

		// the test works on the byte array; the line is only decoded
		// when it starts with "--"
		if (p_size > 2 &&
			p_buf[p_begin] == '-' &&
			p_buf[p_begin + 1] == '-')
		{
				try{
	                // ISO-8859-1 maps each byte to one character, so decoding the line cannot fail
	                // on arbitrary file bytes.
	                l_line = new String(p_buf, p_begin, p_size, "ISO-8859-1");
				}
				catch(UnsupportedEncodingException l_uee)
					{
						throw new IOException("MulitpartInputStream:30");
					}
					if (l_line.startsWith(m_boundary)) {
						return true;
					}

				return false;
			}
		return false;
	}

	private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/MultipartInputStream.java,v 42.1 2004/07/19 18:54:51 devthree Exp $");
}
