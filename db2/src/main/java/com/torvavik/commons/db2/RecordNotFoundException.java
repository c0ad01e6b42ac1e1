package com.torvavik.commons.db2;

/**
 * Thrown when no row matches a select, or no row is changed by an update or delete.
 */
public class RecordNotFoundException extends Exception
{
	/**
	 * No message or cause is set, so callers tell this case apart by its type alone.
	 */
	private static final long serialVersionUID = 1L;
}
