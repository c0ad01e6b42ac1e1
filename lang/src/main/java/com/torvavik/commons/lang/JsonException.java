/*
 * Wraps a failure from JSON reading or writing, keeping the cause.
 */
package com.torvavik.commons.lang;

public class JsonException extends LangException {

	private static final long serialVersionUID = 1L;

	public JsonException(Throwable cause){
		super(cause);
	}
}
