/*
 * Gson deserializer that reads a JSON value as epoch milliseconds and wraps it in a Date; a
 * non-numeric value makes getAsLong throw.
 */
package cn.evsario.core.tool;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 的 Date 解析：日期以毫秒数（long）传输
 */
public class GsonDateSerizlier implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Example: 0 gives the very start of 1970 UTC.
		return new Date(json.getAsLong());
	}
}
