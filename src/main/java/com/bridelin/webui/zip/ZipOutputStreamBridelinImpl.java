package com.bridelin.webui.zip;

import java.io.OutputStream;
import java.nio.charset.Charset;

//
// ZipOutputStreamBridelinImpl - zip stream whose entry names are written in the given encoding
// (SJIS, for instance) instead of UTF-8; java.util.zip does the compression.
//
    public class ZipOutputStreamBridelinImpl extends java.util.zip.ZipOutputStream {

	public ZipOutputStreamBridelinImpl (OutputStream p_out, String p_encoding) {
	    // Charset.forName throws for a null or unknown encoding name, so a bad name fails here,
	    // before anything is written.
	    super(p_out, Charset.forName(p_encoding));
	}

    }
