package com.torvavik.commons.lang.email;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;

public class EmailUtils {

	/**
	 * Helper method to extract all the "from" addresses from a javax.mail.Message.
	 */
	public static List<String> getFromAddresses(Message message) throws MessagingException {
		List<String> addressList = new ArrayList<String>();
		Address froms[] = message.getFrom();
		// Each From address is cast to InternetAddress, so any other Address type ends in a
		// ClassCastException.
		for (int j = 0; j < froms.length; j++) {
			InternetAddress address = ((InternetAddress) froms[j]);
			addressList.add(address.getAddress());
		}
		return addressList;
	}

	/**
	 * Helper method to unwrap text from (potentially) multipart emails
	 */
	public static String getMessageContent(Message message) throws IOException,
			MessagingException {
		// Stays empty when the content is neither a String nor a Multipart, such as a stream.
		String contentString = "";

		Object content = message.getContent();
		if (content instanceof String) {
			contentString = (String) content;
		}
		// Multipart
		else if (content instanceof Multipart) {
			contentString = parseMultipart((Multipart) content);
		}
		return contentString;
	}

	/**
	 * Reads Mime Parts and decides what they are.
	 * 
	 * @param mPart
	 *            The multipart object to parse.
	 */
	private static String parseMultipart(Multipart mPart) throws MessagingException, IOException {
		String contentString = "";
		// Each matching part overwrites contentString, so the last text part wins. With plain text
		// followed by HTML, the HTML is returned. Parts of other types leave it unchanged.
		for (int i = 0; i < mPart.getCount(); i++) {
			BodyPart bp = mPart.getBodyPart(i);
			if (bp instanceof MimeBodyPart) {
				MimeBodyPart mbp = (MimeBodyPart) bp;
				// Nested multipart
				if (mbp.getContent() instanceof Multipart) {
					// A nested multipart without text parts returns "" and replaces any text found
					// earlier.
					contentString = parseMultipart((Multipart) mbp.getContent());
				}

				// Plain text
				else if (mbp.isMimeType("text/plain")) {
					contentString = (String) mbp.getContent();
				}
				// HTML
				else if (mbp.isMimeType("text/html")) {
					contentString = (String) mbp.getContent();
				}
			}
		}
		return contentString;
	}

	public static void sendMessage(Session session, Message message, List<String> recipients)
			throws AddressException, MessagingException {

		Message outbound = new MimeMessage(session);
		for (String recipient : recipients) {
			// A malformed address throws AddressException before anything is sent.
			outbound.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
		}
		// using only first from (hacky)
		outbound.setFrom(message.getFrom()[0]);
		outbound.setSubject(message.getSubject());
		outbound.setDataHandler(message.getDataHandler());
		Transport.send(outbound);
	}

	public static void forwardMessage(Session session, Message message, String recipient,
			String forwardMessage) throws MessagingException, IOException {

		Message forward = new MimeMessage(session);
		forward.setSubject(message.getSubject());
		// The forward keeps the original first sender as its From address.
		forward.setFrom(message.getFrom()[0]);

		forward.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
		BodyPart messageBodyPart = new MimeBodyPart();
		// The unwrapped original text, after the note when the note is not blank.
		if (StringUtils.isBlank(forwardMessage) == false) {
			messageBodyPart.setText(forwardMessage + "\n\n" + getMessageContent(message));
		} else {
			messageBodyPart.setText(getMessageContent(message));
		}

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		// The second part carries the original content through its DataHandler, so it travels
		// alongside the note.
		messageBodyPart = new MimeBodyPart();
		messageBodyPart.setDataHandler(message.getDataHandler());
		multipart.addBodyPart(messageBodyPart);

		forward.setContent(multipart);
		Transport.send(forward);
	}

	/**
	* Simple method to send out emails
	*/
	public static void postMail(String smtpServer, String recipients[], String subject,
			String message, String from, boolean isHTML) throws MessagingException {
		boolean debug = false;
		// Set the host smtp address
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);

		// create some properties and get a Session of their own
		Session session = Session.getInstance(props, null);
		session.setDebug(debug);

		// create a message
		Message msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		// Every address is parsed before sending, so one malformed address aborts the whole send.
		InternetAddress[] addressTo = new InternetAddress[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			addressTo[i] = new InternetAddress(recipients[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addressTo);

		// Setting the Subject and Content Type
		msg.setSubject(subject);
		msg.setContent(message, isHTML ? "text/html" : "text/plain");
		Transport.send(msg);
	}

	/**
	 * Sends mail through an authenticating SMTP server, using a plain text sender address.
	 */
	public static void postAuthenticatedMail(String smtpServer, String recipients[],
			String subject, String message, String from, String contentType, String smtpUserid,
			String smtpPassword, Integer smtpPort) throws Exception {
		// The plain text sender is parsed here, and a malformed address throws AddressException.
		postAuthenticatedMail(smtpServer, recipients, subject, message, new InternetAddress(from),
				contentType, smtpUserid, smtpPassword, smtpPort);
	}

	/**
	 * Sends mail through an authenticating SMTP server on port 25, using a plain text sender address.
	 */
	public static void postAuthenticatedMail(String smtpServer, String recipients[],
			String subject, String message, String from, String contentType, String smtpUserid,
			String smtpPassword) throws Exception {
		// Without an explicit port, 25 is used.
		postAuthenticatedMail(smtpServer, recipients, subject, message, new InternetAddress(from),
				contentType, smtpUserid, smtpPassword, 25);
	}

	/**
	 * Sends mail through an authenticating SMTP server on port 25.
	 */
	public static void postAuthenticatedMail(String smtpServer, String recipients[],
			String subject, String message, Address from, String contentType, String smtpUserid,
			String smtpPassword) throws Exception {
		postAuthenticatedMail(smtpServer, recipients, subject, message, from, contentType,
				smtpUserid, smtpPassword, 25);
	}

	/**
	 * Sends mail through an SMTP server that requires authentication.
	 */
	public static void postAuthenticatedMail(String smtpServer, String recipients[],
			String subject, String message, Address from, String contentType, String smtpUserid,
			String smtpPassword, Integer smtpPort) throws MessagingException {

		// Creating properties
		Properties props = new Properties();

		// Setting parameters for the mail properties
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.auth", "true");
		// smtpPort is unboxed here, so it must not be null. Properties hold the port as a string,
		// for example "587".
		props.put("mail.smtp.port", Integer.toString(smtpPort.intValue()));

		// Supplies the credentials that JavaMail requests because mail.smtp.auth is "true".
		Authenticator auth = new SMTPAuthenticator(smtpUserid, smtpPassword);

		// Getting session
		Session mailSession = Session.getInstance(props, auth);

		// TODO set this with a parameter
		mailSession.setDebug(false);

		// The transport is chosen by mail.transport.protocol, which is "smtp" here.
		Transport transport = mailSession.getTransport();

		// Preparation of our message...
		MimeMessage mimeMessage = new MimeMessage(mailSession);
		mimeMessage.setSubject(subject);
		mimeMessage.setContent(message, contentType);
		mimeMessage.setFrom(from);

		for (String sendTo : recipients) {
			mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(sendTo));
		}

		// With no arguments, connect takes host and port from the session properties and
		// credentials from the authenticator.
		transport.connect();

		// Send the information!
		try {
			transport.sendMessage(mimeMessage, mimeMessage.getRecipients(Message.RecipientType.TO));
		} finally {
			transport.close();
		}

	}
}
