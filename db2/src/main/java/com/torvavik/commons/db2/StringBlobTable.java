/*
 * Reads rows like AbstractDBTable, except that setters also marked @DBBlob receive their blob
 * column decoded to a String. The other @DBColumn setters get rs.getObject values, and each
 * annotated column is read without checking that the result set contains it.
 */
package com.torvavik.commons.db2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StringBlobTable extends AbstractDBTable
{
	private static final long serialVersionUID = 4130204669794312691L;

	@Override
	public AbstractDBTable rs2Object(ResultSetMetaData rsmd, ResultSet rs) throws Exception
	{
	      Method[] methods = this.getClass().getMethods();

	      AbstractDBTable record = this.getClass().newInstance();

	      for (Method method : methods) {
	    	  if (method.getName().startsWith("set")) {
	    		  DBColumn dbField = method.getAnnotation(DBColumn.class);
	    		  DBBlob blobField = method.getAnnotation(DBBlob.class);
	    		  if (dbField != null) {
	    			  String columnName = dbField.value();
	    			  // A null blob skips the setter call, leaving the new record's field at its
	    			  // default.
	    			  if (blobField != null) {
	    				  Blob blob = rs.getBlob(columnName);
	    				  if (blob != null) {
							String aux;
							StringBuffer buffer = new StringBuffer();
							// readLine strips the line breaks, so multi-line text is concatenated;
							// decoding uses the platform default charset.
							try (BufferedReader br = new BufferedReader(new InputStreamReader(blob.getBinaryStream()))) {
								while ((aux = br.readLine()) != null) buffer.append(aux);
							}
		    				method.invoke(record, buffer.toString());
	    				  }
	    			  } else {
		    			  Object object = rs.getObject(columnName);
		    			  try {
		    				  method.invoke(record, object);
		    			  } catch (IllegalArgumentException e) {
		    				  Logger logger = LogManager.getLogger(LOGNAME);
		    				  logger.fatal("ColumnName: " + columnName);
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
