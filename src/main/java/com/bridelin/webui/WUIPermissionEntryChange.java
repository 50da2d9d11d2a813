/*
 * Turns a permission-form request into pending access-control changes, one object per principal of
 * a file system entry. Each object reads four grant flags (read, write, delete, permissions) and
 * four child-inherit flags from request parameters named by a prefix plus a suffix such as "@RF",
 * and null means leave that flag as it is. getWUIPermissionEntryChangeArray builds the full set:
 * existing entries, AUTHENTICATED@PUBLIC, numbered added users and a new alias. Callers can test
 * hasChangedAcl and then apply a change with setAce.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.util.api.ServletUtil;

import java.util.Enumeration;
import java.util.Vector;

public class WUIPermissionEntryChange
{
    /**
     * Directory entries receive all eight flags plus the recursion choice and return the entries
     * the directory call reports. Other entries take only the four grant flags, ignore p_bRecurse
     * and return an empty array.
     */
    public FileSystemEntry[] setAce(boolean p_bRecurse) throws BridelinException
    {
        FileSystemEntry[] l_return;
        if(m_ace instanceof DirectoryAccessControlEntry) {
            DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry)m_ace;
            l_return = l_dace.setAccessControlEntry(p_bRecurse,
                m_read, m_write, m_delete, m_perms,
                m_readInherit, m_writeInherit, m_deleteInherit, m_permsInherit);
        } 
        else {
            m_ace.setAccessControlEntry(m_read, m_write, m_delete, m_perms);
            l_return = new FileSystemEntry[0];
        }
        return l_return;
    }

    /**
     * A null flag never counts as a change, and a non-null one counts only when it differs from
     * the entry's current value. Inherit flags are compared only when no grant flag changed and
     * the entry is a directory.
     */
    public boolean hasChangedAcl()
    {
        boolean l_aclChanged = ((m_read != null && m_read.booleanValue() != m_ace.isReadable()) ||
            (m_write != null && m_write.booleanValue() != m_ace.isWriteable()) ||
            (m_delete != null && m_delete.booleanValue() != m_ace.isDeleteable()) ||
            (m_perms != null && m_perms.booleanValue() != m_ace.isPermissionable()));
        if(!l_aclChanged && m_ace instanceof DirectoryAccessControlEntry) {
            DirectoryAccessControlEntry l_dirAce = (DirectoryAccessControlEntry)m_ace;
            l_aclChanged = ((m_readInherit != null && m_readInherit.booleanValue() != l_dirAce.isChildInheritReadable()) ||
                (m_writeInherit != null && m_writeInherit.booleanValue() != l_dirAce.isChildInheritWriteable()) ||
                (m_deleteInherit != null && m_deleteInherit.booleanValue() != l_dirAce.isChildInheritDeleteable()) ||
                (m_permsInherit != null && m_permsInherit.booleanValue() != l_dirAce.isChildInheritPermissionable()));
        }
        return l_aclChanged;
    }

    /**
     * Parameters are looked up under the principal ID as prefix, e.g. "AUTHENTICATED@PUBLIC@RF"
     * for that principal's read flag.
     */
    public WUIPermissionEntryChange(RequestData p_rd, AccessControlEntry p_ace, boolean p_bChanged) throws BridelinException
    {
        m_ace = p_ace;
        String l_principalID = p_ace.getPrincipalID();
        setParamSet(p_rd, l_principalID, p_bChanged);
    }

    /**
     * A missing ADDALIAS parameter defaults to "-1" and yields null. Otherwise the flags are read
     * under the fixed prefix "ADD".
     */
    public static WUIPermissionEntryChange getWUIPermissionEntryChangeForNewAlias(RequestData p_rd, FileSystemEntry p_entry, boolean p_bChanged) throws BridelinException
    {
        String l_alias = ServletUtil.getStringParameter(p_rd.getReq(), "ADDALIAS", "-1");
        if(l_alias.equals("-1")) {
            return null;
        }
        WUIPermissionEntryChange l_permsUtil = new WUIPermissionEntryChange();
        l_permsUtil.setParamSet(p_rd, "ADD", p_bChanged);
        // Identity comparison with Boolean.TRUE holds here because setParam returns only the
        // Boolean constants or null, and setInheritParam returns those or the grant flag. If no
        // flag is TRUE, m_ace is not looked up and stays null.
        if((l_permsUtil.m_read == Boolean.TRUE) ||
            (l_permsUtil.m_write == Boolean.TRUE) ||
            (l_permsUtil.m_delete == Boolean.TRUE) ||
            (l_permsUtil.m_perms == Boolean.TRUE) ||
            (l_permsUtil.m_readInherit == Boolean.TRUE) ||
            (l_permsUtil.m_writeInherit == Boolean.TRUE) ||
            (l_permsUtil.m_deleteInherit == Boolean.TRUE) ||
            (l_permsUtil.m_permsInherit == Boolean.TRUE)) {
            l_permsUtil.m_ace = p_entry.getAccessControlEntry(l_alias);
        }
        return l_permsUtil;
    }

    /**
     * The result keeps this order: existing principal entries, then AUTHENTICATED@PUBLIC if it had
     * no entry, then added users, then the new alias if one was given.
     */
    public static WUIPermissionEntryChange[] getWUIPermissionEntryChangeArray(RequestData p_rd, FileSystemEntry p_entry, boolean p_bChanged) throws BridelinException
    {
        WUIPermissionEntryChange l_perm;
        Vector l_vector = new Vector(5);
        AccessControlEntry[] l_accessControlEntries = p_entry.getPrincipalAccessControlEntries();
        boolean l_hasAuthAce = false;
        for(int ii=0; ii < l_accessControlEntries.length; ii++) {
            l_perm = new WUIPermissionEntryChange(p_rd, l_accessControlEntries[ii], p_bChanged);
            l_vector.add(l_perm);
            if(l_accessControlEntries[ii].getPrincipalID().equals("AUTHENTICATED@PUBLIC")) {
                l_hasAuthAce = true;
            }
        }
        if(!l_hasAuthAce) {
            l_perm = new WUIPermissionEntryChange(p_rd,
                p_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC"), p_bChanged);
            l_vector.add(l_perm);
        }
        int ii=0;
        String l_user;
        // Added users are read as adduser0, adduser1 and so on until the first missing index, so
        // with adduser0 and adduser2 present only adduser0 is taken.
        while( (l_user = ServletUtil.getStringParameter(p_rd.getReq(), "adduser" + ii, null)) != null ) {
            l_perm = new WUIPermissionEntryChange(p_rd, p_entry.getAccessControlEntry(l_user), p_bChanged);
            l_vector.add(l_perm);
            ii++;
        }
        l_perm = getWUIPermissionEntryChangeForNewAlias(p_rd, p_entry, p_bChanged);
        if(l_perm != null) {
            l_vector.add(l_perm);
        }
        WUIPermissionEntryChange[] l_permArray = new WUIPermissionEntryChange[l_vector.size()];
        ii = 0;
        for(Enumeration e = l_vector.elements(); e.hasMoreElements(); ) {
            l_perm = (WUIPermissionEntryChange)e.nextElement();
            l_permArray[ii++] = l_perm;
        }
        return l_permArray;
    }
    
    private WUIPermissionEntryChange()
    {
    }
    
    /**
     * Any other string, including the "X" default for a missing parameter, maps to PERM_UNCHANGED.
     */
    private int getStringValue(String p_str)
    {
        if(p_str.equals(STR_NO_SAME))
            return PERM_NO_SAME;
        else if(p_str.equals(STR_YES_SAME))
            return PERM_YES_SAME;
        else if(p_str.equals(STR_YES_CHANGED))
            return PERM_YES_CHANGED;
        else if(p_str.equals(STR_NO_CHANGED))
            return PERM_NO_CHANGED;
        return PERM_UNCHANGED;
    }
    
    /**
     * With p_bChanged true only the "...Changed" values set a flag, so "YesUnchanged" gives null;
     * with it false, "YesUnchanged" gives TRUE. A missing or unrecognised value always gives null.
     */
    private Boolean setParam(RequestData p_rd, boolean p_bChanged, String p_str)
    {
        switch(getStringValue(ServletUtil.getStringParameter(p_rd.getReq(), p_str, "X"))) {
        case PERM_YES_SAME:
            return (p_bChanged ? null: Boolean.TRUE);
        case PERM_NO_SAME:
            return (p_bChanged ? null: Boolean.FALSE);
        case PERM_YES_CHANGED:
            return Boolean.TRUE;
        case PERM_NO_CHANGED:
            return Boolean.FALSE;
        default:
            return null;
        }
    }
    
    private Boolean setInheritParam(RequestData p_rd, boolean p_bChanged, String p_str, Boolean p_normal)
    {
        switch(getStringValue(ServletUtil.getStringParameter(p_rd.getReq(), p_str, "X"))) {
        case PERM_YES_SAME:
            return (p_bChanged ? p_normal: Boolean.TRUE);
        case PERM_NO_SAME:
            return (p_bChanged ? p_normal: Boolean.FALSE);
        case PERM_YES_CHANGED:
            return Boolean.TRUE;
        case PERM_NO_CHANGED:
            return Boolean.FALSE;
        default:
            return p_normal;
        }
    }

    /**
     * The grant flags must be set first, because each inherit call uses the matching grant flag as
     * its fallback.
     */
    private void setParamSet(RequestData p_rd, String p_str, boolean p_bChanged)
    {
        m_read = setParam(p_rd, p_bChanged, p_str + "@RF");
        m_write = setParam(p_rd, p_bChanged, p_str + "@WF");
        m_delete = setParam(p_rd, p_bChanged, p_str + "@DF");
        m_perms = setParam(p_rd, p_bChanged, p_str + "@PF");
        
        m_readInherit = setInheritParam(p_rd, p_bChanged, p_str + "@MRF", m_read);
        m_writeInherit = setInheritParam(p_rd, p_bChanged, p_str + "@MWF", m_write);
        m_deleteInherit = setInheritParam(p_rd, p_bChanged, p_str + "@MDF", m_delete);
        m_permsInherit = setInheritParam(p_rd, p_bChanged, p_str + "@MPF", m_perms);
    }
    
    /**
     * Keeps only a TRUE value; FALSE and null both become null.
     */
    protected static Boolean getConditionalValueGrant(Boolean p_conditional)
    {
        if(p_conditional == null) {
            return null;
        }
        if(p_conditional.booleanValue() == false) {
            return null;
        }
        else {
            return p_conditional;
        }
    }
    
    /**
     * Keeps only a FALSE value; TRUE and null both become null.
     */
    protected static Boolean getConditionalValueDeny(Boolean p_conditional)
    {
        if(p_conditional == null) {
            return null;
        }
        if(p_conditional.booleanValue() == true) {
            return null;
        }
        else {
            return p_conditional;
        }
    }
    
    /**
     * Stays null for a new-alias change when none of its flags is TRUE.
     */
    public AccessControlEntry m_ace = null;
    public Boolean m_read;
    public Boolean m_write;
    public Boolean m_delete;
    public Boolean m_perms;
    public Boolean m_readInherit;
    public Boolean m_writeInherit;
    public Boolean m_deleteInherit;
    public Boolean m_permsInherit;
    
    /**
     * These codes only need to be distinct for the switch statements; their values carry no other
     * meaning.
     */
    private static final int PERM_UNCHANGED = 0;
    private static final int PERM_YES_SAME = 3;
    private static final int PERM_NO_CHANGED = 4;
    private static final int PERM_YES_CHANGED = 5;
    private static final int PERM_NO_SAME = 6;
    
    private static final String STR_YES_SAME = "YesUnchanged";
    private static final String STR_NO_CHANGED = "NoChanged";
    private static final String STR_YES_CHANGED = "YesChanged";
    private static final String STR_NO_SAME = "NoUnchanged";
    
    private static final String RCSVersion=ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WUIPermissionEntryChange.java,v 42.2 2004/05/06 17:44:45 devuser2 Exp $");
}
