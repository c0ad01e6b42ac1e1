/*
 * Hands JavaMail the user id and password given at construction whenever a session needs SMTP
 * credentials. postAuthenticatedMail passes one of these to Session.getInstance.
 */
package com.torvavik.commons.lang.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {

	private String smtpUserid;
	private String smtpPassword;

	public SMTPAuthenticator(String smtpUserid, String smtpPassword) {
		this.smtpUserid = smtpUserid;
		this.smtpPassword = smtpPassword;
	}

	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.smtpUserid, this.smtpPassword);
	}

}
