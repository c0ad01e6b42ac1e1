/*
 * Maps annotated subclasses onto database rows by reflection: the class's @DBTable value names the
 * table, and each public getter or setter carrying @DBColumn names a column. The insert and update
 * methods read the getters to build column lists and bind their values. The read methods run a
 * query and turn each row into a fresh instance through rs2Object, which fills the @DBColumn
 * setters. makeSelectStatement turns the record's non-null getter values into an AND-joined
 * equality WHERE clause, and selectSome, selectOne and delete all share it. Subclasses need
 * @DBTable and a no-argument constructor reachable by Class.newInstance.
 */
package com.torvavik.commons.db2;

import com.torvavik.commons.lang.StringUtils;

import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDBTable extends CommonDBTable
{
	private static final long serialVersionUID = 1L;
	protected static final String LOGNAME = "com.torvavik.commons.db2";

	protected boolean requireExactMatch; // in the rs2Object method, when false, columns missing from the result set are skipped instead of read

	public AbstractDBTable()
	{
		this.requireExactMatch = false;
	}

	public AbstractDBTable(boolean requireExactMatch)
	{
		this.requireExactMatch = requireExactMatch;
	}

	/**
	 * Only use when there is no where clause
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public List<AbstractDBTable> selectAll(Connection conn) throws Exception
	{
		Logger logger = LogManager.getLogger(LOGNAME);
		// A subclass without @DBTable makes getAnnotation return null, so this throws
		// NullPointerException before any SQL is built.
		String tableName = this.getClass().getAnnotation(DBTable.class).value();

		String sql = "SELECT * FROM " + tableName;
		logger.debug(sql);

		// The ResultSet is closed along with the Statement when this block ends, so every row is
		// turned into an object before returning.
		try (Statement statement = conn.createStatement()) {
			ResultSet rs = statement.executeQuery(sql);

			ResultSetMetaData rsmd = rs.getMetaData();

			List<AbstractDBTable> records = new ArrayList<AbstractDBTable>();
			while (rs.next()) {
				records.add(rs2Object(rsmd, rs));
			}

			return records;
		}
	}

	/**
	 * return all rows in a table that match the non-null fields of this record
	 * For instance, if Surveys.surveyID is set to 1, it will return all records where surveyID = 1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public List<AbstractDBTable> selectSome(Connection conn) throws Exception
	{
		// This record only supplies the filter values and is not changed; each matching row
		// becomes a new instance.
		try (PreparedStatement statement = makeSelectStatement(conn, "SELECT * FROM")) {
			ResultSet rs = statement.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();

			List<AbstractDBTable> records = new ArrayList<AbstractDBTable>();
			while (rs.next()) {
				records.add(rs2Object(rsmd, rs));
			}

			return records;
		}
	}

	/**
	 * Allows any where Clause
	 * @param conn
	 * @param whereClause
	 * @param values
	 * @return
	 * @throws Exception
	 */
	public List<AbstractDBTable> selectSome(Connection conn, String whereClause, Object[] values) throws Exception
	{
		List<AbstractDBTable> records = new ArrayList<AbstractDBTable>();

		String tableName = this.getClass().getAnnotation(DBTable.class).value();

		String sql = "SELECT * FROM " + tableName + " WHERE " + whereClause;
		Logger logger = LogManager.getLogger(LOGNAME);
		logger.debug(sql);
		logger.debug(StringUtils.prettyPrint(values));

		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// Values are bound in array order to the ? marks in whereClause, starting at JDBC
			// index 1; a null or empty array binds nothing, so the clause must then contain no ?
			// marks.
			if (values != null && values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i+1, values[i]);
				}
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				records.add(rs2Object(rsmd, rs));
			}
		}

		return records;
	}

	/**
	 * search for the key for this DBTable instance and fill in the fields for this record
	 * @param conn
	 * @throws Exception
	 */
	public void selectOne(Connection conn) throws Exception
	{
		try (PreparedStatement statement = makeSelectStatement(conn, "SELECT * FROM")) {
			ResultSet rs = statement.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			Class<?> myClass = null;

			// Only the first matching row is used, and any further rows are ignored.
			if (rs.next()) {
				AbstractDBTable table = rs2Object(rsmd, rs);
				for (Method getter : table.getClass().getMethods()) {
					if (getter.getName().startsWith("get")) {
						DBColumn column = getter.getAnnotation(DBColumn.class);
						if (column != null) {
							// For example, getSurveyID becomes setSurveyID; the ^ anchor replaces
							// only the leading prefix.
							String setterName = getter.getName().replaceAll("^get", "set");
							Object value = getter.invoke(table, (Object[])null);
							// Null column values are skipped, so the fields already on this record
							// keep their values.
							if (value != null) {
								// The driver may return subclasses such as Timestamp while the
								// setter takes java.util.Date, so the mapped type is used in the
								// setter lookup; getMethod needs an exact parameter match and
								// throws NoSuchMethodException otherwise.
								if (classMapping.containsKey(value.getClass())) {
									myClass = classMapping.get(value.getClass());
								} else {
									myClass = value.getClass();
								}
								Method setter = this.getClass().getMethod(setterName, myClass);
								setter.invoke(this, value);
							}
						}
					}
				}
			} else {
				throw new RecordNotFoundException();
			}
		}
	}

	public void insertWithNoKey(Connection conn) throws Exception
	{
		Logger logger = LogManager.getLogger(LOGNAME);
		String tableName = this.getClass().getAnnotation(DBTable.class).value();

		StringBuffer sqlBuffer = new StringBuffer("INSERT INTO ");
		sqlBuffer.append(tableName);

		List<String> columnList = new ArrayList<String>();
		List<Object> valueList = new ArrayList<Object>();

		// The order of getMethods is not fixed, but each column and its value are added in the
		// same pass, so position i of both lists stays paired; null getter values are inserted as
		// well.
		for (Method method : this.getClass().getMethods()) {
			if (method.getName().startsWith("get")) {
		        DBColumn dbField = method.getAnnotation(DBColumn.class);
		        if (dbField != null) {
					columnList.add(dbField.value());
					valueList.add(method.invoke(this, (Object[])null));
				}
			}
		}

		sqlBuffer.append("(" + StringUtils.join(columnList.iterator(), ",")  + ")");
		sqlBuffer.append(" VALUES (");
		// Emits one ? placeholder per collected column, matching the binding loop below.
		sqlBuffer.append(StringUtils.repeat("?", ",", columnList.size()));
		sqlBuffer.append(")");

		logger.debug(sqlBuffer.toString());

		try (PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString())) {
			for (int i = 0; i < valueList.size(); i++) {
				ps.setObject(i+1, valueList.get(i));
			}

			ps.executeUpdate();
		}
	}

	/** return record key */
	public Integer insertWithKey(Connection conn) throws Exception
	{
		return this.insertWithKey(conn, false);
	}

	/** return record key */
	public Integer insertWithKey(Connection conn, boolean displaySQL) throws Exception
	{
		String tableName = this.getClass().getAnnotation(DBTable.class).value();

		StringBuffer sqlBuffer = new StringBuffer("INSERT INTO ");
		sqlBuffer.append(tableName);

		List<String> columnList = new ArrayList<String>();
		List<Object> valueList = new ArrayList<Object>();

		for (Method method : this.getClass().getMethods()) {
			if (method.getName().startsWith("get")) {
		        DBColumn dbField = method.getAnnotation(DBColumn.class);
		        if (dbField != null) {
					columnList.add(dbField.value());
					valueList.add(method.invoke(this, (Object[])null));
				}
			}
		}

		sqlBuffer.append("(" + StringUtils.join(columnList.iterator(), ",")  + ")");
		sqlBuffer.append(" VALUES (");
		sqlBuffer.append(StringUtils.repeat("?", ",", columnList.size()));
		sqlBuffer.append(")");

		// When asked, the statement is printed to standard output here, not sent to the logger.
		if (displaySQL) {
		    System.out.println(sqlBuffer.toString());
		}

		try (PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString(), Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < valueList.size(); i++) {
				ps.setObject(i+1, valueList.get(i));
			}

			ps.executeUpdate();

			ResultSet rs = ps.getGeneratedKeys();
			// Moves to the first generated-key row and reads the driver's GENERATED_KEY column;
			// the int is boxed to Integer on return.
			rs.absolute(1);
			int id = rs.getInt("GENERATED_KEY");
			rs.close();
			return id;
		}
	}

	/**
	 * The caller owns the returned PreparedStatement and must close it. With surveyID=1 set and
	 * every other getter returning null, "SELECT * FROM" gives "SELECT * FROM Surveys WHERE
	 * surveyID=?" with 1 bound at index 1.
	 */
	protected PreparedStatement makeSelectStatement(Connection conn, String selectClause) throws Exception
	{
		Logger logger = LogManager.getLogger(LOGNAME);
		String tableName = this.getClass().getAnnotation(DBTable.class).value();
		List<String> whereClauses = new ArrayList<String>();
		List<Object> whereValues = new ArrayList<Object>();

		for (Method method : this.getClass().getMethods()) {
			if (method.getName().startsWith("get")) {
		        DBColumn dbField = method.getAnnotation(DBColumn.class);
		        if (dbField != null) {
					String columnName = dbField.value();
					Object value = method.invoke(this, (Object[])null);
					if (value != null) {
						whereClauses.add(columnName + "=?");
						whereValues.add(value);
					}
				}
			}
		}

		// Because selectClause is only a prefix, delete can pass "DELETE FROM" and reuse the same
		// WHERE clause and bindings.
		String sql = selectClause + " " + tableName + " WHERE " + StringUtils.join(whereClauses.iterator(), " AND ");
		logger.debug(sql);

		PreparedStatement ps = conn.prepareStatement(sql);

		for (int i = 0; i < whereValues.size(); i++) {
			ps.setObject(i + 1, whereValues.get(i));
		}

		return ps;
	}

	/**
	 * UPDATE this.tableName SET the non-null fields of this record WHERE the non-null fields of key match. will throw RecordNotFoundException if no row is updated. returns update count
	 * @param conn
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public Integer update(Connection conn, AbstractDBTable key) throws Exception
	{
		String tableName = this.getClass().getAnnotation(DBTable.class).value();

		StringBuffer sqlBuffer = new StringBuffer("UPDATE ");
		sqlBuffer.append(tableName);
		sqlBuffer.append(" SET ");

		List<String> columnList = new ArrayList<String>();
		List<Object> valueList = new ArrayList<Object>();

		Object obj;
		// Only non-null getter values go into SET, so fields left null keep their stored column
		// values.
		for (Method method : this.getClass().getMethods()) {
			if (method.getName().startsWith("get")) {
		        DBColumn dbField = method.getAnnotation(DBColumn.class);
		        if (dbField != null) {
		        	obj = method.invoke(this, (Object[])null);
		        	if (obj != null) {
						columnList.add(dbField.value() + "=?");
						valueList.add(obj);
		        	}
				}
			}
		}

		sqlBuffer.append(StringUtils.join(columnList.iterator(), ","));

		sqlBuffer.append(" WHERE ");

		List<String> whereList = new ArrayList<String>();
		List<Object> whereValue = new ArrayList<Object>();

		// The key is read through its own class's getters, so it can be a different table class or
		// a partly filled copy.
		for (Method method : key.getClass().getMethods()) {
			if (method.getName().startsWith("get")) {
		        DBColumn dbField = method.getAnnotation(DBColumn.class);
		        if (dbField != null) {
		        	obj = method.invoke(key, (Object[])null);
		        	if (obj != null) {
						whereList.add(dbField.value() + "=?");
						whereValue.add(obj);
		        	}
				}
			}
		}

		sqlBuffer.append(StringUtils.join(whereList.iterator(), " AND "));

		Logger logger = LogManager.getLogger(LOGNAME);
		logger.debug(sqlBuffer.toString());
		logger.debug(key);
		try (PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString())) {
			// SET values are bound first and key values after them, in the order the SQL lists
			// them; with two SET fields and one key field, indexes 1 and 2 take the SET values and
			// index 3 the key.
			Integer psSeq = 1;
			for (int i = 0; i < valueList.size(); i++) {
				ps.setObject(psSeq, valueList.get(i)); // set the fields to be updated
				psSeq++;
			}

			for (int i = 0; i < whereValue.size(); i++) {
				ps.setObject(psSeq, whereValue.get(i)); // set the fields that make up the key
				psSeq++;
			}

			int updateCount = ps.executeUpdate();

			// An update that matches no rows is reported as RecordNotFoundException instead of
			// returning 0.
			if (updateCount == 0) {
				throw new RecordNotFoundException();
			}
			return updateCount;
		}
	}

	public Integer delete(Connection conn) throws Exception
	{
		// Every non-null field of this record becomes an equality condition, so each row matching
		// all of them is deleted.
		try (PreparedStatement ps = makeSelectStatement(conn, "DELETE FROM")) {
			Integer updateCount = ps.executeUpdate();

			if (updateCount == 0) {
				throw new RecordNotFoundException();
			}
			return updateCount;
		}
	}

	public AbstractDBTable rs2Object(ResultSetMetaData rsmd, ResultSet rs) throws Exception
	{
		Logger logger = LogManager.getLogger(LOGNAME);
		Method[] methods = this.getClass().getMethods();
		// Each call builds a new instance of the runtime class, so subclass rows come back as that
		// subclass.
		AbstractDBTable record = this.getClass().newInstance();
		Object object;

		List<String> columnList = new ArrayList<String>();
		// JDBC column indexes start at 1; the collected names are what the presence check below
		// compares against.
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			columnList.add(rsmd.getColumnName(i + 1));
		}

		for (Method method : methods) {
			if (method.getName().startsWith("set")) {
				DBColumn dbField = method.getAnnotation(DBColumn.class);
				if (dbField != null) {
					String columnName = dbField.value();
					Class<?> myClass = method.getParameterTypes()[0];
					// Blob setters are always read with getBlob, whether or not requireExactMatch
					// is set or the column is listed.
					if (myClass.getCanonicalName().equals("java.sql.Blob") ) {
						// Blob setters are filled through getBlob
						Blob blob = rs.getBlob(columnName);
						method.invoke(record, blob);
					} else if ((!requireExactMatch && columnList.contains(columnName)) || requireExactMatch) {
						object = rs.getObject(columnName);
						try {
							method.invoke(record, object);
						} catch (IllegalArgumentException e) {
							logger.fatal("IllegalArgumentException in " + LOGNAME + ".AbstractDBTable:rs2Object");
							logger.fatal("ColumnName: " + columnName);
							logger.fatal("rs class: " + (object == null ? "null" : object.getClass().getName()));
							logger.fatal("Method: " + method.getName());
							System.out.println("Column Name: " + columnName);
							throw e;
						}
					}
				}
			}
		}
		return record;
	}
}
