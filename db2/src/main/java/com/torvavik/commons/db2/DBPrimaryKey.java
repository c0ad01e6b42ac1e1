package com.torvavik.commons.db2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this annotation on the “get” getter method. Provide the name of the database field that is represented by the member field. The first letter of the get names rarely matches the database column name, so we need the column name from the database so we can build the sql statements, extract values from the database, or set member field values from the database. For example, the database column Cat_Num would might have the name mFieldName
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface DBPrimaryKey
{
	/**
	 * The database column name that the getter is tied to.
	 * @return
	 */
	public String value();
}
