/*
 * Keeps a directory listing's sort choice as two indexes, one into m_sortMethods and one into
 * m_sortOrders, and sorts entries with FileSystemEntryComparator using those indexes directly. The
 * choice comes from request parameters such as "M=D", or else from a "sort" property saved on the
 * user's home directory. A choice taken from the request is written back to that property.
 * getHrefQuery and the is* methods let a page build column links that flip the order of the active
 * column.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.Property;

import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class DirectorySort
{
    /**
     * True until any setSortOrder overload applies a valid method and order pair.
     */
    public boolean
    isDefaultSortMethod ()
    {
        return m_defaultSort;
    }                           // isDefaultSortMethod()


    /**
     * Request parameters win: if one of them sets the order, it is saved to the home directory
     * property, and only when none does is the saved property read and applied. Applying the saved
     * value clears the default flag, but this call does not write it back.
     */
    public void
    setSortOrder (RequestData p_rd)
        throws Exception
    {
        setSortOrder (p_rd.getReq ());
        if (isDefaultSortMethod())
        {
            Property l_prop
                = WebuiUtil.getHomeDirectoryProperty (p_rd, SORT_ORDER_PROPERTY, false);

            if (l_prop != null)
            {
                setSortOrder (l_prop.getValue());
            }
        } else
        {
            WebuiUtil.setHomeDirectoryProperty (p_rd, SORT_ORDER_PROPERTY, getCurrentSortOrder());
        }
    }                           // setSortOrder()


    /**
     * Each parameter name is tried as a one-letter method, with its first value as the order, so
     * "?S=D" selects method index 2 descending. Other parameters fail the length or letter checks
     * and are ignored; if several match, the last one enumerated wins.
     */
    public void
    setSortOrder (HttpServletRequest p_req)
    {
        Enumeration l_parms = p_req.getParameterNames();
        String l_parm, l_vals[];
        while (l_parms.hasMoreElements())
        {
            l_parm = (String)l_parms.nextElement();
            if (l_parm != null)
            {
                l_vals = p_req.getParameterValues (l_parm);
                if (l_vals != null && l_vals.length > 0)
                {
                    setSortOrder (l_parm, l_vals[0]);
                }
            }
        }
    }                           // setSortOrder()


    /**
     * Accepts only the three-character form that getCurrentSortOrder builds, e.g. "N=A"; anything
     * else leaves the state unchanged.
     */
    public void
    setSortOrder (String p_sort)
    {
        if (p_sort != null && p_sort.length() == 3 && p_sort.charAt(1) == '=')
        {
            setSortOrder (p_sort.charAt (0), p_sort.charAt (2));
        }
    }                           // setSortOrder (String p_sort)


    public void
    setSortOrder (String p_by, String p_how)
    {
        if (p_by != null && p_by.length() == 1 && p_how != null && p_how.length() == 1)
        {
            setSortOrder (p_by.charAt(0), p_how.charAt(0));
        }
    }                           // setSortOrder(String p_by, String p_how)


    public void
    setSortOrder (char p_by, char p_how)
    {
        // Letters are case-sensitive, and an unknown letter in either position rejects the whole
        // pair without changing anything.
        int l_byIndex = m_sortMethods.indexOf (p_by);
        int l_howIndex = m_sortOrders.indexOf (p_how);
        if (l_byIndex > -1 && l_howIndex > -1)
        {
            m_sortMethod = l_byIndex;
            m_sortOrder  = l_howIndex;
            m_defaultSort = false;
        }
    }                           // setSortOrder (char p_by, char p_how)


    public String
    getCurrentSortOrder ()
    {
        // Example: method index 1 and order index 1 give "M=D".
        return (new StringBuffer())
            .append (m_sortMethods.charAt (m_sortMethod))
            .append ("=")
            .append (m_sortOrders.charAt (m_sortOrder))
            .toString();
    }


    public String
    getHrefQuery (char p_method)
    {
        int l_ind = m_sortMethods.indexOf (p_method);
        if (l_ind < 0)
        {
            return "";
        } else
        {
            // A column that is not the active one always starts ascending, while the active column
            // gets the opposite of its current order; with "N=A" active, getHrefQuery('N') returns
            // "&N=D".
            char l_order = 'A';
            if (m_sortMethod == l_ind)
            {
                l_order = (m_sortOrders.charAt (m_sortOrder) == 'A' ? 'D' : 'A');
            }
            return (new StringBuffer()).append ("&")
                .append (p_method).append ("=").append (l_order)
                .toString();
        }
    }                           // getHrefQuery(char p_method)


    public boolean
    isSortMethod (char p_method)
    {
        int l_ind = m_sortMethods.indexOf (p_method);
        // Unknown letters give false rather than being compared as index -1.
        return (l_ind < 0 ? false : m_sortMethod == l_ind);
    }                           // isSortMethod()


    public boolean
    isSortOrder (char p_order)
    {
        int l_ind = m_sortOrders.indexOf (p_order);
        return (l_ind < 0 ? false : m_sortOrder == l_ind);
    }                           // isSortOrder()


    public void
    sort (FileSystemEntry[] p_entries)
        throws BridelinException
    {
        // Sorts the array in place. The indexes can be passed straight through because positions
        // in m_sortMethods and m_sortOrders equal the comparator's SORT_BY_* and ORDER_* values.
        Arrays.sort (p_entries,
                     new FileSystemEntryComparator (m_sortMethod, m_sortOrder));
    }                           // sort()


    protected static boolean
    isDirectorySortProp (Property p_property)
    {
        // Matches by prefix, so any property in this namespace whose name starts with "sort"
        // counts.
        if (p_property.getPropertyDefinition().getPropertyNamespaceName().equals ("http://www.bridelin.com/namespaces/StorageServer")
            && p_property.getName().startsWith (SORT_ORDER_PROPERTY))
        {
            return true;
        } else
        {
            return false;
        }
    }                           // isDirectorySortProp()


    private boolean     m_defaultSort = true;
    private int         m_sortMethod = 0, m_sortOrder = 0;
    /**
     * Position carries the meaning: indexes 0, 1 and 2 line up with SORT_BY_NAME, SORT_BY_MOD and
     * SORT_BY_SIZE, and in m_sortOrders index 0 and 1 line up with ORDER_ASCENDING and
     * ORDER_DESCENDING.
     */
    private static final String m_sortMethods = "NMS";
    private static final String m_sortOrders = "AD";
    private static final String SORT_ORDER_PROPERTY = "sort";

    private static final String RCSVersion
        = ClassVersionCache.addClass ("$Header: /usr/cvs/wfs42/com/bridelin/webui/DirectorySort.java,v 42.4 2004/05/24 17:24:16 mlane Exp $");
}
