/*
 * Checks the bean, collection and serialization helpers on a small Person bean, which
 * JsonUtilsTest also uses.
 */
package com.torvavik.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

	/**
	 * Serializable for the round trip below, with a getter and a setter for each String field.
	 */
	public static class Person extends TheBeanThing implements Serializable {
		private String name, email;

		public Person() {
		}

		public Person(String name, String email) {
			this.name = name;
			this.email = email;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}

	@Test
	public void setFieldsToNullClearsEveryStringField() throws Exception {
		Person ann = new Person("Ann", "ann@example.com");
		// Both fields are Strings, so both must come back null.
		BeanUtils.setFieldsToNull(Person.class, ann);
		assertNull(ann.getName());
		assertNull(ann.getEmail());
	}

	@Test
	public void list2MapKeysByGetter() throws Exception {
		Person ann = new Person("Ann", "ann@example.com"), bob = new Person("Bob", "bob@example.com");
		// Keys come from each bean's name property, and the values are the same instances, not
		// copies.
		Map<?, ?> byName = CollectionUtils.List2Map(Arrays.asList(ann, bob), Person.class, "name");
		assertEquals(2, byName.size());
		assertSame(bob, byName.get("Bob"));
	}

	@Test
	public void serializeRoundTrips() throws Exception {
		Person back = (Person) ObjectUtils.unSerializeObject(ObjectUtils.serializeObject(new Person("Ann", "ann@example.com")));
		assertEquals("ann@example.com", back.getEmail());
		// A null input gives null instead of an error.
		assertNull(ObjectUtils.unSerializeObject(null));
	}
}
