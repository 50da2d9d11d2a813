package com.bridelin.webui.zip;

//
// ZipEntry - an entry of a ZipOutputStreamBridelinImpl archive
//
    public class ZipEntry extends java.util.zip.ZipEntry {

	/**
	 * Only the name is set here; size, time, method and comment keep the java.util.zip defaults.
	 */
	public ZipEntry (String p_filename) {
	    super(p_filename);
	}

    }
