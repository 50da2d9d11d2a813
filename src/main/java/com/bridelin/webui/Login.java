package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.CustomLog;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.InvalidIDException;
import com.bridelin.security.api.PasswordException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.userTemplates.NewUserTemplate;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides login and logout services
 */
public class Login
{	
	public static final String ACTION_LOGIN = "login";
	public static final String SUBACTION_LOGOUT = "logout";
	public static final String SUBACTION_LOGIN = "login";
	public static final String SUBACTION_STANDALONE_LOGIN = "standalone";
	public static final String SUBACTION_CREATE_USER = "createuser";
	
	public static final String LOGIN_STATUS = "loginStatus";
	public static final String LOGIN_SUCCESS = "successful";


	public static String getCreateUserPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(ACTION_LOGIN, SUBACTION_CREATE_USER);
	}

	public static String getLoginPath() throws Exception {
		return WebuiUtil.getWebuiPath("", ACTION_LOGIN, SUBACTION_LOGIN, "");
	}
	
	public static String getLoginPathToView(String p_viewFileName) throws Exception {
		return WebuiUtil.getWebuiPath(p_viewFileName, ACTION_LOGIN, SUBACTION_STANDALONE_LOGIN, "");
	}

	public static String getLogoutPath() throws Exception {
		return WebuiUtil.getWebuiPath("", ACTION_LOGIN, SUBACTION_LOGOUT, "");
	}
	
	/**
	 * All Actions that need to be navigated to the Login class have to be added here.
	 */
	protected static void dispatch(RequestData p_rd) throws Exception
	{
		// Subactions are matched exactly and case-sensitively; "newuser" and "registeruser" have
		// no constants, so links built elsewhere must spell them the same way.
		if(p_rd.getSubaction().equals(SUBACTION_LOGIN)) {
			doLogin(p_rd, false);
		}
		else if (p_rd.getSubaction().equals(SUBACTION_STANDALONE_LOGIN) ) {
			doLogin(p_rd, true);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_LOGOUT)) {
			doLogout(p_rd);
		}
		else if(p_rd.getSubaction().equals("newuser")) {
			printNewUser(p_rd, null);
		}
		else if(p_rd.getSubaction().equals(SUBACTION_CREATE_USER)) {
			createUser(p_rd);
		}
		else if(p_rd.getSubaction().equals("registeruser")) {
			registerUser(p_rd);
		}
		else {
			// Any subaction not listed here ends the request with an exception instead of falling
			// back to a default page.
			throw new Exception("Login:67 -- invalid subaction for Login: " +p_rd.getSubaction());
		}
	}

	/**
	* Does the user login. If the request user is still unauthenticated the
	* login failed and the login view is shown again; otherwise the user is sent
	* on to the requested next action.
	*
	* @param p_rd request data
	*/
	private static void doLogin(RequestData p_rd, boolean p_standalone) throws Exception {
		// login failed
		if (p_rd.getUser().equals(PrincipalManager.getUnauthenticatedPrincipal())) {
			// The user is compared with the unauthenticated principal because authentication has
			// already run by this point; an unauthenticated user here means the credentials were
			// rejected.
			if (p_standalone) WebuiServlet.printViewFromEmail(p_rd, "LOGIN_FAILED");
			else WebuiServlet.printFilesFrameset(p_rd, true);
		}
		else {
			// A missing nextAction counts as "frameset", so only an explicit "viewFromEmail" skips
			// the redirect to the frameset.
			String l_nextAction = ServletUtil.getStringParameter(p_rd.getReq(), "nextAction", "frameset");
			if (l_nextAction.equals("viewFromEmail")) {
				WebuiServlet.printViewFromEmail(p_rd, null);
			}
			else {
				// The redirect needs a home directory, so a logged-in user without one is treated
				// as an error, not sent to a broken page.
				if (p_rd.getUserHomeDirectory() == null)
				{
					throw new Exception("Login:113" + " " + " User home should not be " +
						"null; user = " + p_rd.getUser().getDisplayName());
				}
				// A redirect, not a page printed in place, so a browser refresh does not post the
				// login form again.
				p_rd.getRes().sendRedirect(WebuiServlet.getFullFramesetPath(p_rd.getEntryName()));

			}
		}
	}

	/**
	* Prints a special <i>we lost the session</i> message.
	*/
	protected static void printLostSession(RequestData p_rd)
	{
		p_rd.getReq().setAttribute("formTarget", Parameters.getWebUIServletPath());
		// The new-user link is built by hand from the servlet path and must match the "newuser"
		// subaction in dispatch.
		p_rd.getReq().setAttribute("newUserTarget",Parameters.getWebUIServletPath()+"?action="+ACTION_LOGIN+"&subaction="+"newuser");
		JSPManager.doJSP("lostsession.jsp", p_rd, null);
	}

	/**
	 * This method returns the name of the unregistered user home directory.
	 */
	public static String getUnregisteredUserHomeDirectoryName(UserBase p_user) throws Exception
	{
		// The home directory name is the user ID under the root, e.g. ID "jdoe" gives "/jdoe";
		// registerUser looks the directory up by this same name.
		return "/" + p_user.getID();
	}

	/**
	* deletes all old sessions for the user and then creates a new session,
	* both on the client and the server.  This does not verify that the new
	* session is ok.
	*/
	public static void reLogin(UserBase p_user, HttpServletRequest p_req, HttpServletResponse p_res) throws Exception {
		// delete any current sessions
		String l_sessionID = SessionManager.findValidSession(p_user);
		// Only one valid session is found and deleted; the client cookie is cleared below
		// whether or not a server session existed.
		if (l_sessionID != null) SessionManager.deleteSession(l_sessionID, p_req);
		SessionManager.removeSessionFromResponse(p_req, p_res);
		// The new session is created only after the old one is gone, so at most one session from
		// this call stays valid.
		String l_newSessionID = SessionManager.createSession(p_user, p_req);
		SessionManager.addSessionToResponse(p_req, p_res, l_newSessionID);
	}

	/**
	* Prints the new user creation page.  This page collects a new
	* username, a password, and a password verification.
	*/
	private static void printNewUser(RequestData p_rd, String p_error) throws BridelinException {
		// The page is cached for 86400 seconds (one day), so it must not contain anything specific
		// to a user or request.
		p_rd.getRes().setHeader("Cache-control", "public; max-age=86400");
		JSPManager.doJSP("newuser.jsp", p_rd, p_error);
	}

	/**
	* Prints the new user welcome page with the given full name and email address.
	*/
	private static void printNewUserWelcome(RequestData p_rd, String p_fullName, String p_email) {
		p_rd.getReq().setAttribute("fullName", p_fullName);
		p_rd.getReq().setAttribute("email", p_email);
		JSPManager.doJSP("newuserwelcome.jsp", p_rd);
	}

	/**
	* Given a user, deletes all valid sessions for the user and then removes the sessionID from the response
	*/
	public static void doLogout(UserBase p_user, HttpServletRequest p_req, HttpServletResponse p_res) throws Exception
	{
		String l_sessionID = SessionManager.findValidSession(p_user);
		if (l_sessionID != null)
		{
			SessionManager.deleteSession(l_sessionID, p_req);
		}
		SessionManager.removeSessionFromResponse(p_req, p_res);
	}

	private static void doLogout(RequestData p_rd) throws Exception
	{

		String l_user = null;
		try {
			l_user = p_rd.getUser().getPrincipalID();
			// Logging out the unauthenticated principal is skipped, since it has no session of its
			// own to delete.
			if (!l_user.equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
			{
				doLogout(p_rd.getUser(), p_rd.getReq(), p_rd.getRes());
			}
		}
		catch (WFSSecurityException l_pie)
		{
			// A security failure is only logged, so logout always goes on to reset the request to
			// the anonymous user below.
			WebuiLog.logInfo("Login:114", "Could not log out user (" + l_user +"); user may already be logged out", l_pie);

		}

		// The entry and user are reset before the frameset is printed, so the page is drawn for
		// the anonymous user and not the one who just logged out.
		p_rd.setEntryName(Parameters.getHomeDirForUnauthUsers());
		p_rd.setUser(PrincipalManager.getUnauthenticatedPrincipal());
		WebuiServlet.printFilesFrameset(p_rd, false, WebuiServlet.chooseRightFrameTarget(p_rd, false));
	}

	/**
	* This method checks the form data.  If anything is wrong, the new user
	* page is shown again with an error.  If everything is right, it creates
	* the user and its home directory, and then either sends a verification
	* email or registers the user right away.
	*/
	private static void createUser(RequestData p_rd) throws Exception
	{
		String l_newUsername = ServletUtil.getStringParameter(p_rd.getReq(), "newusername", "");
		String l_password = ServletUtil.getStringParameter(p_rd.getReq(), "password", "");
		String l_fullName = ServletUtil.getStringParameter(p_rd.getReq(), "full_name", "");
		// The email is lowercased and trimmed before the uniqueness check, so addresses that
		// differ only in case or spacing count as the same.
		String l_email = ServletUtil.getStringParameter(p_rd.getReq(), "email", "").toLowerCase();
		l_email = l_email.trim();

		UserBase l_user = null;

		// Both the principal manager and the web UI setting must allow creation; otherwise the
		// request fails with no form shown.
		boolean l_canCreateUser = PrincipalManager.isCreateEnabled() && Parameters.getWebUICreateUserEnabled();

		if(!l_canCreateUser) {
			throw new Exception("Login:134 - user creation is not allowed");
		}

		try {

			if(!l_password.equals(ServletUtil.getStringParameter(p_rd.getReq(), "password2", ""))) {
				printNewUser(p_rd, "PASSWORDS_DONT_EQUAL");
				return;
			}

			// A missing date format defaults to 19, the top of the allowed range 0..19; values
			// outside that range are rejected.
			int l_dateFormat = ServletUtil.getIntParameter(p_rd.getReq(), "dateformat", 19);
			if (l_dateFormat < 0 || l_dateFormat > 19) {
				throw new Exception("Login:148 - Invalid date format");
			}


			if(l_newUsername.equals("")) {
				printNewUser(p_rd, "INVALID_USERNAME");
				return;
			}


			// The home directory path is "/" plus the username, e.g. "alice" gives "/alice".
			StringBuffer l_topLevelDirectory = new StringBuffer("/").append(l_newUsername);
			VirtualServer l_topLevelDirectoryVirtualServer = p_rd.getVServer();


			try {
				l_email = WebuiUtil.asciifyEmailAddress(l_email);
			}
			catch(Exception l_e) {
				printNewUser(p_rd, "INVALID_EMAIL_ADDRESS");
				return;
			}
			// Email uniqueness is checked only when email verification is on; otherwise duplicate
			// addresses are accepted.
			if (Parameters.getEmailVerificationEnabled() && (!PrincipalManager.validateEmailUnique(l_email, p_rd.getVServer().getName())))
			{
				printNewUser(p_rd, "EMAIL_ADDRESS_ALREADY_USED");
				return;
			}


			// The password is encoded as UTF8 before encryption, so non-ASCII passwords give the
			// same bytes on every platform.
			byte[] l_encryptedPassword =
				Parameters.getEncryptionRoutine().encrypt(l_password.getBytes("UTF8"));

			l_user = PrincipalManager.createUnregisteredUser(
				l_newUsername,
				p_rd.getVServer().getName(),
				l_encryptedPassword,
				l_fullName,
				l_topLevelDirectory.toString(),
				l_topLevelDirectoryVirtualServer,
				new Integer(l_dateFormat),
                ServletUtil.getStringParameter(p_rd.getReq(), "basetimezone", "GMT"),
                ServletUtil.getStringParameter(p_rd.getReq(), "baselanguage", "en"),
                l_email, null);

			// The home directory is created while the request still runs as the previous user;
			// createUserHomeDirectory makes its own context when that user is not the new one.
			createUserHomeDirectory(p_rd, l_user);
			p_rd.setUser(l_user);
			p_rd.setMessageBundleAndDateFormat();

		} catch (Exception l_cue) {
			// map the expected exceptions to error messages
			if (l_cue instanceof DuplicatePrincipalException) {
					printNewUser(p_rd, "USER_EXISTS");
			}
    		else if (l_cue instanceof InvalidIDException) {
        		printNewUser(p_rd, "INVALID_USERNAME");
			}
			// password failure
    		else if (l_cue instanceof PasswordException) {
				//let them choose another password
        		printNewUser(p_rd, "PASSWORD_LESS_THAN_6");
			}
			// duplicate entry
			else if (l_cue instanceof DuplicateEntryException) {
					printNewUser(p_rd, "USERNAME_EXISTS_AS_DIRECTORY");
			}
			else {
				printNewUser(p_rd, "USER_CREATION_ERROR");
				//if we get here, this exception is not one of the expected exceptions, so log it
				if (XSSLog.m_bInfo == true)
				{
		        	XSSLog.logException(24, "Login:195", l_cue);
				}
			}
        // Every failure ends here after showing the form or logging, so the verification and
        // registration steps below run only when creation succeeded.
        return;
		}

		//if we get here, the user was created successfully
		if (Parameters.getEmailVerificationEnabled())
		{
			//send them the email registration
			try {
				EmailVerify.sendEmailVerification(p_rd.getContext(),l_email, l_newUsername, l_fullName, l_user.getRegisterUserToken(), p_rd.getMessageBundle());
				WebuiLog.logInfo("Login:221", "New unregistered user created: email=" + l_email +", username=" + l_newUsername);
				printNewUserWelcome(p_rd, l_fullName, l_email);

			} catch(Exception l_e) {
				// If sending the email fails, the unregistered user still exists; only an error
				// page is shown.
				WebuiServlet.printErrorPage(p_rd,"EMAIL_SEND_FAILURE", false);
				WebuiLog.logError("Login:219", "Failure to send email verification.", l_e);
			}
		}
		else
		{
			//in this case we need to register the user now
			if (l_user != null)
			{
				// Without email verification, the user's own token is used so registration happens
				// at once.
				registerUser(p_rd, l_user.getPrincipalID(), l_user.getRegisterUserToken());
				if (CustomLog.isInfoLogging()) WebuiLog.logInfo("Login:205", "New User created and registered: username=" + l_newUsername);
			}
		}
	}


	/**
	 * Registers the user named in the request with the token from the request.
	 * @see EmailVerify
	 */
	private static void registerUser(RequestData p_rd)throws Exception
	{
		String l_username = ServletUtil.getStringParameter(p_rd.getReq(), "XY_username", "");
		String l_token = ServletUtil.getStringParameter(p_rd.getReq(), "token", "");

		UserBase l_newUser = PrincipalManager.findUser(l_username, p_rd.getVServer().getName());
		// An unknown username gives an error page, not an exception.
		if (l_newUser == null)
		{
			WebuiServlet.printErrorPage(p_rd, "USER_DOES_NOT_EXIST", false);
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("Login:243", "Attempt to register a user that could not be found: username=" + l_username);
			}
		}
		else
		{
			registerUser(p_rd, l_newUser.getPrincipalID(), l_token);
		}
	}

	/**
	 * Registers the user with the given token.  On success a session is created,
	 * the home directory is created if it does not exist yet, and its owner
	 * entry, trash can and quota protection are set.
 	 */
	private static void registerUser(RequestData p_rd, String p_principalID, String p_token) throws Exception
	{
		UserBase l_user = PrincipalManager.findUser(p_principalID);

		String l_tlDirectory = getUnregisteredUserHomeDirectoryName(l_user);
		boolean l_registered = false;
		try {
			// A false result, e.g. from a wrong token, gives an error page: nothing is committed
			// and no frameset is printed.
			l_registered = PrincipalManager.registerUser(p_principalID, p_token);
		}
		catch(BridelinException l_xe)
		{
			WebuiLog.logError("Login:258", "Exception registering user: " + l_xe.getMessage(), l_xe);
			throw l_xe;
		}


		if (l_registered)
		{
			p_rd.getContext().setFileSystemSecurityManager(new FileSystemAdminSecurityManager());
			String l_sessionID = SessionManager.createSession(l_user, p_rd.getReq());
			SessionManager.addSessionToResponse(p_rd.getReq(), p_rd.getRes(), l_sessionID);

			// The home directory is looked up by the name from
			// getUnregisteredUserHomeDirectoryName; if that name differs from the user's home
			// directory name, the second lookup below can still return null.
			FileSystemEntry l_dir = FileSystem.findEntry(p_rd.getVServer(), l_tlDirectory, true, p_rd.getContext());
			if (l_dir == null)
			{
				// do first time provisioning
				createUserHomeDirectory(p_rd, l_user);
				l_dir = FileSystem.findEntry(p_rd.getVServer(), l_tlDirectory, true, p_rd.getContext());

				if (l_dir == null)
				{
					throw new Exception("Login:355 - FileSystemEntry is null");
				}
			}

			// the owner entry on the home directory can't be deleted
			AccessControlEntry l_accessControlEntry = l_dir.getAccessControlEntry("OWNER@PUBLIC");
			// The owner entry is made undeletable so the owner cannot lose access to their own
			// home directory.
			l_accessControlEntry.setDeleteable(false);

			((FileSystemDirectory)l_dir).changeTrashcan(l_tlDirectory + "/trash");
			((FileSystemDirectory)l_dir).changeQuotaProtectedFlag(true);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "USER_REGISTRATION_FAILED", false);
			return;
		}
		p_rd.getContext().commitContext();

		WebuiServlet.printFilesFrameset(p_rd, true, WebuiServlet.getViewPath(l_user.getHomeDirectoryName()));

		if (CustomLog.isInfoLogging()) {
			WebuiLog.logInfo("Login:280", "New User registered: " + p_principalID);
		}
	}

	private static void createUserHomeDirectory(RequestData p_rd, UserBase p_user) throws BridelinException
	{
		Context l_context = null;
		boolean l_createdContext = false;
		try {
			// The request's context is reused when it already belongs to this user or has admin
			// rights; otherwise a separate context is created for the user and this method must
			// commit or roll it back.
			if(p_rd.getContext().getContextUser().equals(p_user)
				|| (p_rd.getContext().getContextFileSystemSecurityManager() instanceof FileSystemAdminSecurityManager))
			{
				l_context = p_rd.getContext();
				l_createdContext = false;
			}
			else
			{
				l_context = ContextFactory.create(p_user, null);
				l_createdContext = true;
			}

			NewUserTemplate l_defaultTemplate = NewUserTemplate.getDefaultTemplate(l_context);
			String l_homeDir = p_user.getHomeDirectoryName();
			VirtualServer l_homeDirVirtualServer = p_user.getHomeDirectoryVirtualServer();
			if (l_defaultTemplate != null)
			{
				l_defaultTemplate.getHomeDirectoryTemplate().createForNewUser(p_rd.getVServer(),
				 	p_user, l_homeDir, l_defaultTemplate.getTrash(),
					l_context, "");
			}
			else
			{
				CreateTopLevelDirectoryData l_createData = new CreateTopLevelDirectoryData(
					l_homeDirVirtualServer,
					l_homeDir,
					Parameters.getNewUserDocumentStore(),
					p_user.getPrincipalID());

				l_createData.setBandwidthQuota(Parameters.getNewUserBandwidthQuotaBytes());
				// The quota is set in megabytes and converted to bytes, e.g. 10 MB = 10 * 1024 *
				// 1024 = 10485760 bytes.
				l_createData.setQuota(Parameters.getNewUserDirectoryQuotaMBytes() * 1024L * 1024L);

				FileSystem.createTopLevelDirectory(l_createData, l_context);
			}
			if(l_createdContext)
			{
				//commit it since we're done.
				l_context.commitContext();
				// Setting the context to null after commit tells the finally block not to roll it
				// back.
				l_context = null;
			}
		}
		finally
		{
			// Only a context created here is rolled back; a borrowed request context is left for
			// the caller.
			if (l_createdContext && (l_context != null))
			{
				//we reach this point on the event of an exception from up top
				l_context.rollbackContext();
			}
		}
		if (CustomLog.isInfoLogging()) {
			WebuiLog.logInfo("Login:400",
				"Home directory created for user " + p_user.getID());
		}
	}


    /** CVS tag for ident */
    private static final String RCSVersion = ClassVersionCache.addClass(
            "$Header: /usr/cvs/wfs42/com/bridelin/webui/Login.java,v 42.6 2005/02/17 00:49:57 devone Exp $" );
}
