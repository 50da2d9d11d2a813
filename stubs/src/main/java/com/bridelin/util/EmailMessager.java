// Small in-memory replacement of the file server's core: sends a one-part e-mail through JavaMail and the configured SMTP host.
package com.bridelin.util;

import java.nio.charset.Charset;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.bridelin.storageServer.api.Parameters;

public class EmailMessager
{
	/**
	 * Sends the message through the SMTP host and port of the settings.
	 * @param p_contentType e.g. "text/html"; the charset is added from the body's text
	 */
	public static void sendSimpleEmail(String p_to, String p_from, String p_subject, String p_contentType, String p_body)
		throws MessagingException
	{
		Properties l_props = new Properties();
		l_props.put("mail.smtp.host", String.valueOf(Parameters.getSmtpHost()));
		l_props.put("mail.smtp.port", String.valueOf(Parameters.getSmtpPort()));
		Session l_session = Session.getInstance(l_props);

		MimeMessage l_message = new MimeMessage(l_session);
		l_message.setFrom(new InternetAddress(p_from));
		l_message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(p_to));
		l_message.setSubject(p_subject, getTextEncoding(p_subject));
		l_message.setContent(p_body, p_contentType + "; charset=" + getTextEncoding(p_body));
		l_message.setSentDate(new java.util.Date());
		Transport.send(l_message);
	}

	/**
	 * @return the smallest of US-ASCII, ISO-8859-1 and UTF-8 that can represent the text
	 */
	public static String getTextEncoding(String p_text)
	{
		if (p_text == null || Charset.forName("US-ASCII").newEncoder().canEncode(p_text))
			return "US-ASCII";
		if (Charset.forName("ISO-8859-1").newEncoder().canEncode(p_text))
			return "ISO-8859-1";
		return "UTF-8";
	}
}
