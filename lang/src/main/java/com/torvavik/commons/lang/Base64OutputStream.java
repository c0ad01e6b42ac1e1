package com.torvavik.commons.lang;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes what it is given, Base64-encoded on one line, to the stream that it wraps. The last
 * bytes and their padding are written when it is closed.
 */
public class Base64OutputStream extends FilterOutputStream {

	public Base64OutputStream(OutputStream out) {
		// Leftover bytes and padding are written only by close, which also closes the wrapped
		// stream. A flush alone does not write them.
		super(Base64.getEncoder().wrap(out));
	}
}
