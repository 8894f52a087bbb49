package net.selbedor.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONObject with lenient getters: a missing key or a conversion error returns the given default
 * instead of throwing.
 */
public class JkJSONObject extends JSONObject {

	public JkJSONObject() {
		super();
	}

	/**
	 * The default is returned only when the key is absent or the lookup throws; a stored JSON null
	 * is returned as is.
	 */
	public Object get(String name, Object defObj) {
		Object object = defObj;
		try {
			if(has(name)) {
				object = get(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public boolean getBoolean(String name, boolean defBool) {
		boolean object = defBool;
		try {
			if(has(name)) {
				// Calls the one-argument JSONObject getter, which throws on a type mismatch; that
				// is caught and the default kept.
				object = getBoolean(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public double getDouble(String name, double defDouble) {
		double object = defDouble;
		try {
			if(has(name)) {
				object = getDouble(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public int getInt(String name, int defInt) {
		int object = defInt;
		try {
			if(has(name)) {
				// Conversion follows JSONObject rules, so a numeric string such as "12" yields 12.
				object = getInt(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public JSONArray getJSONArray(String name, JSONArray defArray) {
		JSONArray object = defArray;
		try {
			if(has(name)) {
				object = getJSONArray(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public JSONObject getJSONObject(String name, JSONObject defJSON) {
		JSONObject object = defJSON;
		try {
			if(has(name)) {
				object = getJSONObject(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public long getLong(String name, long defLong) {
		long object = defLong;
		try {
			if(has(name)) {
				object = getLong(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * A non-string value is converted to its string form by JSONObject rather than replaced by the
	 * default.
	 */
	public String getString(String name, String defString) {
		String object = defString;
		try {
			if(has(name)) {
				object = getString(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
