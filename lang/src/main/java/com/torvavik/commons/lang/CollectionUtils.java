/*
 * Builds a map from a list by reading one bean property of each element through its public getter,
 * found by reflection and keyed on the getter's return value.
 */
package com.torvavik.commons.lang;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
	public static Map List2Map(List<?> someList, Class<?> myClass, String keyField) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		Map outmap = new HashMap();
		String methodName = "get" + WordUtils.capitalize(keyField);
		// The getter is looked up once, before the loop. It must be public and take no arguments,
		// or NoSuchMethodException is thrown before any element is read.
		Method m = myClass.getMethod(methodName, (Class[]) null);
		for(Object obj : someList){
			Object value = m.invoke(obj, (Object[]) null);
			// A later element with an equal key replaces an earlier one. For example, keys 1, 2, 1
			// leave two entries, with the third element under key 1.
			outmap.put(value, obj);
		}
		
		return outmap;
	}
}
