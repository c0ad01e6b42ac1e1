/*
 * Checks the annotation-driven table mapping against a live MySQL database. Before each test the
 * connection is wrapped in a proxy that records every Statement it hands out, both tables are
 * dropped and recreated, and Ann and Bob are inserted with ids 1 and 2. After each test every
 * recorded statement must be closed. Person maps a plain table with a BLOB column, and Note keeps
 * a String in a BLOB column. The tests drive inserts, selects, updates and deletes through these
 * instances and expect RecordNotFoundException when nothing matches.
 */
package com.torvavik.commons.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs against the database that README.md starts; see there for the settings. */
public class DBTableTest {

	@DBTable("people")
	public static class Person extends AbstractDBTable {
		private static final long serialVersionUID = 1L;
		private Integer id;
		private String name;
		private Date born;
		private Blob photo;

		@DBColumn("id")
		public Integer getId() { return id; }
		@DBColumn("id")
		public void setId(Integer id) { this.id = id; }
		@DBColumn("name")
		public String getName() { return name; }
		@DBColumn("name")
		public void setName(String name) { this.name = name; }
		@DBColumn("born")
		public Date getBorn() { return born; }
		@DBColumn("born")
		public void setBorn(Date born) { this.born = born; }
		@DBColumn("photo")
		public Blob getPhoto() { return photo; }
		@DBColumn("photo")
		public void setPhoto(Blob photo) { this.photo = photo; }
	}

	@DBTable("notes")
	public static class Note extends StringBlobTable {
		private static final long serialVersionUID = 1L;
		private Integer id;
		private String text;

		@DBColumn("id")
		public Integer getId() { return id; }
		@DBColumn("id")
		public void setId(Integer id) { this.id = id; }
		@DBColumn("text")
		public String getText() { return text; }
		@DBColumn("text") @DBBlob
		public void setText(String text) { this.text = text; }
	}

	/**
	 * Month 4 is May, as GregorianCalendar counts months from zero; whole minutes fit a DATETIME
	 * column, so the loaded value compares equal to the millisecond.
	 */
	private static final Date BORN = new GregorianCalendar(1990, 4, 17, 8, 30).getTime();

	private Connection conn;
	/** Every statement that the connection handed out, to be closed by the end of each test. */
	private final List<Statement> statements = new ArrayList<Statement>();

	/**
	 * A system property wins over the environment variable, and either one wins over the fallback.
	 */
	private static String setting(String property, String variable, String fallback) {
		String value = System.getProperty(property, System.getenv(variable));
		return value != null ? value : fallback;
	}

	private static Person person(Integer id, String name) {
		Person person = new Person();
		person.setId(id);
		person.setName(name);
		return person;
	}

	@Before
	public void createTables() throws Exception {
		Connection real = DBUtils.getMySQLConn(setting("db.url", "DB_URL", "jdbc:mysql://127.0.0.1:3306/torvavik_test?useSSL=false"),
				setting("db.user", "DB_USER", "torvavik"), setting("db.password", "DB_PASSWORD", "torvavik"));
		// Every call passes through to the real connection, and any Statement returned, including
		// prepared ones, is recorded for the check in close(). Unwrapping
		// InvocationTargetException rethrows the driver's own exception instead of a reflection
		// wrapper.
		conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			try {
				Object result = method.invoke(real, args);
				if (result instanceof Statement) {
					statements.add((Statement) result);
				}
				return result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		Statement statement = conn.createStatement();
		// Dropping and recreating both tables restarts the auto-increment counters, which is why
		// the two inserts below must return 1 and 2.
		statement.execute("DROP TABLE IF EXISTS people, notes");
		statement.execute("CREATE TABLE people (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), born DATETIME, photo BLOB)");
		statement.execute("CREATE TABLE notes (id INT AUTO_INCREMENT PRIMARY KEY, text BLOB)");
		statement.close();
		Person ann = person(null, "Ann");
		ann.setBorn(BORN);
		assertEquals(Integer.valueOf(1), ann.insertWithKey(conn));
		assertEquals(Integer.valueOf(2), person(null, "Bob").insertWithKey(conn, true));
	}

	@After
	public void close() throws Exception {
		for (Statement statement : statements) {
			// Fails the test if the mapping code, or the test itself, left any recorded statement
			// open.
			assertTrue("a statement was left open", statement.isClosed());
		}
		conn.close();
	}

	@Test
	public void insertWithNoKeyStoresNulls() throws Exception {
		person(7, "Cy").insertWithNoKey(conn);
		// Bob and Cy have no birth date or photo while Ann has a birth date, so two rows match;
		// Cy, with id 7, is expected after Bob's id 2.
		List<AbstractDBTable> found = new Person().selectSome(conn, "born IS NULL AND photo IS NULL", null);
		assertEquals(2, found.size());
		assertEquals("Cy", ((Person) found.get(1)).getName());
	}

	@Test
	public void selects() throws Exception {
		assertEquals(2, new Person().selectAll(conn).size());
		// With no where clause, the instance's non-null fields form the match, here name = Bob.
		List<AbstractDBTable> bobs = person(null, "Bob").selectSome(conn);
		assertEquals(1, bobs.size());
		assertEquals(Integer.valueOf(2), ((Person) bobs.get(0)).getId());
		// The placeholder list is sized by the array's length, two, and its slots are filled in
		// order from the Object array.
		List<AbstractDBTable> both = new Person().selectSome(conn, "name IN (" + DBUtils.getVariableString(new String[2]) + ")", new Object[] { "Ann", "Bob" });
		assertEquals(2, both.size());
		assertTrue(both.get(0).toString().contains("name=Ann"));
	}

	@Test
	public void selectOneLoadsTheRow() throws Exception {
		Person ann = person(1, null);
		ann.selectOne(conn);
		assertEquals("Ann", ann.getName());
		assertEquals(BORN.getTime(), ann.getBorn().getTime());
		try {
			person(99, null).selectOne(conn);
			fail();
		} catch (RecordNotFoundException expected) {
		}
	}

	@Test
	public void updateSetsNonNullFieldsWhereTheKeyMatches() throws Exception {
		// The change object's only non-null field is the name and the key's is the id, so one row
		// is renamed while born keeps its stored value; 1 is the changed row count.
		assertEquals(Integer.valueOf(1), person(null, "Ann Lee").update(conn, person(1, null)));
		Person ann = person(1, null);
		ann.selectOne(conn);
		assertEquals("Ann Lee", ann.getName());
		assertEquals(BORN.getTime(), ann.getBorn().getTime());
		try {
			person(null, "Nobody").update(conn, person(99, null));
			fail();
		} catch (RecordNotFoundException expected) {
		}
	}

	@Test
	public void deleteRemovesMatchingRows() throws Exception {
		// Both id and name must match; the second delete finds no row and throws.
		assertEquals(Integer.valueOf(1), person(2, "Bob").delete(conn));
		assertEquals(1, new Person().selectAll(conn).size());
		try {
			person(2, null).delete(conn);
			fail();
		} catch (RecordNotFoundException expected) {
		}
	}

	@Test
	public void blobColumns() throws Exception {
		Person cy = person(null, "Cy");
		cy.setPhoto(new SerialBlob("picture".getBytes()));
		// insertWithKey returns the new id, which becomes the key for loading the row back.
		Person loaded = person(cy.insertWithKey(conn), null);
		loaded.selectOne(conn);
		assertEquals("picture", DBUtils.Blob2String(loaded.getPhoto()));

		// Note keeps a String in a BLOB column, with DBBlob on its setter, and reads back the same
		// text.
		Note note = new Note();
		note.setText("hello");
		Note key = new Note();
		key.setId(note.insertWithKey(conn));
		key.selectOne(conn);
		assertEquals("hello", key.getText());
	}

	@Test
	public void rs2ObjectBuildsTheClassFromTheRow() throws Exception {
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("SELECT * FROM people WHERE id = 1");
		rs.next();
		Person ann = (Person) DBUtils.rs2Object(Person.class, rs.getMetaData(), rs);
		// Closing before the assertions is fine because the object already holds the values, and
		// it is needed for the check in close().
		statement.close();
		assertEquals("Ann", ann.getName());
		assertEquals(BORN.getTime(), ann.getBorn().getTime());
	}
}
