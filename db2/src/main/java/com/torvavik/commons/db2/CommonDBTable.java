/*
 * Holds the class map that selectOne uses to find setter parameter types, and prints any record
 * through StringUtils.prettyPrint.
 */
package com.torvavik.commons.db2;

import com.mysql.jdbc.Blob;
import com.torvavik.commons.lang.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public abstract class CommonDBTable implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Maps a driver value's class to the setter's declared type: for example, Timestamp maps to
	 * java.util.Date.
	 */
	protected static HashMap<Class<?>, Class<?>> classMapping = new HashMap<Class<?>, Class<?>>();

	static {
		classMapping.put(Timestamp.class, Date.class);
		classMapping.put(Blob.class, java.sql.Blob.class);
		classMapping.put(java.sql.Date.class, Date.class);
	}

	@Override
	public String toString()
	{
		return StringUtils.prettyPrint(this);
	}
}
