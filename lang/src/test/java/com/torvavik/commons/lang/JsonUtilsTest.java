/*
 * Checks JSON conversion, pretty printing and the HTTP fetch in JsonUtils. It uses UtilsTest's
 * Person bean and a local HTTP server that echoes the request's Authorization header.
 */
package com.torvavik.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.GregorianCalendar;

import org.codehaus.jackson.JsonParseException;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.torvavik.commons.lang.UtilsTest.Person;

public class JsonUtilsTest {

	public static class Meeting {
		/**
		 * A private field with no getter, so the pretty printer has to read fields directly to
		 * show it.
		 */
		private GregorianCalendar when = new GregorianCalendar(2026, 0, 2);
	}

	@Test
	public void beanToJsonAndBack() throws Exception {
		String json = JsonUtils.object2JSON(new Person("Ann", "ann@example.com"));
		// An unknown property is spliced in first to show that reading ignores properties the
		// class lacks.
		Person back = (Person) JsonUtils.JSON2Object(json.replace("{", "{\"unknown\":1,"), Person.class);
		assertEquals("Ann", back.getName());
		assertEquals("ann@example.com", back.getEmail());
	}

	@Test
	public void malformedJsonThrowsJsonException() {
		try {
			// The missing colon is a parse error, expected to arrive wrapped with Jackson's
			// exception as its cause.
			JsonUtils.JSON2Object("{\"name\" \"Ann\"}", Person.class);
			fail();
		} catch (JsonException e) {
			assertTrue(e.getCause() instanceof JsonParseException);
		}
	}

	@Test
	public void printing() {
		String json = "{\"a\":1,\"b\":[1,2]}";
		String pretty = JsonUtils.prettyPrint(json);
		// Removing all whitespace gives back the input, so pretty printing only adds whitespace;
		// array items sit on their own lines under four spaces.
		assertEquals(json, pretty.replaceAll("\\s", ""));
		assertTrue(pretty, pretty.contains(",\n    2"));
		assertTrue(JsonUtils.prettyPrint(new Meeting(), "yyyy-MM-dd").contains("when=2026-01-02"));
		assertTrue(StringUtils.prettyPrint(new Person("Ann", null)).contains("name=Ann"));
		assertTrue(new Person("Ann", null).toString().contains("name=Ann"));
	}

	@Test
	public void getJsonSendsBasicAuthAndWraps() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("[\"" + exchange.getRequestHeaders().getFirst("Authorization") + "\"]").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals("{\"key\":[\"Basic dXNlcjpwYXNz\"]}", JsonUtils.getJson(url, "user", "pass", "key"));
			// With no password no Authorization header is sent, so the echoed value is the string
			// null. With no key, the body comes back unwrapped.
			assertEquals("[\"null\"]", JsonUtils.getJson(url, "user", null, null));
		} finally {
			server.stop(0);
		}
	}
}
