/*
 * Checks MailThing, TWTEmailer, postMail, forwarding and resending against two local GreenMail
 * SMTP servers shared by the class, one on a free port and one on port 25. The free port is
 * published through the mail.smtp.port system property before MailThing is first built, and mail
 * is purged before each test. Received messages are re-parsed as javax.mail messages so that
 * EmailUtils can read their sender and content.
 */
package com.torvavik.commons.lang.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mail sent through the JVM's default session, which has no authenticator, and through postMail,
 * which has no port argument and so sends to port 25.
 */
public class EmailTest {

	/**
	 * Static because they start once for the whole class; greenMail gets what goes through the
	 * system-property port, and port25 gets what goes to the default SMTP port.
	 */
	private static GreenMail greenMail, port25;

	@BeforeClass
	public static void startServer() {
		greenMail = startGreenMail(0);
		port25 = startGreenMail(25);
		// Set before the first MailThing is built; in the tests below, mail from MailThing,
		// TWTEmailer and MailThing.session reaches greenMail.
		System.setProperty("mail.smtp.port", Integer.toString(greenMail.getSmtp().getPort()));
		new MailThing("127.0.0.1");
	}

	@AfterClass
	public static void stopServer() {
		greenMail.stop();
		port25.stop();
	}

	@Before
	public void purge() throws Exception {
		// The servers outlive each test, so mailboxes are emptied to keep counts and indexes per
		// test.
		greenMail.purgeEmailFromAllMailboxes();
		port25.purgeEmailFromAllMailboxes();
	}

	/** An SMTP server on 127.0.0.1 that knows the login ann / secret, on a free port when port is 0. */
	static GreenMail startGreenMail(int port) {
		ServerSetup setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		GreenMail greenMail = new GreenMail(port == 0 ? setup.dynamicPort() : setup)
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("ann@example.com", "ann", "secret"));
		greenMail.start();
		return greenMail;
	}

	/** What the server received for one address, read back as javax.mail messages. */
	static MimeMessage[] received(GreenMail greenMail, String to) throws Exception {
		// GreenMail hands back jakarta.mail messages while EmailUtils works on javax.mail, so each
		// one is re-parsed from its raw text in a fresh session.
		jakarta.mail.internet.MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(to);
		MimeMessage[] result = new MimeMessage[messages.length];
		for (int i = 0; i < messages.length; i++) {
			byte[] raw = GreenMailUtil.getWholeMessage(messages[i]).getBytes();
			result[i] = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw));
		}
		return result;
	}

	private static void assertMail(MimeMessage mail, String subject, String to, String body) throws Exception {
		assertEquals(subject, mail.getSubject());
		assertEquals(to, mail.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals(Arrays.asList("ann@example.com"), EmailUtils.getFromAddresses(mail));
		// The body is compared trimmed, so only leading or trailing whitespace may differ.
		assertEquals(body, EmailUtils.getMessageContent(mail).trim());
	}

	@Test
	public void mailThingSendsOnlyWhenEverythingIsSet() throws Exception {
		MailThing mail = new MailThing("127.0.0.1");
		mail.setFrom("ann@example.com");
		mail.setTo("bob@example.com");
		mail.setSubject("Hello");
		// No message is set yet, so nothing may be sent.
		mail.sendMail();
		mail.setMessage("Hi Bob");
		// A domain without a dot must also stop sending; the count below confirms that neither
		// attempt arrived.
		mail.setTo("bob@example");
		mail.sendMail();
		assertEquals(0, greenMail.getReceivedMessages().length);

		mail.setTo("bob@example.com");
		mail.sendMail();
		MimeMessage[] mails = received(greenMail, "bob@example.com");
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertMail(mails[0], "Hello", "bob@example.com", "Hi Bob");
	}

	@Test
	public void twtEmailerLogsInAndSends() throws Exception {
		TWTEmailer emailer = new TWTEmailer("127.0.0.1", "ann", "secret", "ann@example.com");
		assertTrue(emailer.sendMail("bob@example.com", "Plain", "Hi Bob"));
		assertTrue(emailer.sendMail("bob@example.com", "Html", "<b>Hi</b>", true));
		// A doubled @ makes sendMail return false instead of throwing; the true flag on the
		// previous call sends HTML.
		assertFalse(emailer.sendMail("bob@@example.com", "Bad", "Hi"));
		MimeMessage[] mails = received(greenMail, "bob@example.com");
		assertEquals(2, greenMail.getReceivedMessages().length);
		assertMail(mails[0], "Plain", "bob@example.com", "Hi Bob");
		assertMail(mails[1], "Html", "bob@example.com", "<b>Hi</b>");
		assertTrue(mails[1].isMimeType("text/html"));
	}

	@Test
	public void postMailSendsToEveryRecipient() throws Exception {
		String[] to = { "bob@example.com", "carol@example.com" };
		EmailUtils.postMail("127.0.0.1", to, "Html", "<b>Hi</b>", "ann@example.com", true);
		// One message carries both recipients in TO, yet the server counts a delivery for each, so
		// two arrive.
		assertEquals(2, port25.getReceivedMessages().length);
		MimeMessage[] mails = received(port25, "carol@example.com");
		assertMail(mails[0], "Html", "bob@example.com", "<b>Hi</b>");
		assertTrue(mails[0].isMimeType("text/html"));
		assertEquals("carol@example.com", mails[0].getRecipients(Message.RecipientType.TO)[1].toString());
	}

	@Test
	public void forwardAndResend() throws Exception {
		EmailUtils.postMail("127.0.0.1", new String[] { "bob@example.com" }, "Report", "All done", "ann@example.com", false);
		MimeMessage original = received(port25, "bob@example.com")[0];
		// The forward goes through MailThing.session and lands on the free-port server as a
		// multipart that keeps the original subject and body.
		EmailUtils.forwardMessage(MailThing.session, original, "carol@example.com", "FYI");
		MimeMessage forward = received(greenMail, "carol@example.com")[0];
		assertMail(forward, "Report", "carol@example.com", "All done");
		assertTrue(forward.isMimeType("multipart/*"));

		// The forward of a forward holds the first one as a nested multipart.
		EmailUtils.forwardMessage(MailThing.session, forward, "dave@example.com", "FYI again");
		assertMail(received(greenMail, "dave@example.com")[0], "Report", "dave@example.com", "All done");

		// A blank note still yields the original body as the content read back.
		EmailUtils.forwardMessage(MailThing.session, original, "frank@example.com", " ");
		assertMail(received(greenMail, "frank@example.com")[0], "Report", "frank@example.com", "All done");

		EmailUtils.sendMessage(MailThing.session, original, Collections.singletonList("erin@example.com"));
		assertMail(received(greenMail, "erin@example.com")[0], "Report", "erin@example.com", "All done");
	}
}
