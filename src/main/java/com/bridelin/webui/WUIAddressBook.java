package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.PrincipalComparator;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrivateGroup;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/**
 * Handles the addressbook action: shows the user's contacts and private groups and changes them.
 * Every handler ends by rendering a JSP or an error page for the same request.
 */
public class WUIAddressBook {
    
    public static final String ACTION_ADDRESS_BOOK = "addressbook";
    public static final String SUBACTION_PRINT = "print";
    public static final String SUBACTION_ADD_SEARCH_LIST_MEMBERS = "addSearchListMembers";	
    public static final String SUBACTION_CHANGE_PASSWORD = "changepassword";
    public static final String SUBACTION_CHANGE_EXPIRATION = "changeexpiration";
    public static final String SUBACTION_ADD_CONTACT = "adduser";
    public static final String SUBACTION_ADD_CONTACT_LIST = "addlist";
    public static final String SUBACTION_PRINT_LIST_PASSWORD = "printlistpassword";
    public static final String SUBACTION_PRINT_LIST_EXPIRATION = "printlistexpiration";

    /***
     * <code>getAddContactPath</code> returns a properly formed webui path to the 'add contact' page of the address book.
     * @return A webui path
     */
    public static String getAddContactPath() {
	return WebuiUtil.getWebuiPath(ACTION_ADDRESS_BOOK, SUBACTION_ADD_CONTACT);
    }
    
    /***
     * <code>getAddContactListPath</code> returns a properly formed webui path
     * to create a new private group.
     *
     * @return A webui path
     */
    public static String getAddContactListPath()
    {
        return WebuiUtil.getWebuiPath(ACTION_ADDRESS_BOOK, SUBACTION_ADD_CONTACT_LIST);
    }

    /***
     * <code>getChangeContactListPasswordPath</code> returns a properly formed webui 
     * path to change the group's password. 
     *
     * @return A webui path
     */
    public static String getChangeContactListPasswordPath()
    {
        return WebuiUtil.getWebuiPath(ACTION_ADDRESS_BOOK, SUBACTION_CHANGE_PASSWORD);
    }

    /***
     * <code>getChangeContactListExpirationPath</code> returns a properly formed webui 
     * path to change the group's expiration date. 
     *
     * @return A webui path
     */
    public static String getChangeContactListExpirationPath()
    {
        return WebuiUtil.getWebuiPath(ACTION_ADDRESS_BOOK, SUBACTION_CHANGE_EXPIRATION);
    }

    /***
     * <code>getAddSearchListMemberPath</code> returns a properly formed webui 
     * path to add the chosen search results to a group. 
     *
     * @return A webui path
     */
    public static String getAddSearchListMemberPath(String p_listName)
    {
    	return WebuiUtil.getWebuiPath(ACTION_ADDRESS_BOOK, SUBACTION_ADD_SEARCH_LIST_MEMBERS);
    }

    /***
     * <code>getPrintAddressBookPath</code>
     * @return A webui path to the address book
     * @throws Exception for exceptions
     */
    public static String getPrintAddressBookPath() throws Exception {
	return WebuiUtil.getWebuiPath(ACTION_ADDRESS_BOOK, SUBACTION_PRINT);
    }

    /***
     * <code>dispatch</code> takes the user's request and sends it to the appropriate method within this class.  Throws an error message to the user if there is an error.  
     * @param p_rd
     * @throws Exception for exceptions
     */
    public static void dispatch(RequestData p_rd) throws Exception {
	
	//make sure user isn't UNAUTHENTICATED
	if (p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) {
	    // This check runs before the try block, so this case shows the permission page rather than
	    // the generic error page.
	    WebuiLog.logInfo("WUIAddressBook:73", "Unauthenticated user attempted to view address book");
	    WebuiServlet.printErrorPage(p_rd, "GENERIC_PERMISSION", true);
	    return;
	}
	
	// Any exception from a handler, including an unknown subaction, is logged and shown as a
	// generic error page instead of propagating.
	try {
	    
	    if (p_rd.getSubaction().equals(SUBACTION_PRINT)) {
		printAddressBook(p_rd, null);
	    } else if (p_rd.getSubaction().equals("adduserpage")) {
		printAddUser(p_rd, null);
	    } else if (p_rd.getSubaction().equals("addlistpage")) {
		printNewList(p_rd);
	    } else if (p_rd.getSubaction().equals("viewlistpage")) {
		printAddressList(p_rd);
	    } else if (p_rd.getSubaction().equals("addlistmemberpage")) {
		printAddListMembers(p_rd);
	    } else if (p_rd.getSubaction().equals("addlist")) {
		doAddList(p_rd);		
	    } else if (p_rd.getSubaction().equals("adduser")) {
		addUsers(p_rd);
	    } else if (p_rd.getSubaction().equals("findcontacts")) {
		doFindContacts(p_rd);
	    } else if (p_rd.getSubaction().equals("addlistmembers")) {
		doContactSelectListAdd(p_rd);
	    } else if (p_rd.getSubaction().equals(SUBACTION_ADD_SEARCH_LIST_MEMBERS)) {
		doSearchListAdd(p_rd);
	    } else if (p_rd.getSubaction().equals("addContactNoSearch")) {
		doAddContactNoSearch(p_rd);
	    } else if (p_rd.getSubaction().equals("delete")) {
		doDeleteContact(p_rd);
	    } else if (p_rd.getSubaction().equals(SUBACTION_PRINT_LIST_PASSWORD)) {
	        printListPassword(p_rd, null);
	    } else if (p_rd.getSubaction().equals(SUBACTION_CHANGE_PASSWORD)) {
	        doChangePassword(p_rd);
	    } else if (p_rd.getSubaction().equals(SUBACTION_PRINT_LIST_EXPIRATION)) {
	        printListExpiration(p_rd, null);
	    } else if (p_rd.getSubaction().equals(SUBACTION_CHANGE_EXPIRATION)) {
	        doChangeExpiration(p_rd);
	    } else if (p_rd.getSubaction().equals("deletelistmember")) {		
		// An empty member name or an unknown list changes nothing. The list page is still shown,
		// and it falls back to the address book when the list can't be found.
		String l_listName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", "");
		String l_member = ServletUtil.getStringParameter(p_rd.getReq(), "member", "");
                if (!l_member.equals("")) {
                    PrivateGroup l_group = PrincipalManager.findPrivateGroup(l_listName);
                    
                    //remove it from this entry
                    if (l_group != null)
                        l_group.removeMember(l_member);
                }
		printAddressList(p_rd);
	    } else throw new Exception("WUIAddressBook:67 -- incorrect subaction for addressbook");
	    
	} catch (Exception l_e) {
	    WebuiLog.logError("WUIAddressBook:69", "Error in address book, caught exception.", l_e);
	    WebuiServlet.printErrorPage(p_rd, "AN_ERROR_OCCURRED", false);
	}
    }

    /***
     * <code>doChangePassword</code> changes the password for
     * a private group.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doChangePassword(RequestData p_rd) throws Exception
    {
        String l_listName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", null);
        String l_msg = "ADDRESS_LIST_PASSWORD_NOT_CHANGED";
        boolean l_passwordSet = false;
        if (l_listName != null) {
            PrivateGroup l_group = PrincipalManager.findPrivateGroup(l_listName);
            if (l_group != null) {
                String l_newpassword = ServletUtil.getStringParameter(p_rd.getReq(), "newpassword", null);
                String l_confirmpassword = ServletUtil.getStringParameter(p_rd.getReq(), "confirmpassword", null);
                boolean l_passwordEnabled = ServletUtil.getStringParameter(p_rd.getReq(), "passwordbox", "false").equals("true");

                // The checkbox decides the mode. Checked sets the new password; unchecked clears
                // any existing one.
                if (l_passwordEnabled) {
                    // With no new password supplied, the message stays "not changed" and the form
                    // is shown again.
                    if (l_newpassword != null) {
                        // A missing confirmation never equals a non-null new password, so it
                        // reports a mismatch.
                        if (l_newpassword.equals(l_confirmpassword)) {
                            if (l_group != null) {
                                l_group.setPassword(l_newpassword);
                                l_passwordSet = true;
                                l_msg = "ADDRESS_LIST_PASSWORD_CHANGED";
                            }
                        } else {
                            l_msg = "ADDRESS_LIST_CHANGE_PASSWORD_DOESNT_MATCH_CONFIRM";
                        }
                    }
                } else {
                    if (l_group.isPasswordSet()) {
                        l_group.setPassword(null);
                        l_msg = "ADDRESS_LIST_PASSWORD_DISABLED";
                        l_passwordSet = true;
                    }
                }
            }
        }
        
        // The flag means the password state changed, either set or cleared. Only then does the
        // user go back to the list view.
        if (l_passwordSet) {
            printAddressList(p_rd, l_msg);
        }else {
            printListPassword(p_rd, l_msg);
        }
    }

    /***
     * <code>doChangeExpiration</code> changes the expiration date
     * for a private group.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doChangeExpiration(RequestData p_rd) throws Exception
    {
        String l_listName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", null);
        boolean l_expirationChanged = false;
        String l_msg = "ADDRESS_LIST_EXPIRATION_NOT_CHANGED";
        
        
        if (l_listName != null) {
            PrivateGroup l_group = PrincipalManager.findPrivateGroup(l_listName);
            
            if (l_group != null) {
                boolean l_expirationSet = ServletUtil.getStringParameter(p_rd.getReq(), "expirationbox", "false").equals("true");
                String l_units = ServletUtil.getStringParameter(p_rd.getReq(), "expiration_select", "default");
                String l_fromNow = ServletUtil.getStringParameter(p_rd.getReq(), "fromNow", "default");
                
                if (l_expirationSet) {
                    // "default" is the fallback when a parameter is absent. A missing unit or
                    // count reports an invalid expiration without touching the group.
                    if (l_units.equals("default") || l_fromNow.equals("default")) {
                        l_msg = "ADDRESS_LIST_INVALID_EXPIRATION";  
                    } else {
                        try {
                            // Units and count are multiplied into seconds, then scaled to
                            // milliseconds. For example, units 3600 and fromNow 24 give 86400
                            // seconds, so the expiration lands 86,400,000 ms after the current
                            // time.
                            long l_secondsFromNow = Long.parseLong(l_units) * Long.parseLong(l_fromNow);
                            Timestamp l_expirationDate = new Timestamp(System.currentTimeMillis() + l_secondsFromNow * 1000);
                            l_group.setExpiration(l_expirationDate);
                            l_expirationChanged = true;
                            l_msg = "ADDRESS_LIST_EXPIRATION_CHANGED";
                        }catch (NumberFormatException l_nfe) {
                             l_msg = "ADDRESS_LIST_INVALID_EXPIRATION";  
                        }
                    }
                } else {
                    // The expiration is cleared only when one exists. Unchecking the box on a list
                    // without one leaves the message as not changed.
                    if (l_group.getExpiration() != null) {
                        l_group.setExpiration(null);
                        l_msg = "ADDRESS_LIST_EXPIRATION_DISABLED";
                        l_expirationChanged = true;
                    }
                }
            }
        }
        
        // Only an actual change returns to the list view. A rejected or no-op request goes back to
        // the expiration form with its message.
        if (l_expirationChanged) {
            printAddressList(p_rd, l_msg);
        }else {
            printListExpiration(p_rd, l_msg);
        }
    }
        
    /***
     * <code>doDeleteContact</code> is called if the user deletes a contact or contact list.  The user is sent to the main address book page.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doDeleteContact(RequestData p_rd) throws Exception {
	//get the principal to remove
	Principal l_contact = PrincipalManager.findPrincipal(ServletUtil.getStringParameter(p_rd.getReq(), "alias", ""));
	if (l_contact == null)
	    printAddressBook(p_rd, "USER_NOT_FOUND");
	else {
	    //delete them from the contacts list
	    p_rd.getUser().removeContact(l_contact);
	    printAddressBook(p_rd, null);
	}
    }
    
    /***
     * <code>doSearchListAdd</code>takes the selected members from the search page and adds them to the group.  Takes them to the information about the group.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doSearchListAdd(RequestData p_rd) throws Exception {

	addGroupMembers(p_rd, getChosenSearchResults(p_rd));
    }
    
    /***
     * <code>doContactSelectListAdd</code> takes the selected contacts from the select list and adds them to the private group.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doContactSelectListAdd(RequestData p_rd) throws Exception {
	String[] l_contactChoices = WebuiUtil.getStringArrayParameter(p_rd.getReq(), "contact", null);
	// Null means no contact box was checked; the selection page is shown again with a prompt.
	if (l_contactChoices == null) {
	    printAddListMembers(p_rd, "PLEASE_SELECT_ONE_OR_MORE_USERS", null, null);
	    return;
	}
	Vector l_addUsers = new Vector(l_contactChoices.length);
	
	// Every id is resolved before any member is added, so one unknown id aborts the whole request
	// with no partial change.
	for (int i = 0; i < l_contactChoices.length; i++) {
	    UserBase l_choice = PrincipalManager.findUser(l_contactChoices[i]);
	    if (l_choice == null)
		throw new Exception("WUIAddressBook:99 - couldn't find user " + l_contactChoices[i]);
	    l_addUsers.add(l_choice);
	}

	addGroupMembers(p_rd, l_addUsers);
    }
    
    /***
     * <code>addGroupMembers</code> adds the given list of users
     * to the list. Takes the user to information about the list.
     * @param p_rd
     * @param p_addUsers
     * @throws Exception for exceptions
     */
    private static void addGroupMembers(RequestData p_rd, Vector p_addUsers) throws Exception {
	//add them to the private group
	String l_listName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", "");
	
	PrivateGroup l_group = PrincipalManager.findPrivateGroup(l_listName);

	// A missing group surfaces through dispatch as the generic error page.
	if (l_group == null) {
	    throw new Exception("WUIAddressBook:108");
	}

	//add each user object to the group
	for (int i = 0; i < p_addUsers.size(); i++) {
	    Object l_user = p_addUsers.get(i);
	    // Null entries and non-user principals are skipped rather than rejected.
	    if (l_user == null) continue;
	    if (!(l_user instanceof UserBase)) continue;
	    l_group.addMember((UserBase) l_user);
	}
	
        printAddressList(p_rd);
    }
    
    /***
     * <code>getChosenSearchResults</code> gets the the users requested via search results
     * @param p_rd
     * @return vector with the chosen search results
     * @throws Exception for exceptions
     */
    private static Vector getChosenSearchResults(RequestData p_rd) throws Exception {
	// The form sends a row count plus per-row fields includeuser<i> and userid<i>. A count of -1
	// means the count was absent and yields an empty result. For example, noofusers=3 with only
	// includeuser1=on looks up userid1 alone.
	int l_numUsers = ServletUtil.getIntParameter(p_rd.getReq(), "noofusers", -1);
	Vector l_chosen = new Vector();
	
	if (l_numUsers == -1) return l_chosen;

	//read in the checkboxes
	for (int i = 0; i < l_numUsers; i++) {
	    String l_includeUser = ServletUtil.getStringParameter(p_rd.getReq(), "includeuser" + i, null);
	    // Only a checked box ("on") selects a row.
	    if (l_includeUser == null || !l_includeUser.equals("on")) continue;

	    //the user has asked to include this user.  Get their user object and put it in a vector.	    
	    String l_userPID = ServletUtil.getStringParameter(p_rd.getReq(), "userid" + i, "");	    	    	    
	    UserBase l_addUser = PrincipalManager.findUser(l_userPID);
	    // An unknown id aborts the whole selection, so callers never receive a partial list.
	    if (l_addUser == null) throw new Exception("WUIAddressBook: User not found: " + l_userPID);
	    l_chosen.add(l_addUser);
	}
	return l_chosen;
    }
    
    /***
     * <code>addUsers</code>takes the selected users and adds them to the contact list.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void addUsers(RequestData p_rd) throws Exception {
	Vector l_addUsers = getChosenSearchResults(p_rd);

	//read in the checkboxes and get the contact list together.
	
	Principal[] l_contactList = p_rd.getUser().getContactList();
	// Contacts already present are detected with equals() against the list read once before the
	// loop.
	int l_numUsers = l_addUsers.size();

	for (int i = 0; i < l_numUsers; i++) {
	    Object l_user = l_addUsers.get(i);
	    if (l_user != null & l_user instanceof Principal)
		if (!isPrincipalInArray((Principal) l_user, l_contactList))
		    p_rd.getUser().addContact((Principal) l_user);
	}
	printAddressBook(p_rd, null);
    }


    /***
     * <code>doAddList</code> adds a new list.  Makes sure a new
     * list was actually created with a listname.  If the list 
     * name isn't valid or doesn't exist, then it has the user enter
     * a new list name.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doAddList(RequestData p_rd) throws Exception {
	String l_strError = null;
	PrivateGroup l_newGroup = null;
	String l_newGroupName = ServletUtil.getStringParameter(p_rd.getReq(), "newlistname", "");
	
	// An empty name skips creation and redisplays the form with no error text.
	if (!l_newGroupName.equals("")) {
	    try {
		l_newGroup = PrincipalManager.createPrivateGroup(p_rd.getUser(), l_newGroupName, null, null);
            } catch (BridelinException l_xe) {
        	// Only a duplicate name is reported on the form; any other failure is rethrown to
        	// dispatch.
        	if (l_xe instanceof DuplicatePrincipalException)
        	    l_strError = "THAT_LIST_NAME_ALREADY_EXISTS_CREATION_FAILED";
        	else throw l_xe;
            }
	}
	
	if (l_strError == null && l_newGroup != null)
	{
            //the attribute is used by printAddressList to find the
            //private group
            p_rd.getReq().setAttribute("listname", l_newGroup.getPrincipalID());
    	    // A listname request parameter, if present, still takes precedence over this attribute
    	    // in printAddressList.
    	    printAddressList(p_rd);
	}else {
    	    //repost and give them error text
    	    printNewList(p_rd, l_strError, null, null, ServletUtil.string2HttpSafe(l_newGroupName));
	 }
    }

    /***
     * <code>isPrincipalInArray</code> checks to see if a 
     * given principal is in a particular array of principals.
     * @param p_toCompare The principal being sent through
     * @param p_array The array of principals being checked from
     * @return The principals are the same or not
     */
    private static boolean isPrincipalInArray(Principal p_toCompare, Principal[] p_array) {
	// Compares with equals() on each element, so p_array must be non-null and free of null
	// entries.
	for (int m=0; m < p_array.length; m++) {
	    if (p_array[m].equals(p_toCompare)) {
		return true;
	    }
	}
	return false;	
    }

    /***
     * <code>printAddListMembers</code> jumps to the find members page for
     * the appropriate private group.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void printAddListMembers(RequestData p_rd) throws Exception {
	printAddListMembers(p_rd, null, null, null);
    }

    /***
     * <code>printAddListMembers</code> takes the person to the page to find
     * members to add to the appropriate group.
     * @param p_rd
     * @param p_error The error given to the appropriate page
     * @param p_errorArray
     * @param p_memberNames
     * @throws Exception for exceptions
     */
    private static void printAddListMembers(RequestData p_rd, String p_error, String[] p_errorArray, String[] p_memberNames) throws Exception {
	
	String l_listFullName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", "");
	
	PrivateGroup l_list = PrincipalManager.findPrivateGroup(l_listFullName);
	if (l_list == null) {
	    printAddressBook(p_rd, "NO_MATCHES_FOUND");
	    return;
	}
	
	//only get the contacts that aren't in the list already.
	Principal[] l_listContacts = l_list.getMembers();
	Vector l_contactVector = new Vector();

	//get the big list of all the contacts for this user
	Principal[] l_userContacts = p_rd.getUser().getContactList();
	// Only user contacts not already in the group are offered; group contacts are never listed.
	for (int i = 0; i < l_userContacts.length; i++) {
	    if (l_userContacts[i] instanceof UserBase) {
		if (!isPrincipalInArray(l_userContacts[i], l_listContacts))
		    l_contactVector.add(l_userContacts[i]);
	    }
	}
	
	//now create the array
	UserBase[] l_contacts = new UserBase[l_contactVector.size()];
	l_contactVector.copyInto(l_contacts);
	
	//final jsp settings
	p_rd.getReq().setAttribute("userContactList", l_contacts);
        p_rd.getReq().setAttribute("list", l_list);
	p_rd.getReq().setAttribute("listname", l_listFullName);

	String l_cancelBack = Parameters.getWebUIServletPath() + "?action=" + 
	    					ACTION_ADDRESS_BOOK + 
						"&subaction=" + SUBACTION_PRINT;

	p_rd.getReq().setAttribute("target", Parameters.getWebUIServletPath());
	p_rd.getReq().setAttribute("cancelTarget", l_cancelBack);
	p_rd.getReq().setAttribute("backTarget", l_cancelBack);
	p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
	// printAddUser renders the same findcontact.jsp without this flag; here it marks the search as
	// adding to a group.
	p_rd.getReq().setAttribute("listadd", "true");
	JSPManager.doJSP("findcontact.jsp", p_rd, p_error);
    }
    
    /***
     * <code>printAddressBook</code> takes the user to their address book.
     * @param p_rd
     * @param p_error
     * @throws Exception for exceptions
     */
    private static void printAddressBook(RequestData p_rd, String p_error) throws Exception {
	
	Principal[] l_allEntries = p_rd.getUser().getContactList();
	
	Vector l_userVector = new Vector(l_allEntries.length);
	Vector l_groupVector = new Vector(l_allEntries.length);

	// Contacts that are neither users nor private groups are left out of both lists.
	for (int i = 0; i < l_allEntries.length; i++) {
	    if (l_allEntries[i] instanceof UserBase) {
		l_userVector.add((UserBase) l_allEntries[i]);
	    } else if (l_allEntries[i] instanceof PrivateGroup) {
                l_groupVector.add((PrivateGroup) l_allEntries[i]);
	    }
	}

        UserBase[] l_users = new UserBase[l_userVector.size()];
        // The JSP always receives non-null arrays; an empty list stays as the zero-length array.
        if (l_users.length > 0)
            l_users = (UserBase[]) l_userVector.toArray(l_users);

        PrivateGroup[] l_groups = new PrivateGroup[l_groupVector.size()];
        if (l_groups.length > 0)
            l_groups = (PrivateGroup[]) l_groupVector.toArray(l_groups);

        p_rd.getReq().setAttribute("userName", p_rd.getUser().getDisplayName());
        p_rd.getReq().setAttribute("userList", l_users);
        p_rd.getReq().setAttribute("groupList", l_groups);
	
        p_rd.getReq().setAttribute("addNewUserLink", 
                                   WebuiUtil.getWebuiPath(p_rd, ACTION_ADDRESS_BOOK, 
                                                          "adduserpage"));
        
	p_rd.getReq().setAttribute("addNewListLink",
				   WebuiUtil.getWebuiPath(p_rd, ACTION_ADDRESS_BOOK,
							  "addlistpage"));
        p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
	
	JSPManager.doJSP("addressbook.jsp", p_rd, p_error);
    }


    /***
     * <code>printAddressList</code> takes the person to the information about
     * the given address list.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void printAddressList(RequestData p_rd) throws Exception {
	printAddressList(p_rd, null);
    }

    /***
     * <code>printAddressList</code> displays the information about
     * a particular address list.
     * @param p_rd
     * @param p_msg
     * @throws Exception for exceptions
     */
    private static void printAddressList(RequestData p_rd, String p_msg) throws Exception {
	
        // Lookup order for the list name: request parameter, then the listname attribute set by
        // doAddList, then an empty name.
        String l_attributeName = (String)p_rd.getReq().getAttribute("listname");
	String l_listFullName = ServletUtil.getStringParameter(p_rd.getReq(), "listname",
                                                               (l_attributeName == null? "":l_attributeName));

	PrivateGroup l_list = PrincipalManager.findPrivateGroup(l_listFullName);
			    
	if (l_list == null)
	    printAddressBook(p_rd, "NO_MATCHES_FOUND");
	else {
	    p_rd.getReq().setAttribute("list", l_list);
	    p_rd.getReq().setAttribute("listmembers", l_list.getMembers());

	    p_rd.getReq().setAttribute("cancelTarget", Parameters.getWebUIServletPath() + "?action=" + 
						ACTION_ADDRESS_BOOK + 
						"&subaction=" + SUBACTION_PRINT);

	    // The list name is encoded with string2HttpSafe wherever it goes into a link.
	    p_rd.getReq().setAttribute("newMemberTarget",
						Parameters.getWebUIServletPath() + "?action=" + 
						ACTION_ADDRESS_BOOK + 
						"&subaction=addlistmemberpage" +
						"&listname=" + ServletUtil.string2HttpSafe(l_listFullName));

	    p_rd.getReq().setAttribute("goBackTarget", Parameters.getWebUIServletPath() + "?action=" +
                                       ACTION_ADDRESS_BOOK +
				       "&subaction=" + SUBACTION_PRINT);
            p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
            p_rd.getReq().setAttribute("dateformat", p_rd.getDateFormat());

            p_rd.getReq().setAttribute("listpasswordtarget", 
                                        WebuiUtil.getWebuiPath("addressbook", "printlistpassword") + "&listname=" +
                                        ServletUtil.string2HttpSafe(l_listFullName));

            p_rd.getReq().setAttribute("listexpirationtarget", 
                                        WebuiUtil.getWebuiPath("addressbook", "printlistexpiration") + "&listname=" +
                                        ServletUtil.string2HttpSafe(l_listFullName));
            
            if (p_msg != null) {
                p_rd.getReq().setAttribute("msg", p_msg);
            }
            JSPManager.doJSP("addresslist.jsp", p_rd);
	}
    }

    /***
     * <code>printListPassword</code> displays password information about
     * the list for which you're setting the password protection.
     * @param p_rd
     * @param p_msg
     * @throws Exception for exceptions
     */
    private static void printListPassword(RequestData p_rd, String p_msg) throws Exception {
	
        String l_attributeName = (String)p_rd.getReq().getAttribute("listname");
	String l_listFullName = ServletUtil.getStringParameter(p_rd.getReq(), "listname",
                                                               (l_attributeName == null? "":l_attributeName));

	PrivateGroup l_list = PrincipalManager.findPrivateGroup(l_listFullName);
			    
	if (l_list == null)
	    printAddressBook(p_rd, "NO_MATCHES_FOUND");
	else {
	    p_rd.getReq().setAttribute("list", l_list);

            //what target should be returned to?
            String l_backTarget = Parameters.getWebUIServletPath() + "?action=" +
                ACTION_ADDRESS_BOOK + "&subaction=viewlistpage&listname=" +
                ServletUtil.string2HttpSafe(l_listFullName);

	    p_rd.getReq().setAttribute("cancelTarget", l_backTarget);
	    p_rd.getReq().setAttribute("goBackTarget", l_backTarget);
            p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
            
            if (p_msg != null) {
                p_rd.getReq().setAttribute("msg", p_msg);
            }

	    JSPManager.doJSP("listpassword.jsp", p_rd);
	}
    }
    
   /***
     * <code>printListExpiration</code> displays expiration information about
     * the list for which you're setting the expiration date.
     * @param p_rd
     * @param p_msg
     * @throws Exception for exceptions
     */
    private static void printListExpiration(RequestData p_rd, String p_msg) throws Exception {
	
        String l_attributeName = (String)p_rd.getReq().getAttribute("listname");
	String l_listFullName = ServletUtil.getStringParameter(p_rd.getReq(), "listname",
                                                               (l_attributeName == null? "":l_attributeName));

	PrivateGroup l_list = PrincipalManager.findPrivateGroup(l_listFullName);
			    
	if (l_list == null)
	    printAddressBook(p_rd, "NO_MATCHES_FOUND");
	else {
	    p_rd.getReq().setAttribute("list", l_list);

            //what target should be returned to?
            String l_backTarget = Parameters.getWebUIServletPath() + "?action=" +
                ACTION_ADDRESS_BOOK + "&subaction=viewlistpage&listname=" +
                ServletUtil.string2HttpSafe(l_listFullName);

	    p_rd.getReq().setAttribute("cancelTarget", l_backTarget);
	    p_rd.getReq().setAttribute("goBackTarget", l_backTarget);
            p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
            p_rd.getReq().setAttribute("dateformat", p_rd.getDateFormat());
            
            if (p_msg != null) {
                p_rd.getReq().setAttribute("msg", p_msg);
            }

	    JSPManager.doJSP("listexpiration.jsp", p_rd);
	}
    }
    
    /***
     * <code>printAddUser</code> asks for the information about the user
     * to be added.
     * @param p_rd
     * @param p_error
     * @throws BridelinException for exceptions
     */
    private static void printAddUser(RequestData p_rd, String p_error) throws BridelinException {
	String l_cancelBack = Parameters.getWebUIServletPath() + "?action=" + 
	    					ACTION_ADDRESS_BOOK +     					    
						"&subaction=" + SUBACTION_PRINT;
	p_rd.getReq().setAttribute("target", Parameters.getWebUIServletPath());
	p_rd.getReq().setAttribute("cancelTarget", l_cancelBack);
	p_rd.getReq().setAttribute("backTarget", l_cancelBack);
	p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
	JSPManager.doJSP("findcontact.jsp", p_rd, p_error);
    }

    /***
     * <code>doPrincipalSearch</code> searches for the properties and
     * returns the principals.
     * @param p_rd
     * @return Array with all the found principals
     * @throws Exception for exceptions
     */
    private static Principal[] doPrincipalSearch(RequestData p_rd) throws Exception {
	String l_contains = ServletUtil.getStringParameter(p_rd.getReq(), "contains", "");
	String l_vServer = ServletUtil.getStringParameter(p_rd.getReq(), "vserver", "");
        PropertyName[] l_prop = p_rd.getSearchProperty();
 
       
	// With no search properties, no query runs and searchOn is not set.
	if (l_prop.length == 0) {
	    return new Principal[0];
	}

	//now, vserver is the virtual server for the search. Get the list, get the principals, merge 'em

	//set the list up
        String[] l_vServers;
	// XY_ALL_LOCATIONS searches every group location and merges the results. Any other value is
	// searched as a single location.
	if (l_vServer.equals("XY_ALL_LOCATIONS")) {
	    l_vServers = PrincipalManager.getGroupLocations();
	} else {
	    l_vServers = new String[] {l_vServer};
	}		

	PrincipalArray l_principals = new PrincipalArray();
	
	for (int i = 0; i < l_vServers.length; i++) {
	    // The result cap is passed to each per-location search, so the merged total across
	    // locations can exceed it.
	    l_principals.merge(PrincipalManager.searchPrincipalURLSpace("/", 
                                                     l_prop, 
                                                     new String[] {l_contains},
                                                     Parameters.getMaxPrincipalSearchResults(),
                                                     p_rd.getContext(), 
                                                     l_vServers[i]));
	}

        // Tells the page that at least one search hit the result cap.
        if (l_principals.wasQueryStopped())
           p_rd.getReq().setAttribute("maxPrincipalsReached", "TRUE");

	// Make sure only user objects are included
	Collection l_userList = new ArrayList();
	if (l_principals != null){
	    Principal[] l_found = l_principals.getPrincipals(); 
	    for (int i=0; i<l_found.length; i++) {
		if (l_found[i] instanceof UserBase) {
		    l_userList.add(l_found[i]);
		}
	    }
	}
       
	// Make an array of the user principals
	Principal[] l_users = (Principal[]) l_userList.toArray(new Principal[0]);
     
	// Sort them based on the first criteria they searched by
	String l_sortMode = "DISPLAYNAME";
		
	// The sort key follows the first search property. userid sorts by ID and anything else by
	// display name, descending, in the user's language.
	String l_searchOn = l_prop[0].getName();
	p_rd.getReq().setAttribute("searchOn", l_searchOn);
	if (l_searchOn.equals("userid")) {
	    l_sortMode = "ID";
	}
	String l_languageCode = p_rd.getUser().getLanguageCode();
	Arrays.sort(l_users, new PrincipalComparator(l_languageCode, l_sortMode, "DESCENDING"));
     
	return l_users;
    }


    /***
     * <code>doAddContactNoSearch</code> adds a contact to their contact list
     * or adds a member to their private group.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doAddContactNoSearch(RequestData p_rd) throws Exception {
	String l_error = null;
	String l_userid = ServletUtil.getStringParameter(p_rd.getReq(), "userid", null);
        
	// With no userid, the error page replaces the address book entirely.
	if (l_userid == null) {
	    WebuiServlet.printErrorPage(p_rd, "CUSTOM_USER_MODEL_ERROR", false);
	    return;
	} else {

	    //try and find the user.
	    UserBase l_addContact = PrincipalManager.findUser(l_userid, p_rd.getUser().getLocation());

	    if (l_addContact == null) {
		l_error = "NO_USERS_FOUND";
	    } else {
		//try and add them to the contact list
		
		String l_listName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", null);
		try {
                    // Without a listname the user is added to personal contacts; with one, to that
                    // private group.
                    if (l_listName == null) {
                        p_rd.getUser().addContact(l_addContact);
                    } else {
			PrivateGroup l_group = PrincipalManager.findPrivateGroup(l_listName);
			if (l_group != null)
	    		    l_group.addMember(l_addContact);
			else
		    	    l_error = "NO_USERS_FOUND";
                    }
		} catch
                    (DuplicatePrincipalException l_toss) {}
	    }
	}
	
	// Both the contact and group paths return to the address book, not the list view.
	printAddressBook(p_rd, l_error);
    }
    
    /***
     * <code>doFindContacts</code> attempts to find the users based 
     * on the search enabled.  Sends the user somewhere else if it is not
     * being searched for.  Searches all users if the attributes match up with
     * the string being searched for.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void doFindContacts(RequestData p_rd) throws Exception {

	// Disabled user search surfaces as the generic error page through dispatch.
	if (!PrincipalManager.isSearchForUsersEnabled())
	    throw new Exception("WUIAddressBook:359");

	//get the principals from the search
	Principal[] l_users = doPrincipalSearch(p_rd);

	//do the rest of the searching on the subset
	p_rd.getReq().setAttribute("foundPrincipals", l_users);
	
	String l_listName = ServletUtil.getStringParameter(p_rd.getReq(), "listname", null);
        p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
        
	// If there are no users, go back to the add contact page
	// and report no users found
	if (l_users.length==0) {
	    // Keeps the group context on the search form, so a retry still adds to that list.
	    if (l_listName != null) {
		p_rd.getReq().setAttribute("listadd", "true");
		p_rd.getReq().setAttribute("listname", l_listName);
	    }
	    printAddUser(p_rd, "NO_USERS_FOUND");
	    
	} else {
	    //give the listname so we know whether to go to the right "cancel" target
	    p_rd.getReq().setAttribute("listname", l_listName);
	    p_rd.getReq().setAttribute("userContactList", p_rd.getUser().getContactList());
	    p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_ADDRESS_BOOK, SUBACTION_PRINT));
	    p_rd.getReq().setAttribute("backTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_ADDRESS_BOOK, "adduserpage"));
	    JSPManager.doJSP("foundcontacts.jsp", p_rd, null);	
	}
    }

    /***
     * <code>printNewList</code> changes the target to print out
     * the new list name.
     * @param p_rd
     * @throws Exception for exceptions
     */
    private static void printNewList(RequestData p_rd) throws Exception {
	printNewList(p_rd, null, null, null, null);
    }
    
    /*** 
     * <code>printNewList</code> displays any errors that happen with
     * the new list entry. Displays the new list that the user wants to name.
     * @param p_rd
     * @param p_error
     * @param p_errorArray
     * @param p_memberNames
     * @param p_newListName
     * @throws Exception for exceptions
     */
    private static void printNewList(RequestData p_rd, String p_error, String[] p_errorArray, String[] p_memberNames, String p_newListName) throws Exception {
	
	p_rd.getReq().setAttribute("cancelTarget", 
				   WebuiUtil.getWebuiPath(p_rd, ACTION_ADDRESS_BOOK, SUBACTION_PRINT));
	// The optional arrays and the echoed name are set only when supplied, so otherwise the page
	// sees them as absent.
	if (p_errorArray != null)
	    p_rd.getReq().setAttribute("errorArray", p_errorArray);
	if (p_memberNames != null)
	    p_rd.getReq().setAttribute("namesArray", p_memberNames);
	if (p_newListName != null)
	    p_rd.getReq().setAttribute("newListName", p_newListName);
        p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
	JSPManager.doJSP("newlist.jsp", p_rd, p_error);
    }


    private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WUIAddressBook.java,v 42.20 2005/01/04 00:15:19 devuser Exp $");

}
