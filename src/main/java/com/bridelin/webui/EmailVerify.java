package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.EmailMessager;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * This class contains various helper methods used in
 * the UI for validating and verifying e-mail addresses.
 * <p>
 */

public class EmailVerify
{

    public
    EmailVerify ()
    {
    }                           // constructor


    public static boolean
    validateEmailFormat (String p_email)
    {
        // Checks the format only by parsing with InternetAddress. Nothing is sent or looked up.
        try {new InternetAddress (p_email);}
        catch (AddressException l_ae) {return false;}

        return true;
    }                           // validateEmailFormat()


    public static void
    sendEmailVerification( BridelinServletContext p_context, String p_email, String p_username, String p_fullName, String p_token, MessageBundle p_msgBun )
    {
        try
        {
            // Any failure while building or sending the mail is logged with the address and
            // swallowed. The caller gets no signal that the mail did not go out.
            String l_url = getRegisterURL (p_context, p_username, p_token);
            String l_body = genBody (p_fullName, p_username, l_url, p_msgBun);

            // the URL carries the registration token, so only the user name is logged
            WebuiLog.logTrace ("EmailVerify:89", "Sent register URL to user: " + p_username);

            //Send the email
            EmailMessager.sendSimpleEmail ( p_email, Parameters.getEmailAddress(), p_msgBun.getString("EMAIL_SUBJECT"), "text/html", l_body );
        }
        catch ( Exception l_e )
        {
            //Gobble the exception and log the error
            WebuiLog.logInfo ("EmailVerify:106", "Failure to create registration email for new user: " + p_email, l_e);
        }
    }                           // sendEmailVerification()


    /**
     * Generate the body of the email message.
     **/
    protected static String
    genBody (String p_fullName, String p_userName, String p_url, MessageBundle p_msgBun)
    {
        // All text comes from the message bundle, with the user's full name filled into the
        // salutation. The URL appears as both the link target and the link text.
        return (new StringBuffer ())
            .append ("<HTML><HEAD><TITLE>\n")
            .append (p_msgBun.getString ("REG_EMAIL_SUBJECT"))
            .append ("\n</TITLE></HEAD><BODY>\n\n")

            .append (p_msgBun.getFormattedString ("REG_EMAIL_SALUTATION_FORMAT", p_fullName))
            .append ("\n\n")

            .append (p_msgBun.getString ("REG_EMAIL_BASIC_MSG"))
            .append (p_msgBun.getString ("REG_EMAIL_YOUR_USERNAME"))
            .append (": <strong>")
            .append (p_userName)
            .append ("</strong><br>\n\n")

            .append (p_msgBun.getString ("REG_EMAIL_CASE_SENSITIVE_REMINDER"))
            .append (p_msgBun.getString ("REG_EMAIL_ACTIVATION_INSTRUCTIONS"))
            .append ("\n\n<p><a href=\"")
            .append (p_url)
            .append ("\">")
            .append (p_url)
            .append ("</a>\n\n")

            .append (p_msgBun.getString ("REG_EMAIL_BROWSER_HELP"))
            .append (p_msgBun.getString ("REG_EMAIL_SUPPORT_INFO"))
            .append ("</BODY></HTML>")
            .toString ();
    }                           // genBody()


    /**
     * retrieve the HREF for the link in the email
     * @param p_context contains HTTPServlet request information to get server and scheme information
     * @param p_username user name being registered
     * @param p_token registration token
     * @return URL for link in email
     */
    protected static String
    getRegisterURL( BridelinServletContext p_context, String p_username, String p_token )
    {
       String l_scheme = p_context.getHttpServletRequest().getScheme();
       String l_server = p_context.getHttpServletRequest().getServerName();
       int    l_port   = p_context.getHttpServletRequest().getServerPort();

       String l_url = l_scheme + "://" + l_server;
       if( l_port > 0 && l_port != 80 && l_scheme.equals( "http" ) )
               l_url = l_url + ":" + l_port;
       if( l_port > 0 && l_port != 443 && l_scheme.equals( "https" ) )
               l_url = l_url + ":" + l_port;

       // The link opens the login action's registeruser subaction, carrying the user name and
       // token as query parameters.
       l_url += Parameters.getWebUIServletPath() + "?" + "action=login&subaction=registeruser&XY_username=" + p_username + "&token=" + p_token;

       return l_url;
    }                           // getRegisterURL()


    private static final String RCSVersion
        = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/EmailVerify.java,v 42.1 2004/12/29 22:11:18 rhale Exp $");
}
