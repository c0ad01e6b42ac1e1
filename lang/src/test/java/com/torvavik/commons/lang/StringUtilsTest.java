/*
 * Checks StringUtils' hex, hash and text helpers, comparing each hash against SHA-1 or MD5
 * computed directly with MessageDigest.
 */
package com.torvavik.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.Test;

public class StringUtilsTest {

	private static String sha1Hex(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void hashesMatchTheJdkDigests() throws Exception {
		// Two uppercase digits per byte, with negative bytes taken unsigned: 0, 15 and -1 give 00,
		// 0F and FF.
		assertEquals("000FFF", StringUtils.byteArrayToHexString(new byte[] { 0, 15, -1 }));
		// makeHash is expected to be the uppercase SHA-1 hex of the strings joined in order, here
		// ab.
		assertEquals(sha1Hex("ab").toUpperCase(), StringUtils.makeHash(new ArrayList<String>(Arrays.asList("a", "b"))));
		// The key, user name and password sit between fixed text in that order; the second case
		// checks that a non-ASCII password is hashed as UTF-8.
		assertEquals(sha1Hex("W03W3N8elhO0VEML3KCVarhPP1Y6J402iemkbm"), StringUtils.encryptPassword("ann", "secret", "key"));
		assertEquals(sha1Hex("W03I5M3keyR1NGAR0UNDannTH3R0S135s\u00e9cret"), StringUtils.encryptPassword("ann", "s\u00e9cret", "key"));
		byte[] md5 = MessageDigest.getInstance("MD5").digest("secret".getBytes(StandardCharsets.UTF_8));
		assertEquals(Base64.getEncoder().encodeToString(md5), StringUtils.md5Encrypt("secret"));
	}

	@Test
	public void checksAndStripping() {
		assertTrue(StringUtils.valid("a"));
		assertFalse(StringUtils.valid(""));
		assertFalse(StringUtils.valid(null));
		assertTrue(StringUtils.isValidEmail("ann.lee@mail.example.com"));
		assertFalse(StringUtils.isValidEmail("ann@localhost"));
		assertEquals("Hi there", StringUtils.stripHtml("<p>Hi <b>there</b></p>"));
	}
}
