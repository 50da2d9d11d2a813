/*
 * Wraps an input stream and, as bytes are read through it, pushes the session's idle-timeout
 * deadline forward in SessionTimeoutCacheThread each time more than 64K bytes have been read since
 * the last push. Every non-read method passes straight through to the wrapped stream, and only the
 * three read methods count bytes. With a null session ID, reads still work but no deadline is ever
 * touched.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.SessionTimeoutCacheThread;
import com.bridelin.storageServer.api.Parameters;

import java.io.IOException;
import java.io.InputStream;

public class SessionFreshnerInputStream extends java.io.InputStream {
    
    public SessionFreshnerInputStream(InputStream p_stream, String p_sessionID) {
        m_stream = p_stream;
        m_sessionID = p_sessionID;
    }

    public int available() throws IOException {
        return m_stream.available();
    }

    public void close() throws IOException {
        m_stream.close();
    }

    public void mark(int readlimit) {
        m_stream.mark(readlimit);
    }

    public boolean markSupported() {
        return m_stream.markSupported();
    }

    public int read() throws IOException {
        int n=m_stream.read();
        // -1 means end of stream, so only a byte actually delivered is counted.
        if(n!=-1)
            freshenSession(1);
        return n;
    }

    public int read(byte b[]) throws IOException {
        int n=m_stream.read(b);
        // n is -1 at end of stream and can be 0 for an empty array, and neither counts toward the
        // threshold.
        if(n>0)
            freshenSession(n);
        return n;
    }

    public int read(byte b[], int off, int len) throws IOException {
        int n=m_stream.read(b,off,len);
        if(n>0)
            freshenSession(n);
        return n;
    }

    public void reset() throws IOException {
        m_stream.reset();
    }

    public long skip(long n) throws IOException {
        // Skipped bytes are not counted, so skipping through a stream never extends the session.
        return m_stream.skip(n);
    }

    private void freshenSession(int p_bytes) {
        if(m_sessionID == null)
            return;
        m_bytesSinceLastFreshen = m_bytesSinceLastFreshen + p_bytes;
        // The test is strictly greater, so a total of exactly 65536 bytes does not trigger an
        // update but 65537 does; the counter then restarts from 0 rather than carrying the excess.
        if(m_bytesSinceLastFreshen > REFRESH_INTERVAL_IN_BYTES) {
            long l_idleTimeout = Parameters.getSessionIdleTimeoutSeconds();
            // A timeout of zero or less skips the update, but the counter is still reset below.
            if(l_idleTimeout > 0) {
               // The new deadline is now plus the timeout converted from seconds to milliseconds,
               // e.g. a 1800-second timeout moves it 1,800,000 ms ahead.
               SessionTimeoutCacheThread.updateIdleTimeout(m_sessionID,System.currentTimeMillis()+(l_idleTimeout*1000));
            }
            m_bytesSinceLastFreshen = 0;
        }
    }
    
    private InputStream m_stream = null;
    private String m_sessionID = null;
    private int m_bytesSinceLastFreshen = 0;
    private static final int REFRESH_INTERVAL_IN_BYTES = 65536;//64K

    private static final String RCSVersion=ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/SessionFreshnerInputStream.java,v 42.3 2004/08/30 19:23:46 devuser1 Exp $");

}
