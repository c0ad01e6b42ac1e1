/*
 * Round-trips an object through Java serialization as a byte array; unSerializeObject reads back
 * what serializeObject writes.
 */
package com.torvavik.commons.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectUtils {
	public static byte[] serializeObject(Object attribute) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(baos);
		oout.writeObject(attribute);
		// Closing flushes the object stream, so toByteArray returns the complete serialized form.
		oout.close();

		return(baos.toByteArray());
	}

	public static Object unSerializeObject(byte[] attribute) throws IOException, ClassNotFoundException{
		// A null array gives null instead of an exception.
		if(attribute != null){
			ByteArrayInputStream bais = new ByteArrayInputStream(attribute);
			ObjectInputStream objectIn = new ObjectInputStream(bais);

			return(objectIn.readObject());
		}
		return(null);
	}
}
