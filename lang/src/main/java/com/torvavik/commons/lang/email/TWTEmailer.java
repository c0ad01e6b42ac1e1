/*
 * Sends a message to one recipient through an SMTP host that takes a user id and password, all
 * stored in instance fields set by the constructor or setters. sendMail writes the host into the
 * JVM system properties, builds a MimeMessage from returnAddress, connects with the stored
 * credentials and sends. Any failure is printed and reported as a false return rather than thrown.
 */
package com.torvavik.commons.lang.email;

import com.torvavik.commons.lang.StringUtils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class TWTEmailer {

	/**
	 * hostType is the property key the host is stored under, and transportation names the protocol
	 * passed to getTransport. Neither has a setter.
	 */
	private String host, userid = "", password = "", returnAddress = "", hostType = "mail.smtp.host",
			transportation = "smtp";

	public TWTEmailer(String host, String userid, String password, String returnAddress) {
		this.host = host;
		this.userid = userid;
		this.password = password;
		this.returnAddress = returnAddress;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setReturnAddress(String returnAddress) {
		this.returnAddress = returnAddress;
	}

	public String getHost() {
		return this.host;
	}

	public String getUserId() {
		return this.userid;
	}

	public String getPassword() {
		return this.password;
	}

	public String getReturnAddress() {
		return returnAddress;
	}

	/**
	 * With html true the body is sent as text/html; with false, setText sends it as plain text.
	 */
	public boolean sendMail(String toAddress, String subject, String body, boolean html) {

		try {
			// SETTING UP
			Properties props = System.getProperties();
			props.put(this.hostType, this.host);
			Session session = Session.getDefaultInstance(props, null);
			MimeMessage message = new MimeMessage(session);

			message.setFrom(new InternetAddress(this.returnAddress));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
			message.setSubject(subject);

			// HTML OR NOT?
			if (!html) {
				message.setText(body);
			} else {
				message.setContent(body, "text/html");
			}
			// Updates the message headers to match the content set above before the transport
			// writes it out.
			message.saveChanges();

			// SEND IT!
			Transport transport = session.getTransport(this.transportation);
			// Connects with the stored host, userid and password directly, so the session needs no
			// Authenticator. The finally block closes the connection even when sending fails.
			transport.connect(this.host, this.userid, this.password);
			try {
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Sends the body as plain text.
	 */
	public boolean sendMail(String to, String subject, String body) {
		return sendMail(to, subject, body, false);
	}

	@Override
	public String toString() {
		return StringUtils.prettyPrint(this);
	}
}
