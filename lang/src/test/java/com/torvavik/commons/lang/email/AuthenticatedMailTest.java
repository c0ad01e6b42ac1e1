/*
 * Sends four authenticated mails, one with each form of postAuthenticatedMail, logging in as ann,
 * and counts where they land. The two calls that pass a port reach the dynamic-port server, and
 * the two without one reach the server on port 25.
 */
package com.torvavik.commons.lang.email;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/** Each postAuthenticatedMail call sends through the port that it names, or port 25. */
public class AuthenticatedMailTest {

	/**
	 * Both servers start and stop around each test, so received counts start at zero.
	 */
	private GreenMail greenMail, port25;

	@Before
	public void startServer() {
		greenMail = EmailTest.startGreenMail(0);
		port25 = EmailTest.startGreenMail(25);
	}

	@After
	public void stopServer() {
		greenMail.stop();
		port25.stop();
	}

	@Test
	public void everyFormSendsAfterLogin() throws Exception {
		String[] to = { "bob@example.com" };
		int port = greenMail.getSmtp().getPort();
		InternetAddress ann = new InternetAddress("ann@example.com");
		EmailUtils.postAuthenticatedMail("127.0.0.1", to, "One", "1", "ann@example.com", "text/plain", "ann", "secret", port);
		EmailUtils.postAuthenticatedMail("127.0.0.1", to, "Two", "2", "ann@example.com", "text/plain", "ann", "secret");
		EmailUtils.postAuthenticatedMail("127.0.0.1", to, "Three", "3", ann, "text/plain", "ann", "secret");
		EmailUtils.postAuthenticatedMail("127.0.0.1", to, "Four", "<b>4</b>", ann, "text/html", "ann", "secret", port);

		assertEquals(2, port25.getReceivedMessages().length);
		MimeMessage[] mails = EmailTest.received(greenMail, "bob@example.com");
		assertEquals(2, mails.length);
		// mails[1] is Four, sent after One to the dynamic-port server, with an InternetAddress
		// sender and an HTML body.
		assertEquals("Four", mails[1].getSubject());
		assertEquals("ann@example.com", EmailUtils.getFromAddresses(mails[1]).get(0));
		assertEquals("<b>4</b>", EmailUtils.getMessageContent(mails[1]).trim());
	}
}
