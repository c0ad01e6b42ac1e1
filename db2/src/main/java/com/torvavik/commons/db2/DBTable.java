package com.torvavik.commons.db2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Name of the database table for the DBTable subclass
 *
 * List only the fields from the table that need to be described in the object. You can set the private attribute to null and then do selects based on the fields that do exist.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DBTable
{
	/**
	 * The name of the database table that is represented by this class.
	 * @return
	 */
	public String value();
}
