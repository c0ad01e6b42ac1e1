/*
 * Static JDBC helpers: a placeholder list for IN clauses, a MySQL connection through
 * DriverManager, blob-to-text reading, and a reflective row reader for any class with @DBColumn
 * setters.
 */
package com.torvavik.commons.db2;

import com.mysql.jdbc.Driver;
import com.torvavik.commons.lang.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DBUtils
{
	/**
	 * build string like
	 * ?,?,?
	 * for your sql IN (?,?,?)
	 * @param params
	 * @return
	 */
	public static String getVariableString(String [] params)
	{
		StringBuffer variableString = new StringBuffer();
		for (int i=0; i<params.length; i++) {
			variableString.append("?,");
		}

		// With three params the loop builds "?,?,?," and removeEnd drops the final comma to give
		// "?,?,?"; an empty array gives an empty string.
		return StringUtils.removeEnd(variableString.toString(), ",");
	}


	public static Connection getMySQLConn(String dbURL, String dbID, String dbPass) throws SQLException
	{
		try {
			// Loading the class registers the driver, once per JVM.
			Class.forName(Driver.class.getName());
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		return DriverManager.getConnection(dbURL, dbID, dbPass);
	}


	public static String Blob2String(Blob blob) throws SQLException, IOException
	{
		String aux;
		StringBuffer buffer = new StringBuffer();
		if (blob != null) {
			// readLine drops the line terminators, so multi-line content is joined with nothing
			// between the lines; bytes are decoded with the platform default charset, and a null
			// blob gives an empty string.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(blob.getBinaryStream()))) {
				while ((aux = br.readLine()) != null) buffer.append(aux);
			}
		}
		return buffer.toString();
	}

	/*
	 * Builds an instance of myClass from the current row through its @DBColumn setters.
	 */
	public static Object rs2Object(Class<?> myClass, ResultSetMetaData rsmd, ResultSet rs) throws Exception
	{
		Method[] methods = myClass.getMethods();
		Object object, record;
		record = myClass.newInstance();

		for (Method method : methods) {
			if (method.getName().startsWith("set")) {
				DBColumn dbField = method.getAnnotation(DBColumn.class);
				if (dbField != null) {
					String columnName = dbField.value();
					// Unlike AbstractDBTable.rs2Object, every annotated column is read without
					// checking the metadata, so a column missing from the query makes getObject
					// fail.
					object = rs.getObject(columnName);
					method.invoke(record, object);
				}
			}
		}

		return record;
	}
}
