package com.torvavik.commons.lang;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Extends the Apache Commons BeanUtils, so its static helpers can also be called through this
 * class.
 */
public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {

	/**
	 * Executes a set method on a String with a null value for each field in a class.
	 * Can be used to null out a string class.
	 * @param myClass A class with all String fields
	 * @param myObject An instantiated class which you want to null out all of the String fields
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	public static void setFieldsToNull(Class<?> myClass, Object myObject) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
		// getDeclaredFields includes private and static fields but not inherited ones. Each field
		// needs a public set method that takes a String, such as setName for name, or getMethod
		// throws NoSuchMethodException.
		Field[] fields = myClass.getDeclaredFields();
		
		for (Field field : fields) {
			String fieldName = field.getName();
			String methodName = "set" + WordUtils.capitalize(fieldName);
			Method m = myClass.getMethod(methodName, String.class);
			m.invoke(myObject, new Object[] { null });
		}
	}

	protected static Method getGetter(Class<?> myClass, String fieldName) throws SecurityException, NoSuchMethodException {
		// Requires a public get method with no parameters, such as getName for name.
		String methodName = "get" + WordUtils.capitalize(fieldName);
		return myClass.getMethod(methodName, (Class[]) null);
	}

	protected static Method getSetter(Class<?> myClass, String fieldName) throws SecurityException, NoSuchMethodException, NoSuchFieldException {
		// The field must be declared in myClass itself, and its type chooses which setter overload
		// is used.
		Field f = myClass.getDeclaredField(fieldName);
		String methodName = "set" + WordUtils.capitalize(fieldName);
		return myClass.getMethod(methodName, f.getType());
	}
}
