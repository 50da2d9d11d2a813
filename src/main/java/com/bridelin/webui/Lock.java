package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.text.DateFormat;

/**
 * Various helper methods for all things lock related.
 *
 *
 */
public class Lock {

	/** Constant for creating paths in the web ui: the action string for a Lock. */
	public static final String ACTION_LOCK = "lock";
	/** Constant for creating paths in the web ui: the subaction for creating a lock. */
	public static final String SUBACTION_CREATE = "create";
	/** Constant for creating paths in the web ui: the subaction for creating a lock without showing the user any options. */
	public static final String SUBACTION_CREATE_FAST = "createfast";
	/** Constant for creating paths in the web ui: the subaction for printing the locks for a file. */
	public static final String SUBACTION_PRINT_LOCKS = "print";
	/** Constant for creating paths in the web ui: the subaction for removing a lock. */
	public static final String SUBACTION_REMOVE = "remove";
	/** Constant for creating paths in the web ui: the subaction for removing a lock without showing the user any options. */
	public static final String SUBACTION_REMOVE_FAST = "removefast";

	/** Name of lock ID parameter. */
	public static final String LOCK_ID = "lockid";
	/** Constant used when creating a remove lock url. */
	public static final String PARAM_LOCK_ID = "&"+LOCK_ID+"=";

	/** Get the print lock URL, which displays a set of actions related to being able to handle
	 * a lock for an entry to the user, including creating a new lock, or removing an existing
	 * lock.
	 *
	 * @param p_goBackTo directory to which we shall go back to when selected Cancel
	 */
	public static String getPrintLocksURL(String p_entryName, String p_goBackTo) throws Exception
	{ return WebuiUtil.getWebuiPath(p_entryName, ACTION_LOCK, SUBACTION_PRINT_LOCKS, p_goBackTo); }

	/**
	 * Get the create lock fast path, which creates a lock on the entry represented by
	 * p_entryName without showing the user any options, and then goes back to the view
	 * display.
	 */
	public static String getCreateLockFastPath(String p_entryName, String p_goBackTo) throws Exception
	{ return WebuiUtil.getWebuiPath(p_entryName, ACTION_LOCK, SUBACTION_CREATE_FAST, p_goBackTo); }

	/**
	 * The path to create a lock of infinite depth on a directory.
	 */
	public static String getCreateDepthInfinityLockPath(RequestData p_rd, FileSystemDirectory p_entry) throws Exception
	{ return (WebuiUtil.getWebuiPath(p_entry.getName(), ACTION_LOCK, SUBACTION_CREATE, p_rd.getGoBackTo()) + "&depth=infinity"); }

	/**
	 * The path to remove a lock when the lock ID is unique.
	 */
	public static String getRemoveLockFastPath(String p_entryName, String p_goBackTo) throws Exception
	{ return WebuiUtil.getWebuiPath(p_entryName, ACTION_LOCK, SUBACTION_REMOVE_FAST, p_goBackTo); }

	/**
	 * The path to remove a lock with the given string entry name and lock as parameters.
	 */
	public static String getRemoveLockPath(String p_entryName, String p_goBackTo, LockEntry p_lock) throws Exception
	{ return (WebuiUtil.getWebuiPath(p_entryName, ACTION_LOCK, SUBACTION_REMOVE, p_goBackTo) + PARAM_LOCK_ID + p_lock.getID()); }

	/**
	 * Get the HTML to display the lock icon.  This has the links to either create
	 * or remove the lock, if applicable.
	 */
	public static String getLockIconDisplayHtml(RequestData p_rd, FileSystemEntry p_entry, boolean isSearch) throws Exception
	{ return getLockIconDisplayHtml(p_rd, p_entry, isSearch, false /* p_inLockDir*/); }
	
	/**
	 * Get the HTML to display the lock icon, with the chance to use the lock directory
	 * as the return location.  If p_inLockDir is true, the goBackTo is sent as the
	 * entry itself.
	 */
	public static String getLockIconDisplayHtml(RequestData p_rd, FileSystemEntry p_entry, boolean isSearch, boolean p_inLockDir) throws Exception
	{
		// Reads the bundle once; every branch below needs it for the title and alt text.
		MessageBundle l_msgBun = p_rd.getMessageBundle();
		String l_lockString = WebuiServlet.getLockString(p_entry);
		String l_imageOutPrefix = Parameters.getServletOutPrefix() + "/static/images/";

		String l_search = "";
		if( isSearch )
			//the create fast and remove pages know about search and will do the right thing
			//based on this parameter.
			l_search = "&search=yes";

		//by default, create and remove return to the directory where they live.  When
		//in the lock directory, they return to the entry itself.
		String l_returnTarget = "";
		// An empty target lets createFast/removeFast fall back to the parent directory of the
		// entry.
		if( p_inLockDir )
			l_returnTarget = p_entry.getName();

		// The single-letter codes come from WebuiServlet.getLockString. "E" and "R" both offer a
		// create link, "D" offers a remove link, and "L" shows a plain red icon with no link. Any
		// other value yields blank padding so table columns stay aligned.
		if (l_lockString.equals("E"))
		{
			return 	"<A HREF='"+getCreateLockFastPath(p_entry.getName(), l_returnTarget) + l_search + "'>" +
					" <IMG SRC='" +l_imageOutPrefix+ "lock.gif' BORDER=0 HEIGHT=20 WIDTH=20 " +
					" title='" + l_msgBun.getString("NOT_LOCKED") + "' " +
					" alt='" + l_msgBun.getString("NOT_LOCKED") + "'></A>";
		}
		else if (l_lockString.equals("D"))
		{
			return 	"<A HREF='"+getRemoveLockFastPath(p_entry.getName(), l_returnTarget)+ l_search + "'>" +
					" <IMG SRC='" +l_imageOutPrefix+"lock_green.gif' BORDER=0 HEIGHT=20 WIDTH=20 " +
					" title='" + l_msgBun.getString("LOCKED_BY_YOU") + "' " +
					" alt='" + l_msgBun.getString("LOCKED_BY_YOU") + "'></A>";
		}
		else if (l_lockString.equals("L"))
		{
			return 	"<IMG SRC='" +l_imageOutPrefix+ "lock_red.gif' BORDER=0 HEIGHT=20 WIDTH=20 " +
					" title='" + l_msgBun.getString("LOCKED_BY_ANOTHER_USER") + "' " +
					" alt='" + l_msgBun.getString("LOCKED_BY_ANOTHER_USER") + "'>";
		}
		else if (l_lockString.equals("R"))
		{
			return 	"<A HREF='"+getCreateLockFastPath(p_entry.getName(), l_returnTarget)+ l_search + "'>" +
					"<IMG SRC='" +l_imageOutPrefix+ "lock.gif' BORDER=0 HEIGHT=20 WIDTH=20 " +
					" title='" + l_msgBun.getString("NOT_LOCKED") + "' " +
					" alt='" + l_msgBun.getString("NOT_LOCKED") + "'></A>";
		}
		return "&nbsp;&nbsp;&nbsp;";
	}

	/**
	 * Dispatch a lock action to the appropriate method according to the lock
	 * subaction given in the request data.  This will also check for read
	 * permissions on the entry before any action.
	 *
	 */
	protected static void dispatchLock(RequestData p_rd) throws Exception
	{
		// The read check runs before the entry is loaded, so an unreadable entry fails with
		// EntryReadException rather than a null entry.
		if (!p_rd.canUserRead(p_rd.getEntryName()))
		{ throw new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext()); }

		FileSystemEntry l_entry =
			FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), true, p_rd.getContext());

		// A null from getEntry means the name did not resolve.
		if (l_entry == null) throw new Exception("WebuiServlet:618 -- invalid entry passed");

		if (p_rd.getSubaction().equals(SUBACTION_PRINT_LOCKS))
			printLocks(p_rd, l_entry, null);
		else if (p_rd.getSubaction().equals(SUBACTION_CREATE_FAST))
			createFast(p_rd, l_entry);
		else if (p_rd.getSubaction().equals(SUBACTION_REMOVE_FAST))
			removeFast(p_rd, l_entry);
		else if (p_rd.getSubaction().equals(SUBACTION_CREATE))
		{
			// createLock commits the context, so the list shown by printLocks includes the new
			// lock.
			createLock(p_rd, l_entry, false);

        	// go to print locks screen
			printLocks(p_rd, l_entry, null);
		}
		else if (p_rd.getSubaction().equals(SUBACTION_REMOVE))
		{
			// If removal is denied, removeLock has already rendered lock.jsp with an error.
			if (removeLock(p_rd, l_entry))
		        // go to print locks screen
				printLocks(p_rd, l_entry, null);
		}
		else
			throw new Exception("WebuiServlet:644 -- illegal subaction for lock (" + p_rd.getSubaction() + ")");
	}

	/**
	 * The fast variant always requests an infinite-depth lock (depth 2), then shows the view of
	 * the target instead of the lock page.
	 */
	private static void createFast(RequestData p_rd, FileSystemEntry p_entry) throws Exception
	{
		String l_returnTarget = ServletUtil.getStringParameter(p_rd.getReq(), "goBackTo", "" );
		// With no goBackTo parameter, the user returns to the parent directory of the entry.
		if (l_returnTarget.equals("")) l_returnTarget = FileSystemUtil.getParentFullName(p_entry.getName());

		Lock.createLock(p_rd, p_entry, true);
		WebuiServlet.printView(p_rd, l_returnTarget);
	}

	private static void removeFast(RequestData p_rd, FileSystemEntry p_entry) throws Exception
	{
		//now get return directory
		String l_returnTarget = ServletUtil.getStringParameter(p_rd.getReq(),"goBackTo","" );
		if (l_returnTarget.equals("")) l_returnTarget = FileSystemUtil.getParentFullName(p_entry.getName());

		if (removeLock(p_rd, p_entry))
			WebuiServlet.printView(p_rd, l_returnTarget);
	}

	/**
	 * Display the locks for a file and provide options for viewing, creating,
	 * and deleting a lock.  The UI also hides information and disables certain
	 * features depending on the permission the current user has with the entry.
	 *
	 */
	private static void printLocks(RequestData p_rd, FileSystemEntry p_entry, String p_error) throws Exception
	{
		DateFormat l_dateFormat = p_rd.getDateFormat();

		//set flags
		p_rd.getReq().setAttribute("filePath", p_entry.getName());
		p_rd.getReq().setAttribute("fullPath", WebuiUtil.getFullFilePath(p_entry.getName()));

		boolean l_bALockOwner = false;
		boolean l_bThisLockOwner = false;
		// Shared-lock creation starts out allowed only on an unlocked entry; the loop below may
		// widen this.
		boolean l_bShareOK = p_entry.hasExistingLocks()? false : true; // Only allow createshared lock if no existing locks
		boolean l_bWrite = p_rd.getContext().isEntryWriteable(p_entry);
		boolean l_bPerm = p_rd.getContext().isEntryPermissionable(p_entry);
		boolean l_bOwner = p_rd.getContext().isEntryOwner(p_entry);
		boolean l_bDir = p_entry instanceof FileSystemDirectory;

		//show lock string
		try
		{
			p_rd.getReq().setAttribute("flagReadable", "true");
			LockEntry [] l_locks = p_entry.getLocks();

			if (l_locks.length != 0) {

			   	// Each row holds: owner display name, lock type text, expiry, lock ID, and remove
			   	// path. The ID is nulled and the path left null when removal is not permitted.
			   	String [][] l_rgString = new String[ l_locks.length ][5];
			   	for (int ii = 0; ii < l_locks.length; ii++)
			   	{
					LockEntry l_lock = l_locks[ii];

					// check whether the user owns this lock
					l_bThisLockOwner = false;
					// Sets both flags: the per-lock flag is reset on each iteration, while the
					// "any lock" flag persists so it can gate shared-lock creation after the loop.
					if (l_lock.getLockOwnerPrincipalID().equals(p_rd.getUser().getPrincipalID()))
					{
						l_bALockOwner = true;
						l_bThisLockOwner = true;
					}

					// The owner name is shown only to users who can write, set permissions, own
					// the entry, or hold this lock.
					if(l_bPerm || l_bWrite || l_bThisLockOwner || l_bOwner)
					{
						l_rgString[ii][0] =
							WebuiUtil.getPrincipalDisplayName(p_rd, l_lock.getLockOwnerPrincipalID());
					}
					else
					{
						//hide the lock owner
						l_rgString[ii][0] = "";
					}

					// Type 1 is shown as exclusive; every other value is shown as shared.
					if (l_lock.getType() == 1)
						l_rgString[ii][1] = p_rd.getMessageBundle().getString("EXCLUSIVE_LOCK");
					else
						l_rgString[ii][1] = p_rd.getMessageBundle().getString("SHARED_LOCK");

					l_rgString[ii][2] = l_dateFormat.format(l_lock.getExpirationDate());
					l_rgString[ii][3] = l_lock.getID();
					// Removal requires both write or permission rights and ownership of either the
					// lock or the entry.
					if ((l_bWrite || l_bPerm) && (l_bThisLockOwner || l_bOwner))
					{
						l_rgString[ii][4] = Lock.getRemoveLockPath( p_entry.getName(), p_rd.getGoBackTo(), l_lock);
					}
					else
					{
						//no removal allowed: hide the lock id
						l_rgString[ii][3] = null;
					}
			   	}
	   			p_rd.getReq().setAttribute("lockTable", l_rgString);

				// Allow createshared lock if the lock is not exclusive and no lock belongs to the user
				if (p_entry.getTypeOfLock() != 1  &&  !l_bALockOwner)
				   {
				   // A shared lock may be added when the existing locks are not exclusive and none
				   // belongs to the current user.
				   l_bShareOK = true;
			   	}
	  		}
		}
		catch (EntryReadException l_readException)
		{ }
		catch (EntryPermissionDeniedException l_permissionException)
		{ }

		// Creating a lock is offered only when the entry has no locks at all; recursive locking is
		// offered only for directories.
		if ((l_bWrite || l_bPerm) && !p_entry.hasExistingLocks())
		{
			p_rd.getReq().setAttribute("flagCEL", "true");

			if (l_bDir) p_rd.getReq().setAttribute("flagCREL", "true");
		}
		p_rd.getReq().setAttribute("createLockTarget",
			WebuiUtil.getWebuiPath(p_entry.getName(), ACTION_LOCK, SUBACTION_CREATE, p_rd.getGoBackTo()));

		JSPManager.doJSP("lock.jsp", p_rd, p_error);
	}

	/**
	 * Create a lock on the given entry.  The default is to do an exclusive lock
	 * with a depth of 0.  If the user has choosen to use a non-default value, however,
	 * then the parameters are there.
	 *
	 */
	private static void createLock(RequestData p_rd, FileSystemEntry p_entry, boolean p_assumeRecurse) throws Exception
	{
		// Defaults are an exclusive lock (scope 1) at depth 0. Only "shared" changes the scope to
		// 2, and only "infinity" changes the depth to 2; any other value keeps the default.
		String l_scope = ServletUtil.getStringParameter(p_rd.getReq(), "scope", "exclusive");
		int l_intDepth = 0;
		if( p_assumeRecurse )
			l_intDepth = 2;
		else
		{
			String l_depth = ServletUtil.getStringParameter(p_rd.getReq(), "depth", "0");
			if (l_depth.equalsIgnoreCase("INFINITY")) {
			  l_intDepth = 2;
			}
		}

		int l_intScope = 1;
		if (l_scope.equalsIgnoreCase("SHARED")) {
			l_intScope = 2;
		}

		// Committed right away so a later read of the locks in the same request sees the new lock.
		p_entry.lock(l_intScope, l_intDepth);

		//commit context so that data is ready to read for getting lock
		p_rd.getContext().commitContext();

	}

	/**
	 * Remove a lock on an entry.  This does nothing if no lock exists for the
	 * entry.  Returns false when the lock page with the error was printed.
	 *
	 */
	private static boolean removeLock(RequestData p_rd, FileSystemEntry p_entry) throws Exception
	{
		// "UNIQUE" is the default when no lockid parameter is sent. It resolves to a lock only
		// when exactly one lock exists; otherwise getLock is asked for the literal ID "UNIQUE".
		String l_lockID = ServletUtil.getStringParameter(p_rd.getReq(), LOCK_ID, "UNIQUE");
		try
		{
			//no lock id given: use the only lock, if there is exactly one
			if( l_lockID.equals("UNIQUE") )
			{
				LockEntry[] l_locks = p_entry.getLocks();
				if( l_locks.length == 1 )
					l_lockID = l_locks[0].getID();
			}

			LockEntry l_lock = p_entry.getLock(l_lockID);
		    // An unknown ID is ignored silently.
		    if (l_lock == null) return true;
			p_entry.deleteLock(l_lock);
		} catch (EntryPermissionDeniedException l_epde) {
			// A permission failure is shown on the lock page instead of propagating, and the
			// caller renders no page of its own.
			printLocks(p_rd, p_entry, "LOCK_REMOVE_ERROR");
			return false;
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////
	//DATA MEMBERS
	////////////////////////////////////////////////////////////////////////////
	private final static String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Lock.java,v 42.4 2004/09/29 18:03:28 builduser Exp $");
}
