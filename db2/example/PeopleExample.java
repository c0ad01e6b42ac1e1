/*
 * Runs one pass of the table mapping against a local MySQL database. Person maps the
 * example_people columns through its annotated getters and setters. main inserts two rows, lists
 * them, loads one, renames it and deletes the other. Each call takes the open connection, and a
 * fresh Person holds either the values to write or the key to match.
 */
import java.sql.Connection;
import java.util.Date;

import com.torvavik.commons.db2.AbstractDBTable;
import com.torvavik.commons.db2.DBColumn;
import com.torvavik.commons.db2.DBTable;
import com.torvavik.commons.db2.DBUtils;

/** What a caller writes: a table class, then insert, list, load, update and delete. */
public class PeopleExample {

	@DBTable("example_people")
	public static class Person extends AbstractDBTable {
		private static final long serialVersionUID = 1L;
		private Integer id;
		private String name;
		private Date born;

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
	}

	public static void main(String[] args) throws Exception {
		Connection conn = DBUtils.getMySQLConn("jdbc:mysql://127.0.0.1:3306/torvavik_test?useSSL=false", "torvavik", "torvavik");
		// The table is created only when missing, so repeated runs keep adding rows and the
		// printed ids keep growing.
		conn.createStatement().execute("CREATE TABLE IF NOT EXISTS example_people (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), born DATETIME)");

		Person ann = new Person();
		ann.setName("Ann");
		ann.setBorn(new Date());
		Integer annId = ann.insertWithKey(conn);
		System.out.println("Inserted Ann with id " + annId);
		Person bob = new Person();
		bob.setName("Bob");
		Integer bobId = bob.insertWithKey(conn);
		System.out.println("Inserted Bob with id " + bobId);

		System.out.println("All rows: " + new Person().selectAll(conn));

		// Used only as the match for the update below; its sole non-null field is the id.
		Person key = new Person();
		key.setId(annId);
		Person loaded = new Person();
		loaded.setId(annId);
		loaded.selectOne(conn);
		System.out.println("Loaded: " + loaded);

		// Only the name is set, so the update writes just that column.
		Person change = new Person();
		change.setName("Ann Lee");
		System.out.println("Updated rows: " + change.update(conn, key));

		Person gone = new Person();
		gone.setId(bobId);
		System.out.println("Deleted rows: " + gone.delete(conn));
		conn.close();
	}
}
