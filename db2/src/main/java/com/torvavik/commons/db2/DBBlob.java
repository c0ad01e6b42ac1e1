package com.torvavik.commons.db2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a setter whose java.sql.Blob column is read as a string
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DBBlob
{
}
