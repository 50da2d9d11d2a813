/*
 * Serves a single file's access log: it builds the links for the log actions, routes a log request
 * by subaction and renders log.jsp. dispatchLog checks that an entry was given and is readable,
 * then prints the log, toggles logging, or deletes every log entry and prints again. printLog
 * turns the log entries into a table of strings in the request attribute "logEntries" for the JSP
 * to show.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.LogEntry;
import com.bridelin.util.api.ServletUtil;

import java.text.DateFormat;

/**
 * Helper class for webUI functions related to the logging of events (and for the display of those events
 * in a browser)
 *
 */
public class EventLogging
{
    /**
     * Retrieve the path for turning a file's access logging on or off
     */
    public static String
    getChangeLoggingPath (RequestData p_rd)
        throws Exception
    {
        // Link for the change subaction, which setAccessLogging serves by reading the newvalue
        // parameter.
        return WebuiUtil.getWebuiPath (p_rd, ACTION_LOG, SUBACTION_CHANGE_LOGGING);
    }


    public static String
    getDeleteAllPath (RequestData p_rd)
        throws Exception
    {
        return WebuiUtil.getWebuiPath (p_rd, ACTION_LOG, SUBACTION_DELETE_ALL);
    }


    public static String
    getPrintLogPath (RequestData p_rd)
        throws Exception
    {
        // Unlike the other two links, built from the entry name with an extra "info-" argument
        // rather than from the request data.
        return WebuiUtil.getWebuiPath (p_rd.getEntryName(), ACTION_LOG, SUBACTION_PRINT_LOG, "info-");
    }


    /**
     * Where to direct a log view request
     */
    protected static void
    dispatchLog (RequestData p_rd)
        throws Exception
    {
        // Both checks come before any subaction runs, so a missing or unreadable entry never
        // reaches printing or deletion.
        if (p_rd.getEntry()==null)
        {
            throw new Exception("WebuiServlet:651 -- no entry passed");
        }
        if (!p_rd.canUserRead(p_rd.getEntryName()))
        {
            throw new EntryReadException (p_rd.getVirtualServer(), p_rd.getEntryName(),p_rd.getContext());
        }

        // Log operations are handled only on files, so the entry is cast to a file here.
        FileSystemFile l_file = (FileSystemFile)p_rd.getEntry();

        // Subaction names are compared exactly, so case matters, and any value other than the
        // three constants falls through to the exception.
        if (p_rd.getSubaction().equals(SUBACTION_PRINT_LOG))
        {
            //  Print the file's log
            printLog (p_rd, l_file);
        } else if (p_rd.getSubaction().equals(SUBACTION_CHANGE_LOGGING))
        {
            //  Enable or disable logging
            setAccessLogging (p_rd, l_file);
        } else if (p_rd.getSubaction().equals(SUBACTION_DELETE_ALL))
        {
            //Delete all the log entries for a file
            l_file.deleteFileAccessLogEntries();
            //  Print the file's log
            printLog (p_rd, l_file);
        } else {
            throw new Exception("WebuiServlet:667 -- incorrect subaction for log ("+p_rd.getSubaction()+")");
        }
    }

    /**
     * Prints the log for the selected file
     */
    private static void
    printLog (RequestData p_rd, FileSystemFile p_entry)
        throws Exception
    {
        LogEntry[] l_logEntries = p_entry.getAccessLogs();
        DateFormat l_dateFormat = p_rd.getDateFormat();

        // When the log is empty the attribute is not set, so log.jsp must handle "logEntries"
        // being absent.
        if (l_logEntries != null && l_logEntries.length != 0)
        {
             // Columns: user, action, revision, timestamp, IP address, extra info
             String[][] l_rgString = new String[l_logEntries.length][6];

             for (int i = 0; i < l_logEntries.length; i++)
             {
                    l_rgString[i][0] =
                        WebuiUtil.getPrincipalDisplayName(p_rd, l_logEntries[i].getAccessingUserPrincipalID());

                    // The action text comes from the message bundle key "LOG_" followed by the
                    // action, so every logged action needs a matching key.
                    l_rgString[i][1] =
                        p_rd.getMessageBundle().getString("LOG_" + l_logEntries[i].getAction());

                    l_rgString[i][3] = l_dateFormat.format (l_logEntries[i].getAccessTimestamp());

                    l_rgString[i][4] = l_logEntries[i].getAccessIPAddress();

                    // Null extra info is stored as an empty string so every cell in the row holds
                    // text.
                    if( l_logEntries[i].getExtraInfo() == null )  
                        l_rgString[i][5] = "";
                    else 
                        l_rgString[i][5] = l_logEntries[i].getExtraInfo();

                    int l_iVersion = l_logEntries[i].getEntryVersion();

                    // The revision column is blank when the entry carries no version (-1) or the
                    // file does not keep revisions.
                    if (l_iVersion != -1 && p_entry.isRevisionable())
                    {
                        l_rgString[i][2] = Integer.toString (l_iVersion);
                    } else
                    {
                        l_rgString[i][2] = "";
                    }
             }
             p_rd.getReq().setAttribute ("logEntries", l_rgString);
        }

        // Rendered in every case, including an empty log.
        JSPManager.doJSP ("log.jsp", p_rd, null);
    }


    /**
     * Toggles logging for a file on/off
     */
    private static void
    setAccessLogging (RequestData p_rd, FileSystemFile p_entry)
        throws Exception
    {
        // Without newvalue the logging state is left as it is and the log is simply shown again.
        String l_newValueParam =
            ServletUtil.getStringParameter (p_rd.getReq(), "newvalue", null);

        if (l_newValueParam != null)
        {
            boolean l_newValue;
            // Only the exact value "on" enables logging; any other value disables it.
            l_newValue = l_newValueParam.equals("on");

            // The setter is called only when the requested state differs from the current one.
            if (l_newValue && !p_entry.isLogging())
            {
                p_entry.setFileLogging (true);
            } else if (!l_newValue && p_entry.isLogging())
            {
                p_entry.setFileLogging (false);
            }
        }
        printLog (p_rd, p_entry);
    }


    /**
     * These strings are the action and subaction values that dispatchLog compares and that the
     * path builders above put into links.
     */
    public static final String ACTION_LOG = "log";
    public static final String SUBACTION_PRINT_LOG = "print";
    public static final String SUBACTION_CHANGE_LOGGING = "change";
    public static final String SUBACTION_DELETE_ALL = "delete";


    private static final String RCSVersion = ClassVersionCache.addClass( "$Header: /usr/cvs/wfs42/com/bridelin/webui/EventLogging.java,v 42.3 2004/06/22 18:02:19 kfield Exp $" );
}
