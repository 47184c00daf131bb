/*
 * Builds entity objects from org.json data by reflection: jsonToObject creates the class through
 * its no-argument constructor and fills each declared field from the key of the same name. toValue
 * converts each value by field type, recursing into toList for List fields and into jsonToObject
 * for any other non-scalar type. Any reflection or cast failure comes back wrapped in a
 * RuntimeException.
 */
package com.ixvenor.hengmilk.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON解析：按字段名把JSON的键赋给实体的同名字段，嵌套实体和List字段一并解析
 */
public class JsonAnaUtils {

	@SuppressWarnings("unchecked")
	public static <T> List<T> jsonToList(Class<T> c, JSONArray array) {
		try {
			return (List<T>) toList(c, array);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T jsonToObject(Class<T> c, JSONObject obj) {
		try {
			T t = c.newInstance();
			for (Field field : c.getDeclaredFields()) {
				String name = field.getName();
				// Static fields, absent keys and JSON nulls are skipped, leaving the field at its
				// default; getDeclaredFields omits superclass fields, so inherited ones are never
				// filled.
				if (Modifier.isStatic(field.getModifiers()) || !obj.has(name) || obj.isNull(name)) {
					continue;
				}
				field.setAccessible(true);
				field.set(t, toValue(field.getType(), field.getGenericType(), obj.get(name)));
			}
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static List<Object> toList(Type type, JSONArray array) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue((Class<?>) type, type, array.get(i)));
		}
		return list;
	}

	private static Object toValue(Class<?> type, Type genericType, Object value) throws Exception {
		String s = value.toString();
		if (type == String.class) {
			return s;
		} else if (List.class.isAssignableFrom(type)) {
			// The element type comes from the field's generic declaration, e.g. List<ProductInfo>
			// makes each array element a ProductInfo.
			return toList(((ParameterizedType) genericType).getActualTypeArguments()[0], (JSONArray) value);
		} else if (type == int.class || type == Integer.class) {
			// Going through BigDecimal accepts decimal text, e.g. "3.0" gives 3 and "3.9" is
			// truncated to 3.
			return new BigDecimal(s).intValue();
		} else if (type == long.class || type == Long.class) {
			return new BigDecimal(s).longValue();
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(s);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(s);
		} else if (type == boolean.class || type == Boolean.class) {
			// parseBoolean gives true only for text equal to true, ignoring case; anything else is
			// false.
			return Boolean.parseBoolean(s);
		}
		// Every other type is treated as a nested entity, so the value must be a JSONObject.
		return jsonToObject(type, (JSONObject) value);
	}
}
