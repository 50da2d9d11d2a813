/*
 * Orders file system entries for a directory listing by name, by last-update timestamp or by entry
 * size, with the method chosen by index in the constructor. Name order puts directories before
 * other entries and compares names ignoring case. It falls back to a case-sensitive compare only
 * when two names differ just by case. Descending order negates the whole result.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.comparators.AbstractComparator;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.sql.Timestamp;

/**
 * This class is a comparator that imposes a sort
 * order based on name, last modified date,
 * or file size.
 */
public class FileSystemEntryComparator extends AbstractComparator
{

    // STATICS
    
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_MOD = 1;
    public static final int SORT_BY_SIZE = 2;

    public static final int ORDER_ASCENDING = 0;
    public static final int ORDER_DESCENDING = 1;
    

    // ATTRIBUTES

    private int m_sortMethod, m_sortOrder;


    // METHODS

    public FileSystemEntryComparator( int p_sortMethod, int p_sortOrder )
    {
        super( FileSystemEntry.class );
        m_sortOrder = p_sortOrder;
        m_sortMethod = p_sortMethod;
    }

    public int compare( FileSystemEntry p_left, FileSystemEntry p_right )
    {
        int l_return = 0;
        // An unknown method index leaves l_return at 0, so every pair compares equal.
        switch ( m_sortMethod )
        {
        case SORT_BY_NAME:
            int l_leftType = getType( p_left );
            int l_rightType = getType( p_right );            
            if ( l_leftType != l_rightType )
            {
                // Example: a directory (type 1) against a file (type 2) gives -1, so the directory
                // comes first.
                l_return = (l_leftType < l_rightType) ? -1 : 1;
            }
            else
            {
                String l_left = p_left.getName().toLowerCase();
                String l_right = p_right.getName().toLowerCase();
                if ( l_left.equals( l_right ) ) 
                {
                    // Example: "Readme" and "readme" are equal once lower-cased, so the
                    // case-sensitive compare puts "Readme" first because 'R' sorts before 'r'.
                    l_return = p_left.getName().compareTo( p_right.getName() );
                }
                else
                {
                    l_return = l_left.compareTo (l_right);
                }
            }
            break;
        case SORT_BY_MOD:
            Timestamp l_leftMod = p_left.getLastUpdateTimestamp();
            Timestamp l_rightMod = p_right.getLastUpdateTimestamp();
            // In ascending order, earlier timestamps sort first.
            l_return = 
                l_leftMod.equals( l_rightMod ) ? 0 
                    : l_leftMod.before( l_rightMod ) ? -1 : 1;
            break;
        case SORT_BY_SIZE:
            long l_leftSize = p_left.getEntrySize();
            long l_rightSize = p_right.getEntrySize();
            l_return = 
                l_leftSize == l_rightSize ? 0
                    : l_leftSize < l_rightSize ? -1 : 1;
            break;
        }
        
        // Negating also flips the directory-first rule, so a descending name sort lists files
        // before directories.
        return ( m_sortOrder == ORDER_DESCENDING ? -l_return : l_return );
    }
    
    /*
     * directories sort before other entries
     */
    private int getType( FileSystemEntry p_entry )
    {
        // Only the relation 1 < 2 matters to compare.
        if ( p_entry instanceof FileSystemDirectory )
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    private static final String RCSVersion
        = ClassVersionCache.addClass ("$Header: /usr/cvs/wfs42/com/bridelin/webui/FileSystemEntryComparator.java,v 42.3 2004/06/23 22:33:31 kfield Exp $");
}
