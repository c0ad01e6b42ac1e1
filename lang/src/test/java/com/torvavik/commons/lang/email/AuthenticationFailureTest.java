/*
 * A wrong password must make postAuthenticatedMail throw AuthenticationFailedException. The
 * finally block checks that nothing was delivered and stops the server whether or not it threw.
 */
package com.torvavik.commons.lang.email;

import static org.junit.Assert.assertEquals;

import javax.mail.AuthenticationFailedException;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

public class AuthenticationFailureTest {

	@Test(expected = AuthenticationFailedException.class)
	public void wrongPasswordIsRefused() throws Exception {
		GreenMail greenMail = EmailTest.startGreenMail(0);
		try {
			EmailUtils.postAuthenticatedMail("127.0.0.1", new String[] { "bob@example.com" }, "Hi", "Hi",
					"ann@example.com", "text/plain", "ann", "wrong", greenMail.getSmtp().getPort());
		} finally {
			assertEquals(0, greenMail.getReceivedMessages().length);
			greenMail.stop();
		}
	}
}
