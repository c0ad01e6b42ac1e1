package com.torvavik.commons.lang;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Gives subclasses a toString that lists this object's fields reflectively, one per line, in
 * ReflectionToStringBuilder's multi-line style.
 */
public abstract class TheBeanThing {

	@Override
	public String toString() {
		ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		return (builder.toString());
	}
}
