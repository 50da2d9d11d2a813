/*
 * Streams the user's selected entries to the response as one archive. doDownload first rejects an
 * empty selection, then checks bandwidth for the top-level directory of the working directory,
 * picks the encoding for names inside the archive and adds each selected entry. addEntryToArchive
 * expands a directory into the files directly inside it, and getFileNameForArchive turns each
 * stored path into a name relative to the working directory. The Archive writes to the response
 * and is finished after the last file is added.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;

import java.util.Locale;
import java.util.Vector;

/**
 * Handles webUI Download requests
 */
public class Download
{
    /**
     * main method to handle the download
     */

    protected static void
    doDownload (RequestData p_rd)
        throws Exception
    {
        // With nothing selected, the page is shown again with the MUST_CHECK_FILE message and no
        // archive is started.
        if (p_rd.getActionFiles().size() < 1)
        {
            WebuiServlet.printView (p_rd, p_rd.getEntryName(), "MUST_CHECK_FILE");
            return;
        }

        //attempt to verify that we have enough bandwidth to download the file
        Context l_context = p_rd.getContext();
        // The charset parameter, default "UTF8", is used to decode the workingdir parameter, whose
        // default is the root "/".
        String l_encoding = ServletUtil.getStringParameter (p_rd.getReq(), "jsp_charset", "UTF8");
        String l_workingDir = ServletUtil.getStringParameter (p_rd.getReq(), "workingdir", "/", l_encoding);

        WebuiLog.logTrace ("Download:70", "Encoding for directory (and file) name is " + l_encoding);
        boolean l_enoughBandwidth = false;
        // Checked before the archive is created on the response, so a user over the limit gets
        // BandwidthExceededException instead of a partial download.
        l_enoughBandwidth = l_context.verifyBandwidth (p_rd.getVirtualServer(),
                                                       FileSystemUtil.getTopLevelDirectory (l_workingDir), l_context);
        if (!l_enoughBandwidth)
        {
            throw new BandwidthExceededException ("Download:72", l_context);
        }

        Vector l_selectedEntries = p_rd.getActionFiles();
        int l_numFiles = l_selectedEntries.size();

        /*
        * Set the encoding for the file names in the zip archive.
        * If locale of current session is Japanese and the browser is not Safari,
        * then set the encoding for File name to be SJIS
        */
        //this is default encoding for File name
        String l_archiveEncoding = "UTF-8";

        Locale l_locale = p_rd.getReq().getLocale();
        String l_userAgent = p_rd.getReq().getHeader( "User-Agent" );
        // Upper-casing lets one search for "SAFARI" match any capitalisation, and a missing header
        // becomes the empty string so the search below never runs on null.
        l_userAgent = ( l_userAgent == null ) ? "" : l_userAgent.toUpperCase( l_locale );

        //if current session is Japanese
        if( l_locale != null && l_locale.getLanguage().equals( "ja" ) && ( l_userAgent.indexOf( "SAFARI" ) == -1 ) )
        {
            // Japanese-locale clients other than Safari get archive names encoded as SJIS; every
            // other client keeps UTF-8.
            l_archiveEncoding = "SJIS";
        }

        Archive l_archive = new Archive (p_rd.getRes(), l_archiveEncoding);

        for (int i = 0; i < l_numFiles; i++)
        {
            String l_currEntryName = (String)l_selectedEntries.get (i);

            WebuiLog.logTrace ("Download:95", "File" + i + ", We think this filename is " + l_currEntryName);

            // A name that no longer resolves is logged and skipped, so the remaining selections
            // still download.
            FileSystemEntry l_currEntry
                = FileSystem.findEntry (p_rd.getVirtualServer(), l_currEntryName, false, l_context);

            if (l_currEntry != null)
            {
                addEntryToArchive (l_archive, l_currEntry, l_workingDir);
            } else
            {
                WebuiLog.logError ("Download:110", "Entry " + l_currEntryName + " not found to add to archive.");
            }
        }

        // Completes the archive on the response once every selected entry has been added.
        l_archive.finish (p_rd.getRes());
    }

    private static void
    addEntryToArchive (Archive p_archive, FileSystemEntry p_entry, String p_workingDir )
        throws Exception
    {
        if (p_entry instanceof FileSystemDirectory)
        {
            // Only files directly in the directory are added; subdirectories inside it are
            // skipped, and a null listing counts as empty.
            FileSystemEntry[] l_entries = ((FileSystemDirectory)p_entry).getFindableEntries();
            int l_numEntries = (l_entries == null) ? 0 : l_entries.length;
            for (int i = 0; i < l_numEntries; i++)
            {
                if (l_entries[i] instanceof FileSystemFile)
                {
                    p_archive.addFileToArchive ((FileSystemFile)l_entries[i],
                                                getFileNameForArchive ((FileSystemFile)l_entries[i], p_workingDir));
                }
            }
        } else
        {
            p_archive.addFileToArchive ((FileSystemFile)p_entry,
                                        getFileNameForArchive ((FileSystemFile)p_entry, p_workingDir));
        }
    }

    /**
     * Relies on each file's path beginning with the working directory path, since the name is cut
     * by that length.
     */
    private static String
    getFileNameForArchive (FileSystemFile p_file, String p_workingDir )
    {
        int l_prefixStrip;
        // A one-character working directory is the root "/", so only the leading slash is cut;
        // otherwise the directory plus its separator is cut. Example: working dir "/docs" (length
        // 5) and file "/docs/a.txt" strip 6 characters to give "a.txt", while with "/" the same
        // file gives "docs/a.txt".
        if ( p_workingDir != null && p_workingDir.length() != 1)
        {
            l_prefixStrip = (p_workingDir.length() + 1);
        } else
        {
            l_prefixStrip = 1;
        }

        String l_filename = p_file.getName().substring (l_prefixStrip);
        WebuiLog.logTrace ("Download:150", "Working directory's name is " + p_workingDir + ", length is " + p_workingDir.length() + ". Filename is " + p_file.getName() + ", length " + p_file.getName().length() + ". We think the truncated filename is " + l_filename);

        return l_filename;
    }

    private static final String RCSVersion = ClassVersionCache.addClass( "$Header: /usr/cvs/wfs42/com/bridelin/webui/Download.java,v 42.3 2004/05/06 17:44:44 tbrook Exp $" );
}
