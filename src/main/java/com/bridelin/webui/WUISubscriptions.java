/*
 * Serves the web UI's subscription pages: it builds URLs that carry the "subs" action and a
 * subaction, and routes incoming subscription requests to listing, creation and removal handlers.
 * dispatchSubscriptions is the entry point. Each handler reads request parameters from
 * RequestData, works through FileSystem and FileSystemEntry, puts its results on the request as
 * attributes, and then forwards to a JSP or navigates back. The removal handlers delete first and
 * then reprint a listing, and creation commits the request context once, after all the
 * subscriptions are made. No state is kept between requests.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.Subscription;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.WebdavStatusImpl;

import java.sql.Timestamp;

import javax.servlet.ServletRequest;

public class WUISubscriptions
{
	/**
	 * Value of the action query parameter that routes a request to this class; every path built
	 * below carries it.
	 */
	public static final String ACTION_SUBSCRIPTIONS ="subs"; 

	/**
	 * Subaction values compared in dispatchSubscriptions; "print" and
	 * "printsubscriptionsfilesframe" both lead to the files frameset, while "printsingleframe"
	 * prints the listing on its own.
	 */
	public static final String SUBACTION_UNSUBSCRIBE = "unsubscribe";
	public static final String SUBACTION_UNSUBSCRIBE_RESOURCE = "unsubscribeforresource"; 
	public static final String SUBACTION_SUBSCRIBE = "subscribe";
	public static final String SUBACTION_PRINT_FRAMESET = "print";
	public static final String SUBACTION_PRINT_RESOURCE = "printforresource";
	public static final String SUBACTION_CREATE = "create";
	public static final String SUBACTION_PRINT = "printsingleframe";
	public static final String SUBACTION_PRINT_FILES_FRAME ="printsubscriptionsfilesframe";

	/**
	 * Names shared with the JSPs: the handlers read SUB_ID, EVENT_TYPE, FREQUENCY and USER from
	 * the request, and set the others as request attributes before forwarding.
	 */
	public static final String SUB_ID = "subid";
	public static final String EVENT_TYPE = "eventType";
	public static final String FREQUENCY = "frequency";
	public static final String CANCEL_TARGET = "cancelTarget";
	public static final String USER_NAME = "userName";
	public static final String USER_SUBS = "userSubs";
	public static final String SUBSCRIBE_TO = "subscribeTo";

	/**
	 * Appended after getWebuiPath output to add the subscription id, e.g. id 7 gives "&subid=7".
	 */
	public static final String PARAM_SUB_ID = "&subid=";

	public static final String TYPE="type";
	public static final String RESOURCE_TYPE = "resourceType";
	public static final String ALL_RESOURCES_TYPE = "allResourcesType";

	public static final String USER= "user";

	/**
	 * Event type codes as posted by the creation form; doCreateSubscription maps them to the type
	 * values passed to createSubscription.
	 */
	public static final int UPLOAD_MOVE_DELETE =0;
	public static final int COPY_DOWNLOAD =1;
	public static final int COMMENT=2;

	/**
	 * The default expiration setting for subscriptions that never expire. Also stands in for "no
	 * frequency given" and "no subscription id given" when integer request parameters are read.
	 */
	public static final int DOES_NOT_EXPIRE = -1;

	public static  String getPrintSubscriptionsPath(RequestData p_rd) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_rd, ACTION_SUBSCRIPTIONS,SUBACTION_PRINT);
	}


	/**
	 * Looks up the principal to find its home directory and links to the subscriptions action
	 * there, with the principal ID made HTTP-safe, e.g. "<home path>?action=subs&user=<escaped
	 * id>".
	 */
	public static  String getPrintSubscriptionsPath(String p_principalID) throws BridelinException
	{
		UserBase l_user=PrincipalManager.findUser(p_principalID);

		String l_safeUser=ServletUtil.string2HttpSafe(p_principalID);	

		return WebuiUtil.getFullFilePath(l_user.getHomeDirectoryName())+"?action="+ACTION_SUBSCRIPTIONS+"&"
						+USER+"="+l_safeUser;
	}

	public static  String getPrintResourceSubscriptionsPath(RequestData p_rd, String p_goBackTo)
	{
		return WebuiUtil.getWebuiPath(p_rd.getEntryName(), ACTION_SUBSCRIPTIONS,SUBACTION_PRINT_RESOURCE,p_goBackTo);
	}

	/**
	 * The subscription id is appended after the path, and no back target is passed.
	 */
	public static  String getDeleteSubscriptionPath (int p_subID, String p_entryName) 
	{	
		return WebuiUtil.getWebuiPath(p_entryName,ACTION_SUBSCRIPTIONS,SUBACTION_UNSUBSCRIBE,null) +
								PARAM_SUB_ID + p_subID;
	}

	public static  String getDeleteResourceSubscriptionPath (int p_subID, String p_entryName, String p_goBackTo) 
	{	
		return WebuiUtil.getWebuiPath(p_entryName,ACTION_SUBSCRIPTIONS,SUBACTION_UNSUBSCRIBE_RESOURCE,p_goBackTo)
							 + PARAM_SUB_ID + p_subID;
	}

	public static  String getPrintNewSubscriptionPath( RequestData p_rd) throws Exception
	{
		// The back target passed on is the current one prefixed with "subs-".
		return WebuiUtil.getWebuiPath (p_rd.getEntryName(), ACTION_SUBSCRIPTIONS, SUBACTION_CREATE,
															"subs-"+p_rd.getGoBackTo()); 															
	}

	public static  String getCreateSubscriptionFormTarget (RequestData p_rd) throws Exception
	{
		return WebuiUtil.getWebuiPath(p_rd,ACTION_SUBSCRIPTIONS,"subscribe");
	}

	/**
	 * Integer division truncates to whole hours, e.g. 5400 seconds gives 1, and negative offsets
	 * round toward zero.
	 */
	public static  int getReportOffset() throws BridelinException
	{
		//by convention we always use 60 minutes in an hour, and 60 seconds in a minute
		return Parameters.getNotificationReportOffsetSeconds()/3600;
	}
	public static int getNumSubscriptions(FileSystemEntry p_entry) throws BridelinException
	{
		// A null array from the entry counts as zero subscriptions.
		Subscription[] subs = p_entry.getSubscriptions();
		if(subs!=null)
		{
			return subs.length;
		}
		else
			return 0;
	}

	/**
	 * Routes on the subaction only when the subscription engine is enabled; an unknown subaction
	 * throws with its value in the message, and a disabled engine shows the error page instead.
	 */
	protected static void dispatchSubscriptions(RequestData p_rd) throws Exception
	{
		if(Parameters.isSubscriptionsEnabled())
		{
			if(p_rd.getSubaction().equals(SUBACTION_PRINT_FRAMESET))
				printSubscriptionsFilesFrameset(p_rd);
			else if( p_rd.getSubaction().equals(SUBACTION_CREATE) )
				printCreateSubscription(p_rd);
			else if( p_rd.getSubaction().equals(SUBACTION_UNSUBSCRIBE) )
				doRemoveSubscription(p_rd);
			else if( p_rd.getSubaction().equals(SUBACTION_UNSUBSCRIBE_RESOURCE))
				doRemoveResourceSubscription(p_rd);
			else if( p_rd.getSubaction().equals(SUBACTION_SUBSCRIBE) )
				doCreateSubscription(p_rd);
			else if( p_rd.getSubaction().equals(SUBACTION_PRINT_RESOURCE) )
				printResourceSubscriptions(p_rd);
			else if( p_rd.getSubaction().equals(SUBACTION_PRINT) )
				printSubscriptions(p_rd);
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_FILES_FRAME)) 
				printSubscriptionsFilesFrameset(p_rd);
			else
				throw new Exception("Invalid subaction for subscriptions ("+p_rd.getSubaction()+")");  
		}
		else
		{
			JSPManager.doJSP("error.jsp", p_rd, "SUBSCRIPTIONS_NOTIFICATION_ENGINE_DISABLED");
		}

	}
	//prints subscriptions for single resource
	protected static void printResourceSubscriptions(RequestData p_rd) throws Exception
	{
		// Looks up the entry by virtual server and name and lists every subscription on it; the
		// TYPE attribute tells the listing JSP that it shows a single resource.
		FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
		Subscription[] subsForResource = l_entry.getSubscriptions();
		p_rd.getReq().setAttribute(TYPE, RESOURCE_TYPE);

		printSubscriptions(p_rd, subsForResource);
	}

	protected static void printSubscriptions(RequestData p_rd) throws Exception
	{
		// A non-empty user parameter only gates authentication: a caller whose authentication
		// failed, or who is unauthenticated, gets an authenticate challenge (or a 500 if that
		// fails), and nothing is listed.
		String l_user=p_rd.getReq().getParameter(USER);

		if(l_user!=null&&l_user.length()>0)
		{
			WebdavStatusImpl l_status = new WebdavStatusImpl(null);

			String l_accessingUser=p_rd.getContext().getContextUser().getPrincipalID();

			if(  p_rd.getContext().getAuthFailed() || l_accessingUser.equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
			{
				try{
					l_status.doMustAuthenticateResponse(p_rd.getContext());
				}catch(BridelinException l_e)
				{
					l_status.doError(p_rd.getContext(),javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Error trying to authenticate user");
				}
				return;

			}

		}
		{
		
			// The listing is always of the request's own user, found by principal ID, and not of
			// the user named in the parameter.
			Subscription[] l_allUserSubs =FileSystem.getSubscriptions(p_rd.getUser().getPrincipalID(),p_rd.getContext());
			p_rd.getReq().setAttribute(USER_NAME, p_rd.getUser().getDisplayName());
			p_rd.getReq().setAttribute(TYPE, ALL_RESOURCES_TYPE);
			printSubscriptions(p_rd, l_allUserSubs);
		}
	}
	private static void printSubscriptionsFilesFrameset(RequestData p_rd) throws Exception
	{
		// Builds the right-hand frame target as the single-frame listing and carries the user
		// parameter through, escaped.
		String l_rightTarget = WebuiUtil.getWebuiPath(p_rd,ACTION_SUBSCRIPTIONS, SUBACTION_PRINT );
		String l_user = p_rd.getReq().getParameter(USER);
		l_rightTarget = l_rightTarget + "&"+USER+"="+(l_user != null ? ServletUtil.string2HttpSafe(l_user) : l_user);
		WebuiServlet.printFilesFrameset(p_rd, false, l_rightTarget);
	}

	private static void doCreateSubscription(RequestData p_rd) throws Exception
	{
		// Creation needs an authenticated user; otherwise it fails before any parameter is read.
		if (!p_rd.isUserAuthenticated())
			throw new Exception("WUISubscriptions:182");

		String[] l_eventType = WebuiUtil.getStringArrayParameter(p_rd.getReq(),EVENT_TYPE,null);
		// If either the frequency or the event type is missing, the user is sent back to the form
		// with the missing-fields message.
		int l_frequency = ServletUtil.getIntParameter(p_rd.getReq(),FREQUENCY,DOES_NOT_EXPIRE);

		if (l_eventType != null && l_frequency != DOES_NOT_EXPIRE)
		{
			// One subscription is created for each selected event type, and each gets its own
			// expiration computed from the current time.
			for (int i=0; i < l_eventType.length; i++)
			{
				Timestamp l_expiration = getSubscriptionExpiration();
				{
					FileSystemEntry l_entry = p_rd.getEntry();
					String l_principalID = p_rd.getUser().getPrincipalID();

					//convert event type from value 0-2 to expected representation
					int l_subscriptionType;
					// Maps form codes to subscription types: 0 to 1, 1 to 3 and 2 to 2; any other
					// number throws, and a non-numeric value makes parseInt throw
					// NumberFormatException.
					switch(Integer.parseInt(l_eventType[i]))
					{
						case UPLOAD_MOVE_DELETE: l_subscriptionType= 1;break;
						case COPY_DOWNLOAD: l_subscriptionType = 3;break;
						case COMMENT: l_subscriptionType = 2;break;
						default: throw new Exception("WUISubscriptions:217");
					}

					l_entry.createSubscription(l_principalID,l_subscriptionType,l_frequency, l_expiration);
				}
			}
			// The commit happens only after every type was created; then the user is sent back to
			// the entry.
			p_rd.getContext().commitContext();

			WebuiUtil.goBack (p_rd, p_rd.getEntryName());
		}
		else
			printCreateSubscription (p_rd,"SUBSCRIPTIONS_CREATE_MISSING_FIELDS");	
	}

	private static void doRemoveSubscription(RequestData p_rd) throws Exception
	{
		// Deletes first, so the listing printed afterwards is read after the removal.
		removeSubscription(p_rd);
		printSubscriptions(p_rd);
	}

	private static void doRemoveResourceSubscription(RequestData p_rd) throws Exception
	{
		removeSubscription (p_rd);
		printResourceSubscriptions(p_rd);
	}

	private static void removeSubscription(RequestData p_rd) throws Exception
	{
		// A missing subid leaves -1, which deletes nothing unless some subscription has that id.
		int l_id = ServletUtil.getIntParameter(p_rd.getReq(),SUB_ID,DOES_NOT_EXPIRE);

		FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
		// Only the caller's own subscriptions on this entry are searched, so an id belonging to
		// another principal is not deleted here.
		Subscription[] l_subs = l_entry.getSubscriptions(p_rd.getUser().getPrincipalID());
		for (int i=0; i< l_subs.length; i++)
		{
			if (l_subs[i].getID() == l_id)
				l_subs[i].delete();
		}
	}

	private static void printCreateSubscription(RequestData p_rd) throws Exception
	{
		printCreateSubscription(p_rd, null);
	}

	private static void printCreateSubscription(RequestData p_rd, String p_error) throws Exception
	{		
		// Sets the attributes that createsubscription.jsp reads; errormsg is null on first
		// display.
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath (p_rd, p_rd.getEntryName()));
		p_rd.getReq().setAttribute(SUBSCRIBE_TO, p_rd.getEntryName());
		p_rd.getReq().setAttribute("errormsg",p_error);
		p_rd.getReq().setAttribute("requestData", p_rd);

		JSPManager.doJSP("createsubscription.jsp", p_rd);
	}

	private static void printSubscriptions(RequestData p_rd, Subscription[] p_allUserSubs) throws Exception
	{
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath (p_rd, p_rd.getEntryName()));
		p_rd.getReq().setAttribute(USER_SUBS, p_allUserSubs);

		// Creation is offered unless the caller is a ticket or unauthenticated user; the flag is
		// passed to the JSP as a string.
		String l_allowCreate = "true";
		if (WUIInvitationalGroups.isTicketOrUnAuthUser(p_rd) )
			l_allowCreate = "false";
		p_rd.getReq().setAttribute("allowcreate",l_allowCreate);

		p_rd.getReq().setAttribute("requestData", p_rd);
		JSPManager.doJSP("subscriptionslisting.jsp", p_rd);
	}

	private static Timestamp getSubscriptionExpiration()
	{		
		// A configured -1 means no expiry; otherwise the expiration is GMT now plus the configured
		// seconds, e.g. 86400 adds 86,400,000 ms, and the 1000L keeps the multiplication in long
		// so large values do not overflow int.
		int l_expirationSeconds = Parameters.getSubscriptionsDefaultExpirationSeconds();
		if( l_expirationSeconds == DOES_NOT_EXPIRE)
			return Subscription.DOES_NOT_EXPIRE;
		else
		{	
			Timestamp l_now = ServletUtil.getGMT();
			return new Timestamp(l_now.getTime() + (l_expirationSeconds * 1000L));
		}
	}

	private static final String RCSVersion=ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/WUISubscriptions.java,v 42.4 2004/09/20 17:49:50 jdoe Exp $"); 
}
