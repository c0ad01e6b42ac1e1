package com.torvavik.commons.lang.email;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/**
 * The first postAuthenticatedMail call fixes the JVM's default session, its port and its
 * authenticator, so this class sends through one server with one login.
 */
public class AuthenticatedMailTest {

	private GreenMail greenMail;

	@Before
	public void startServer() {
		greenMail = EmailTest.startGreenMail();
	}

	@After
	public void stopServer() {
		greenMail.stop();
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

		MimeMessage[] mails = EmailTest.received(greenMail, "bob@example.com");
		assertEquals(4, mails.length);
		assertEquals("Four", mails[3].getSubject());
		assertEquals("ann@example.com", EmailUtils.getFromAddresses(mails[3]).get(0));
		assertEquals("<b>4</b>", EmailUtils.getMessageContent(mails[3]).trim());
	}
}
