/*
 * A checked exception with the four usual Exception constructors, each passing its message and
 * cause straight to the superclass.
 */
package com.torvavik.commons.lang;

public class LangException extends Exception {

	private static final long serialVersionUID = 4810990975589299131L;

	public LangException(){
		super();
	}
	
	public LangException(String message, Throwable cause){
		super(message, cause);
	}
	
	public LangException(String message){
		super(message);
	}
	
	public LangException(Throwable cause){
		super(cause);
	}
	
}
