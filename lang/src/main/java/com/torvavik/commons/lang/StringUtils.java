/*
 * Adds SHA and MD5 digest helpers, email and emptiness checks, HTML tag removal and reflective
 * printing to the inherited commons-lang3 StringUtils. JsonUtils relies on the inherited leftPad.
 * makeHash combines getDigest with byteArrayToHexString.
 */
package com.torvavik.commons.lang;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/** Instance of a charset for encoding. */
	private static final Charset cs = StandardCharsets.US_ASCII;
	/**
	 * These byte arrays are placed between the key, the login and the password in encryptPassword,
	 * so changing any of them changes every result.
	 */
	private static final byte[] padding1 = cs.encode("W03I5M3").array();
	private static final byte[] padding2 = cs.encode("R1NGAR0UND").array();
	private static final byte[] padding3 = cs.encode("TH3R0S135").array();

	public static MessageDigest getDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA");
	}

	/**
	 * Writes each byte as two uppercase hex digits. The mask maps negative bytes into the range 0
	 * to 255, so 0x0A gives "0A" and (byte)-1 gives "FF".
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuffer hexBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;

			if (b <= 0xF) {
				hexBuf.append("0");
			}

			hexBuf.append(Integer.toHexString(b).toUpperCase());
		}
		return (hexBuf.toString());
	}

	/**
	 * Feeds each element's default-charset bytes into one SHA digest in list order, giving 40 hex
	 * characters. A non-String element throws ClassCastException, and an empty list gives the hash
	 * of no input.
	 */
	public static String makeHash(ArrayList<?> keyStrings) throws NoSuchAlgorithmException {
		MessageDigest digest = getDigest();

		Iterator<?> it = keyStrings.iterator();
		while (it.hasNext()) {
			digest.update(((String) it.next()).getBytes());
		}

		return byteArrayToHexString(digest.digest());
	}

	public static boolean valid(String string) {
		// Both null and "" are invalid, while a string of spaces is valid.
		return string != null && string.length() > 0;
	}

	public static boolean isValidEmail(String email) {
		Pattern p = Pattern
				.compile("^[a-zA-Z]([\\w\\.-]*[a-zA-Z0-9])?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");

		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static String encryptPassword(String login, String pass, String keytext) {
		MessageDigest sha = null;

		try {
			sha = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}

		// Building and updating the salt
		ByteBuffer bb = ByteBuffer.allocate(1024);
		// The parts are written into a fixed 1024-byte buffer. If the three inputs plus the
		// padding exceed that, put throws BufferOverflowException.
		bb.put(padding1);
		bb.put(keytext.getBytes(StandardCharsets.UTF_8));
		bb.put(padding2);
		bb.put(login.getBytes(StandardCharsets.UTF_8));
		bb.put(padding3);
		bb.put(pass.getBytes(StandardCharsets.UTF_8));
		// Only bytes up to position are hashed, so the unused tail of the buffer has no effect on
		// the digest.
		sha.update(bb.array(), 0, bb.position());

		// hashing password
		byte[] digest = sha.digest();

		// making a readable hex string
		StringBuffer buf = new StringBuffer();
		// Produces lowercase hex, unlike byteArrayToHexString, so the two outputs cannot be
		// compared directly.
		for (int i, j = 0; j < digest.length; j++) {
			i = digest[j] & 0xFF;
			if (i < 16)
				buf.append("0");

			buf.append(Integer.toHexString(i));
		}

		return (buf.toString());
	}

	public static String prettyPrint(Object obj) {
		ReflectionToStringBuilder builder = new ReflectionToStringBuilder(obj, ToStringStyle.MULTI_LINE_STYLE);

		return (builder.toString());
	}

	public static String md5Encrypt(String plaintext) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(plaintext.getBytes("UTF-8"));

		byte[] raw = md.digest();
		// The 16-byte MD5 digest is returned as a 24-character Base64 string, including padding.
		return new String(Base64.encodeBase64(raw));
	}

	public static String stripHtml(String htmlText) {
		// Removes each shortest run from < to >, so "<b>hi</b>" becomes "hi". Because . does not
		// match a line break, a tag that spans lines stays in the text.
		return htmlText.replaceAll("\\<.*?>", "");
	}
}
