/*
 * Builds and sends one plain-text message from four fields: to, from, subject and message. The
 * SMTP host and the JavaMail session are held in static fields, so every instance shares them. The
 * static block sets them up before any instance exists. Callers set all four fields, then call
 * sendMail, which sends only when everythingIsSet passes.
 */
package com.torvavik.commons.lang.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailThing {

	// TODO Add to and from arrays and arrays of to and from
	// TODO add setString and setMimeType
	// TODO add attachments
	// TODO Make sure the setting works - seems funny

	private String to, from, subject, message;
	/**
	 * This is the JVM-wide system properties object itself, so the host entry written into it is
	 * visible to any other code that reads System properties.
	 */
	public static Properties props = System.getProperties();

	public static Session session;

	static {
		props.put("mail.smtp.host", "smtp.company.example");
		session = Session.getDefaultInstance(props, null);
	}

	public MailThing() {
	}

	/**
	 * Reassigns the static props and session, so the change applies to every MailThing instance,
	 * not just this one.
	 */
	public MailThing(String smtpServer) {
		props = System.getProperties();
		props.put("mail.smtp.host", smtpServer);
		session = Session.getDefaultInstance(props, null);
	}

	public String getFrom() {
		return this.from;
	};

	public void setFrom(String in) {
		this.from = in;
	};

	public String getMessage() {
		return this.message;
	};

	public void setMessage(String in) {
		this.message = in;
	};

	public String getSubject() {
		return this.subject;
	};

	public void setSubject(String in) {
		this.subject = in;
	};

	public String getTo() {
		return this.to;
	};

	public void setTo(String in) {
		this.to = in;
	};

	/**
	 * Returns without sending or throwing when everythingIsSet is false. Otherwise it builds a
	 * message with a single TO recipient and sends it through the shared static session.
	 */
	public void sendMail() throws AddressException, MessagingException {
		if (this.everythingIsSet()) {
			MimeMessage message = new MimeMessage(session);
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(getTo()));
			message.setFrom(new InternetAddress(getFrom()));
			message.setSubject(getSubject());
			message.setText(getMessage());
			Transport.send(message);
		}
	}

	private boolean everythingIsSet() {
		boolean isSet = true;
		if (this.getTo() == null | this.getFrom() == null | this.getSubject() == null
				| this.getMessage() == null) {
			return false;
		}
		if (this.getTo().indexOf("@") == -1 | this.getTo().indexOf(".") == -1) {
			isSet = false;
		}
		if (this.getFrom().indexOf("@") == -1 | this.getFrom().indexOf(".") == -1) {
			isSet = false;
		}
		return isSet;
	}
}
