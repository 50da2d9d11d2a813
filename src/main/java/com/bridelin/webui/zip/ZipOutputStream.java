/*
 * Writes ZIP archives through one of two backends chosen once in the constructor: java.util.zip
 * for an encoding of exactly "UTF-8", ZipOutputStreamBridelinImpl for any other. Each method
 * forwards to whichever backend was chosen, as m_useBridelinZip records. Callers open an entry
 * with putNextEntry, write its bytes to getOutputStream, end it with closeEntry and finish the
 * archive with finish.
 */
package com.bridelin.webui.zip;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;
import java.io.OutputStream;

    public class ZipOutputStream {

	public ZipOutputStream (OutputStream out, String p_encoding) {
	    // Throws NullPointerException on a null encoding. Only an exact, case-sensitive "UTF-8"
	    // uses java.util.zip; any other spelling, such as "utf-8", goes to
	    // ZipOutputStreamBridelinImpl.
	    if (!p_encoding.equals("UTF-8")) {
		m_useBridelinZip = true;
       	    	m_bridelinOutputStream = new ZipOutputStreamBridelinImpl(out, p_encoding);
	    }
	    else {
		m_javaOutputStream = new java.util.zip.ZipOutputStream(out);
	    }
	}

	/**
	 * Only the file name is set on the new entry.
	 */
	public void putNextEntry (String p_filename) throws IOException {
	    if (m_useBridelinZip) {
		m_bridelinOutputStream.putNextEntry(new ZipEntry(p_filename));
	    }
	    else {
		m_javaOutputStream.putNextEntry(new java.util.zip.ZipEntry(p_filename));
	    }
	}
	
	/**
	 * Returns the backend object itself, not a wrapper.
	 */
	public OutputStream getOutputStream() {
	    if (m_useBridelinZip) {
		return m_bridelinOutputStream;
	    }
	    else {
		return m_javaOutputStream;
	    }
	}

	public void finish() throws IOException {
	    if (m_useBridelinZip) {
		m_bridelinOutputStream.finish();
	    }
	    else {
		m_javaOutputStream.finish();
	    }
	}

	public void closeEntry() throws IOException {
	    if (m_useBridelinZip) {
		m_bridelinOutputStream.closeEntry();
	    }
	    else {
		m_javaOutputStream.closeEntry();
	    }
	}

	/**
	 * Stays false for exact "UTF-8", so exactly one of the two stream fields below is non-null.
	 */
	private boolean m_useBridelinZip = false;
	private ZipOutputStreamBridelinImpl m_bridelinOutputStream;
	private java.util.zip.ZipOutputStream m_javaOutputStream;

        /**
         * Registers this class with ClassVersionCache when the class is initialized.
         */
        private final static String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/zip/ZipOutputStream.java,v 42.0 2003/12/05 01:58:41 devuser Exp $");

    }
