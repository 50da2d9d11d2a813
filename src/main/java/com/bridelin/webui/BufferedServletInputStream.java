/*
 * Serves reads from an 8192-byte buffer that is refilled from the wrapped stream only when it is
 * empty. readLine stops just after the LF of a CRLF or once p_len bytes are copied, whichever
 * comes first, and the line ending is kept in the output. A CRLF split across two refills is still
 * detected, and a CR is held back rather than returned as the final byte of a multi-byte read.
 * read() is a one-byte readLine, so both methods share the same buffer position and EOF state.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/** 
 * Buffers an underlying servlet input stream so that lines ending in CRLF
 * can be found and read efficiently.
 */
public class BufferedServletInputStream extends ServletInputStream {

    public BufferedServletInputStream(ServletInputStream p_sis) {
        m_sis = p_sis;
    }

    /**
     * A CR is returned here because the hold-back rule applies only when p_len is greater than 1.
     * The mask turns a negative byte into the range 0 to 255.
     */
    public synchronized int read() throws IOException {
        int l_return = readLine(m_singleByteBuf, 0, 1);
        if (l_return == -1)
            return -1;
        else
            return m_singleByteBuf[0] & 0xFF;
    }

    public synchronized int readLine(byte[] p_buf, int p_off, int p_len) throws IOException {

        // Once end of stream has been reached, every later call returns -1.
        if (m_eof)
            return -1;
        if (p_len <= 0)
            return 0;

        int l_copied = 0, l_cr = -1, l_needed = p_len, l_len;
        // Stops at end of stream, after a CRLF is included, or when the caller's request is
        // filled.
        while (!m_eof && (l_cr == -1) && (l_needed > 0)) {
            boolean l_splitCRLF = false;
            // The buffer is empty when m_begin has passed m_end, which includes the starting state
            // of 0 and -1.
            if (m_begin > m_end) {
                // This is checked before the read, which overwrites m_buf, so it still sees
                // whether the previous block ended in CR.
                boolean l_hangingCR = (m_end > -1) && (m_buf[m_end] == CR);
                int l_num = m_sis.read(m_buf, 0, BUFSIZE);
                if (l_num == -1) {
                    m_eof = true;
                    break;
                }
                m_begin = 0;
                m_end = l_num - 1;
                if (l_hangingCR && (l_num > 0) && (m_buf[0] == LF))
                    l_splitCRLF = true;
            }
            // For a split CRLF the LF at index 0 ends the line. Otherwise l_cr is the index of the
            // LF, or -1 when no complete CRLF is left in the buffer.
            l_cr = l_splitCRLF ? 0 : findCRLF(m_begin);
            int l_total = 0;
            if (l_cr == -1)
                l_total = m_end - m_begin + 1;
            else
                l_total = l_cr - m_begin + 1;
            // The request is smaller than what is available. For example, with p_len 5 and
            // "abcd\r\n" buffered, l_len becomes 4 because the CR is held back.
            if (l_needed < l_total) {
                l_len = l_needed;
                // A trailing CR is held back so a CRLF is never split across two calls, except
                // for a single-byte read, which gets the CR.
                if (p_len > 1 && m_buf[m_begin + l_len - 1] == CR) {
                    // don't return CR part of split CRLF
                    l_len--;
                    // Lowering l_needed by one more makes it reach zero after the copy, so the
                    // loop ends and the CR stays for the next call.
                    l_needed--;
                }
            }
            else
                l_len = l_total;
            System.arraycopy(m_buf, m_begin, p_buf, p_off, l_len);
            p_off += l_len;
            m_begin += l_len;
            l_copied += l_len;
            l_needed -= l_len;
        }

        // A partial line read before end of stream is returned as is, and -1 comes only from the
        // next call.
        return ((l_copied == 0) && m_eof) ? -1 : l_copied;

    }

    /**
     * Returns the index of the LF, which is the inclusive end of the line. A CR in the last
     * buffered byte gives -1 and is handled as a hanging CR on the next refill.
     */
    private int findCRLF(int p_startAt) {
        for (int i = p_startAt; i <= (m_end - 1); i++) {
            if (m_buf[i] == CR && m_buf[i + 1] == LF)
                return i + 1;
        }
        return -1;
    }

    private byte[] m_buf = new byte[BUFSIZE];
    private byte[] m_singleByteBuf = new byte[2]; // for read()
    /**
     * m_begin is the next unread byte and m_end is the last valid byte, both inclusive.
     */
    private int m_begin = 0;
    private int m_end = -1;
    private ServletInputStream m_sis;
    private boolean m_eof = false;
    
    private static final int CR = 13;
    private static final int LF = 10;
	private static final int BUFSIZE = 8192;
    private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/BufferedServletInputStream.java,v 42.3 2004/08/27 20:55:17 estlawre Exp $");
}
