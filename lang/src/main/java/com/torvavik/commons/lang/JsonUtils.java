/*
 * Converts objects to and from JSON with a Jackson ObjectMapper and renders objects or raw JSON
 * text as indented, multi-line strings. getJson fetches a JSON body over a URL connection. When
 * credentials are given, it builds a Basic authorization header through base64Encode.
 * prettyPrint(Object, String) drives the nested PrettyPrinter, while prettyPrint(String) works on
 * characters alone.
 */
package com.torvavik.commons.lang;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class JsonUtils {
	/**
	 * A multi-line reflective toString whose only change is to render Calendar field values as
	 * text in dateFormat.
	 */
	public static class PrettyPrinter extends ReflectionToStringBuilder{

		private String dateFormat;

        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }

        public PrettyPrinter(Object object, ToStringStyle style, String dateFormat){
            super(object, style);
            this.dateFormat = dateFormat;
        }

        @Override
        public Object getValue(Field field) throws IllegalArgumentException, IllegalAccessException {
            Object returnValue = super.getValue(field);

            // The check runs on the value the superclass has already read, so every non-Calendar
            // value passes through unchanged. A new SimpleDateFormat is built for each Calendar
            // field.
            if(returnValue instanceof Calendar) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                return sdf.format(((Calendar)returnValue).getTime());
            }
            else {
                return returnValue;
            }
        }

	}

	/**
	 * Writes a Json string representation of an Object.
	 * @param obj - Object to be written as JSON
	 * @return A JSON String representation of the Obj
	 * @throws JsonException
	 */
	public static String object2JSON(Object obj) throws JsonException{
		try {
			ObjectMapper mapper = new ObjectMapper();
			// With this feature off, objects that expose no properties serialize as {} instead of
			// making Jackson throw.
			mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
			return(mapper.writeValueAsString(obj));
		} catch (Exception e) {
			// Every failure, checked or unchecked, reaches the caller as a JsonException that
			// wraps the cause.
			throw new JsonException(e);
		}
	}

	/**
	 * Reads JSON and transforms it into an Object of myClass type.
	 * @param json - string to be transformed into the object
	 * @param myClass - type of object to be returned
	 * @return
	 * @throws JsonException
	 */
	public static Object JSON2Object(String json, Class<?> myClass) throws JsonException{
		try {
			ObjectMapper mapper = new ObjectMapper();
			// JSON properties with no matching field or setter are skipped instead of failing the
			// read.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			return mapper.readValue(json, myClass);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

    public static String prettyPrint(Object obj, String dateFormat) {
		PrettyPrinter builder = new PrettyPrinter(obj, ToStringStyle.MULTI_LINE_STYLE, dateFormat);
		return builder.toString();
	}

	public static String prettyPrint(String json) {
		StringBuffer prettyJson = new StringBuffer();
		List<String> indentCharacters = Arrays.asList("{", "[");
		List<String> outdentCharacters = Arrays.asList("}", "]");
		List<String> newLineCharacters = Arrays.asList(",");

		// The depth starts at -4 so the outermost opener gets width 0. For example, {"a":[1]}
		// yields "\n{", then "a":, then "\n   [" (padded to width 4), then 1, "\n   ]" and "\n}".
		int indent = -4;
		for(int i=0; i < json.length(); i++) {
			String character = json.substring(i, i+1);
			if(indentCharacters.contains(character)) {
				indent += 4;
				prettyJson.append("\n" + StringUtils.leftPad(character, indent));
			} else if(outdentCharacters.contains(character)) {
				prettyJson.append("\n" + StringUtils.leftPad(character, indent));
				// The depth is lowered only after the closer is written, so the closer gets the
				// same padding as its opener.
				indent -= 4;
			} else if(newLineCharacters.contains(character)) {
				// Text after a comma starts a new line padded with exactly indent spaces, one more
				// than the padding of the brackets at that depth.
				prettyJson.append(character + "\n" + StringUtils.leftPad("", indent));
			} else {
				prettyJson.append(character);
			}
		}

		return prettyJson.toString();
	}

	/**
	 * Takes the bytes of s in the platform default charset and writes them through the stream into
	 * bOut. The stream is closed before bOut is read, and the result is decoded with the default
	 * charset.
	 */
	public static String base64Encode(String s) throws JsonException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		Base64OutputStream out =  new Base64OutputStream(bOut);

		try {
			out.write(s.getBytes());
			out.flush();
		    out.close();
		} catch(IOException exception) {
		    exception.printStackTrace();
		    throw(new JsonException(exception));
		}
	    return(bOut.toString());
	}

	public static String getJson(String urlString, String userid, String password, String wrapperKey) throws IOException, JsonException {
		// Write the http headers in order to insert the appropriate headers into the connection
		URL url = new URL(urlString);
		URLConnection urlConnection = url.openConnection();

		// The header is added only when both values are non-null. Its value is the Base64 of
		// "userid:password".
		if((userid != null) && (password != null)) {
			String input = userid + ":" + password;
			String encoding = base64Encode(input);
			urlConnection.setRequestProperty("Authorization", "Basic " + encoding);
		}

		BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		StringBuffer sb = new StringBuffer();
		String line;
		try {
			// readLine drops line terminators, so the lines of a multi-line response are joined
			// with nothing between them.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			rd.close();
		}

		String result = sb.toString();

        // If a wrapper key exists, wrap it in a json object
		if(wrapperKey != null) {
			// For example, wrapperKey "items" and body [1,2] give {"items":[1,2]}.
			result = "{\"" + wrapperKey + "\":" + result + "}";
		}

		return(result);
	}
}
