/*
 * Extends JSONObject with getters that take a default value. Each one returns the default when the
 * key is absent or when the stored value can't be converted, and prints the stack trace in the
 * second case. Only a no-argument constructor is declared, so instances start empty and are filled
 * with put.
 */
package net.selbedor.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JkJSONObject extends JSONObject {

	public JkJSONObject() {
		super();
	}

	/**
	 * The inner get(name) is the one-argument JSONObject getter, so this does not recurse; the
	 * same holds for every overload below.
	 */
	public Object get(String name, Object defObj) {
		Object value = defObj;
		try {
			if(has(name)) {
				value = get(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The stored value is converted by JSONObject's own rules; a value it can't read as a boolean
	 * throws and defBool comes back.
	 */
	public boolean getBoolean(String name, boolean defBool) {
		boolean value = defBool;
		try {
			if(has(name)) {
				value = getBoolean(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public double getDouble(String name, double defDouble) {
		double value = defDouble;
		try {
			if(has(name)) {
				value = getDouble(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * A non-numeric string such as "abc" makes getInt(name) throw, so defInt is returned.
	 */
	public int getInt(String name, int defInt) {
		int value = defInt;
		try {
			if(has(name)) {
				value = getInt(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public JSONArray getJSONArray(String name, JSONArray defArray) {
		JSONArray value = defArray;
		try {
			if(has(name)) {
				value = getJSONArray(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public JSONObject getJSONObject(String name, JSONObject defJSON) {
		JSONObject value = defJSON;
		try {
			if(has(name)) {
				value = getJSONObject(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public long getLong(String name, long defLong) {
		long value = defLong;
		try {
			if(has(name)) {
				value = getLong(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * defString is returned as given, even null, when the key is absent.
	 */
	public String getString(String name, String defString) {
		String value = defString;
		try {
			if(has(name)) {
				value = getString(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
