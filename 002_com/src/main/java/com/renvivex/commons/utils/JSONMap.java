/*
 * Wraps one org.json JSONObject and adds type conversion, nested lookup and file reading and
 * writing around it. A map is filled by a constructor or by the createFrom* readers. Those readers
 * read a stream into text, may Base64-decode it, parse it, and merge the result in through
 * clearAll and putAll, while save and saveBase64 write the text back out. The put overloads return
 * this for chaining. The varargs getters walk a key path through nested objects and arrays with
 * get(String...), then cast or convert the value with the nested JSON helper. Most failures are
 * logged through RLog and become null, an empty result or false rather than being thrown.
 */
package com.renvivex.commons.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 工具类,添加了方便使用API的JSONObject包装类<br>
 * 功能:<br>
 * JSONObject类型转换<br>
 * 文件读写<br>
 * Note:<br>
 * 1.使用内联和链式API增强箭头反模式代码的可读性<br>
 * 2.未处理异常以errorlog输出<br>
 * 
 * <p>
 * 包装类加入支持链式get()方法,支持get()一层或者多层的子元素
 */
public class JSONMap {
	private static final String TAG = "JSONMap";

	/**
	 * The only state of a map; the methods read and change this object in place rather than
	 * replacing it.
	 */
	private JSONObject innerObject;

	public JSONMap() {
		innerObject = new JSONObject();
	}

	/**
	 * Keeps the given object itself without copying, so later puts through this map are seen by
	 * anyone else holding obj, and the other way round.
	 */
	public JSONMap(JSONObject obj) {
		this.innerObject = obj;
	}

	/**
	 * Starts empty so that a missing or unparsable file leaves an empty map, not a null inner
	 * object; read errors are logged, not thrown.
	 */
	public JSONMap(File file) {
		this.innerObject = new JSONObject();
		this.createFromFile(file);
	}

	public JSONMap(String json) throws JSONException {
		this.innerObject = new JSONObject(json);
	}

	/**
	 * Copies only the listed names from jsonObject, using the org.json constructor.
	 */
	public JSONMap(JSONObject jsonObject, String[] names) throws JSONException {
		this.innerObject = new JSONObject(jsonObject, names);
	}

	public JSONMap(@SuppressWarnings("rawtypes") Map copyFrom) {
		this.innerObject = new JSONObject(copyFrom);
	}

	public JSONMap(JSONTokener readFrom) throws JSONException {
		this.innerObject = new JSONObject(readFrom);
	}

	/**
	 * 读取JSON文件生成JSONMap
	 */
	private void createFromFile(File file) {
		try {
			// FileNotFoundException is an IOException, so a missing file is logged here and the
			// map stays empty.
			FileInputStream is = new FileInputStream(file.getPath());
			createFromInputStream(is);
		} catch (IOException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 读取Assert JSON文件生成JSONMap
	 */
	public void createFromAssertFile(Context context, String filename) {
		try {
			// A failed open, such as an unknown asset name, is logged and leaves the current
			// content untouched.
			InputStream is = context.getAssets().open(filename);
			createFromInputStream(is);
		} catch (IOException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 从文件流中读取json生成JSONMap
	 */
	public void createFromInputStream(InputStream is) throws IOException {
		// A null stream merges an empty object, which adds nothing, so existing entries are kept.
		if (is == null) {
			putAll(new JSONObject());
			return;
		}
		StringBuilder builder = new StringBuilder();
		// Bytes are decoded with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				// Line breaks are dropped; JSON allows them only between tokens, so the joined
				// text parses the same.
				builder.append(line);
			}
			// Clearing only after the whole stream is read means a read error keeps the old
			// content, but a parse error on the next line leaves the map empty: invalid text such
			// as "{" is cleared first and then fails in the JSONObject constructor.
			clearAll();
			putAll(new JSONObject(builder.toString()));
		} catch (IOException e) {
			RLog.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		} finally {
			// The caller's stream is closed even after a logged error, and an IOException from
			// close reaches the caller.
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 读取Base64JSON文件生成JSONMap
	 */
	public void createFromFileBase64(File file) {
		try {
			FileInputStream is = new FileInputStream(file.getPath());
			// A missing file is logged through the IOException catch and the map is left as it
			// was.
			createFromInputStreamBase64(is);
		} catch (IOException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 读取Assert Base64JSON文件生成JSONMap
	 */
	public void createFromAssertFileBase64(Context context, String filename) {
		try {
			InputStream is = context.getAssets().open(filename);
			createFromInputStreamBase64(is);
		} catch (IOException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 从文件流中读取Base64 json生成JSONMap
	 */
	public void createFromInputStreamBase64(InputStream is) {
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
			clearAll();
			// Base64.DEFAULT accepts the wrapped lines that saveBase64 writes, and those breaks
			// were already dropped by the read loop. Malformed Base64 throws
			// IllegalArgumentException, which is caught below after the map has already been
			// cleared.
			String json = new String(Base64.decode(builder.toString().getBytes(), Base64.DEFAULT));
			putAll(new JSONObject(json));
		} catch (IOException e) {
			RLog.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 保存JSONObject为文件
	 */
	public boolean save(File file) {
		// Only an existing regular file is overwritten; a missing path or a directory is logged
		// and gives false, so callers must create the file first.
		if (file != null && file.exists() && file.isFile()) {
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(file));
				// PrintStream reports write errors through checkError instead of throwing, so true
				// here means the file opened and the text was handed to the stream.
				out.print(innerObject.toString());
				return true;
			} catch (FileNotFoundException e) {
				RLog.e(TAG, e.getMessage(), e);
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} else {
			RLog.e(TAG, "JSON File not be saved because of the file is not available.");
		}

		return false;
	}

	/**
	 * 保存JSONObject为Base64编码的json文件
	 */
	public boolean saveBase64(File file) {
		if (file != null && file.exists() && file.isFile()) {
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(file));
				// Writes the Base64 form of the compact JSON text; Base64.DEFAULT wraps lines,
				// which createFromInputStreamBase64 accepts when reading it back.
				out.print(new String(Base64.encode(innerObject.toString().getBytes(), Base64.DEFAULT)));
				return true;
			} catch (FileNotFoundException e) {
				RLog.e(TAG, e.getMessage(), e);
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} else {
			RLog.e(TAG, "JSON File not be saved because of the file is not available.");
		}

		return false;
	}

	/**
	 * Shallow merge: each top-level value of srcObj is put under the same key, replacing any
	 * existing entry, and nested objects or arrays are shared rather than copied.
	 */
	public void putAll(JSONObject srcObj) {
		try {
			@SuppressWarnings({ "unchecked" })
			// JSONObject迭代出来是Object
			Iterator<String> itr = srcObj.keys();
			String key;
			while (itr.hasNext()) {
				key = itr.next();
				innerObject.put(key, srcObj.get(key));
			}
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * srcObj.get(key) binds to the single-key get, not the path walker, because Java prefers the
	 * fixed-arity overload.
	 */
	public void putAll(JSONMap srcObj) {
		try {
			Iterator itr = srcObj.keys();
			String key;
			while (itr.hasNext()) {
				key = (String) itr.next();
				innerObject.put(key, srcObj.get(key));
			}
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 清空json数据
	 */
	public void clearAll() {
		// Removes keys through the iterator instead of assigning a new object, so a JSONObject
		// shared with a caller or another JSONMap is emptied as well.
		Iterator<String> it = innerObject.keys();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}
	}

	/**
	 * 移除JSON中的数据
	 */
	public void remove(String key) {
		innerObject.remove(key);
	}

	/**
	 * 是否有某一键值的数据
	 */
	public boolean has(String key) {
		return innerObject.has(key);
	}

	/**
	 * 获取迭代器
	 */
	public Iterator keys() {
		return innerObject.keys();
	}

	public JSONArray names() {
		return innerObject.names();
	}

	/**
	 * Each put overload logs a JSONException, such as one for a non-finite double, instead of
	 * throwing, and returns this so calls can be chained.
	 */
	public JSONMap put(String key, boolean value) {
		try {
			innerObject.put(key, value);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}

		return this;
	}

	public JSONMap put(String key, double value) {
		try {
			innerObject.put(key, value);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}

		return this;
	}

	public JSONMap put(String key, int value) {
		try {
			innerObject.put(key, value);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}

		return this;
	}

	public JSONMap put(String key, long value) {
		try {
			innerObject.put(key, value);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}

		return this;
	}

	public JSONMap put(String key, String[] value) {
		try {
			// Builds a new array in element order, so later changes to value are not reflected in
			// the map.
			JSONArray array = new JSONArray();
			for (String v : value) {
				array.put(v);
			}
			innerObject.put(key, array);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
		return this;
	}

	public JSONMap put(String key, List<String> value) {
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < value.size(); i++) {
				array.put(value.get(i));
			}
			innerObject.put(key, array);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
		return this;
	}

	public JSONMap put(String key, JSONMap value) {
		try {
			// Stores the other map's inner object itself, so later puts on value show up under key
			// here.
			innerObject.put(key, value.innerObject);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}

		return this;
	}

	public JSONMap put(String key, Object value) {
		try {
			innerObject.put(key, value);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}

		return this;
	}

	public Object get(String key) {
		// Uses opt, so a missing key gives null without a log; a one-argument call such as
		// get("k") binds here rather than to the varargs path version.
		return innerObject.opt(key);
	}

	public Double getDouble(String key) {
		Double value = null;
		try {
			// Leaves null when the key is missing or its value cannot be read as a double.
			value = innerObject.getDouble(key);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
		return value;
	}

	public Integer getInt(String key) {
		Integer value = null;
		try {
			value = innerObject.getInt(key);
		} catch (JSONException e) {
			RLog.e(TAG, e);
		}
		return value;
	}

	public Long getLong(String key) {
		Long value = null;
		try {
			value = innerObject.getLong(key);
		} catch (JSONException e) {
			RLog.e(TAG, e.getMessage(), e);
		}
		return value;
	}

	public String getString(String key) {
		// Unlike getString(String...), a missing key gives an empty string from optString rather
		// than null.
		return innerObject.optString(key);
	}

	public JSONArray getJSONArray(String key) {
		return innerObject.optJSONArray(key);
	}

	public JSONObject getJSONObject(String key) {
		return innerObject.optJSONObject(key);
	}

	/**
	 * 支持从嵌套的JSONObject中获取JSON数据 例如: Object obj = jsonMap.get("Data", "1");
	 * 
	 * @param path
	 *            路径
	 * @return Object, null表示无数据
	 */
	public Object get(String... path) {
		// Direct calls with one key bind to get(String). A one-element array passed on by a typed
		// getter such as getBoolean still lands here and gets the strict lookup.
		if (path.length == 0) {
			RLog.e(TAG, "get() must take parameters");
			return null;
		}
		int length = path.length;
		int i = 0;
		Object value = null;
		// Walks one segment per pass. The first key is read from the root; later keys index
		// objects by name or arrays by decimal index. For example, path ("Data", "1") returns
		// element 1 of the array under Data.
		while (i < length) {
			String key = path[i];
			try {
				if (i == 0) {
					// Strict lookup: a missing key throws JSONException, which is logged and
					// becomes null.
					value = innerObject.get(key);
				} else {
					if (value instanceof JSONObject) {
						value = ((JSONObject) value).get(key);
					} else if (value instanceof JSONArray) {
						value = ((JSONArray) value).get(Integer.valueOf(key));
					} else {
						// A path that continues past a string, number or boolean ends the walk
						// with null.
						return null;
					}
				}
				i++;
			} catch (JSONException e) {
				RLog.e(TAG, e.getMessage(), e);
				return null;
			}
		}
		return value;
	}

	public JSONObject getJSONObject(String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "getJSONObject() must take parameters");
			return null;
		}
		// Any value other than a JSONObject, including null from a failed walk, is logged as a
		// type mismatch and null is returned.
		Object value = get(path);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		} else {
			try {
				// typeMismatch throws in every case, so this try only turns the mismatch into a
				// log line.
				throw typeMismatch(path, value, "JSONObject");
			} catch (JSONMapException e) {
				RLog.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	public JSONMap getJSONMap(String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "getJSONMap() must take parameters");
			return null;
		}
		Object value = get(path);
		if (value instanceof JSONObject) {
			// The new JSONMap wraps the nested object itself, so puts on the result change this
			// map's data.
			return new JSONMap((JSONObject) value);
		} else {
			try {
				throw typeMismatch(path, value, "JSONObject");
			} catch (JSONMapException e) {
				RLog.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	public JSONArray getJSONArray(String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "getJSONArray() must take parameters");
			return null;
		}
		Object value = get(path);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		} else {
			try {
				throw typeMismatch(path, value, "JSONArray");
			} catch (JSONMapException e) {
				RLog.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	public String getString(String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "getString() must take parameters");
			return null;
		}
		Object value = get(path);
		// Only real strings pass; a number at the path gives null here, while the numeric getters
		// convert strings and numbers.
		if (value instanceof String) {
			return (String) value;
		} else {
			try {
				throw typeMismatch(path, value, "String");
			} catch (JSONMapException e) {
				RLog.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	public Integer getInt(String... path) {
		Object value = get(path);
		if (path.length == 0) {
			RLog.e(TAG, "getInt() must take parameters");
			return null;
		}
		// Null from the walk, from a missing key or a non-container step, is logged; other values
		// go to JSON.toInteger, which may still return null.
		if (null == value) {
			logPointToNull(path);
		} else {
			return JSON.toInteger(value);
		}
		return null;
	}

	private void logPointToNull(String[] path) {
		RLog.e(TAG, "Key " + Arrays.toString(path) + " point to null");
	}

	public Boolean getBoolean(String... path) {
		Object value = get(path);
		if (path.length == 0) {
			RLog.e(TAG, "getBoolean() must take parameters");
			return null;
		}
		if (value == null) {
			logPointToNull(path);
		} else {
			// Accepts a Boolean or the strings "true"/"false" in any letter case; anything else
			// gives null.
			return JSON.toBoolean(value);
		}
		return null;
	}

	public Long getLong(String... path) {
		Object value = get(path);
		if (path.length == 0) {
			RLog.e(TAG, "getLong() must take parameters");
			return null;
		}
		if (value == null) {
			logPointToNull(path);
		} else {
			return JSON.toLong(value);
		}
		return null;
	}

	public Double getDouble(String... path) {
		Object value = get(path);
		if (path.length == 0) {
			RLog.e(TAG, "getLong() must take parameters");
			return null;
		}
		if (value == null) {
			logPointToNull(path);
		} else {
			return JSON.toDouble(value);
		}
		return null;
	}

	public String[] getStringArray(String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "getStringArray() must take parameters");
			return new String[0];
		}
		List<String> array = getStringList(path);
		// getStringList never returns null, so an empty list maps to an empty array.
		if (array.isEmpty()) {
			return new String[0];
		}
		return array.toArray(new String[array.size()]);
	}

	public List<String> getStringList(String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "getStringList() must take parameters");
			return new ArrayList<String>();
		}
		ArrayList<String> list = new ArrayList<String>();
		JSONArray jsonArray = getJSONArray(path);
		if (jsonArray == null) {
			return list;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// An element that getString rejects is logged and skipped, so the list can be
				// shorter than the array.
				list.add(jsonArray.getString(i));
			} catch (JSONException e) {
				RLog.e(TAG, e.getMessage(), e);
			}
		}
		return list;
	}

	/**
	 * 获取当前JSON数据的所有子节点key
	 */
	public List<String> getChildren() {
		Iterator<String> it = innerObject.keys();
		List<String> keys = new ArrayList<String>();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		return keys;
	}

	/**
	 * 获取指定path的JSON数据的所有子节点key
	 */
	public List<String> getChildren(String... path) {
		JSONObject json = getJSONObject(path);
		// A path that does not end at an object gives an empty list, the same as an object with no
		// keys.
		if (json == null) {
			return new ArrayList<String>();
		}
		Iterator<String> it = json.keys();
		ArrayList<String> keys = new ArrayList<String>();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		return keys;
	}

	/**
	 * 在指定JSONArray中通过ContentValues查找相应的JSONObject
	 */
	public JSONObject findChildByNameValuePairs(ContentValues contentValues, String... path) {
		if (path.length == 0) {
			RLog.e(TAG, "Besides conditions, findChildByNameValuePairs must take other indexed parameters");
			return null;
		}
		JSONArray jsonArray = getJSONArray(path);
		if (jsonArray == null) {
			return null;
		}
		// An element matches when, for every key in contentValues, its value is equal by equals(),
		// so the types must agree exactly: Integer 5 does not equal Long 5. An empty ContentValues
		// needs zero matches, so the first element checked is returned.
		Set<String> keys = contentValues.keySet();
		JSONObject target = new JSONObject();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				target = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				RLog.e(TAG, e.getMessage(), e);
			}
			int correctCondition = 0; // 符合的条件数
			for (String key : keys) {
				Object valueInJson;
				try {
					// A key missing from the element throws, is logged and counts as an unmet
					// condition.
					valueInJson = target.get(key);
				} catch (JSONException e) {
					RLog.e(TAG, e.getMessage(), e);
					valueInJson = null;
				}
				Object vaule = contentValues.get(key);
				if (valueInJson != null && valueInJson.equals(vaule)) {
					correctCondition++;
				}
			}
			if (correctCondition == keys.size()) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Declared to return an exception so callers can write throw typeMismatch(...), but it throws
	 * before ever returning; a null value gets the shorter message.
	 */
	private static JSONMapException typeMismatch(Object path, Object value, String type)
			throws JSONMapException {
		if (value == null) {
			throw new JSONMapException("Value at " + path + " is null.");
		}
		throw new JSONMapException("Value " + value + " at " + path + " of type "
				+ value.getClass().getName() + " cannot be converted to " + type);
	}

	@Override
	public String toString() {
		return innerObject.toString();
	}

	/**
	 * Lenient converters for the typed path getters; each returns null for a value it cannot
	 * convert instead of throwing.
	 */
	static class JSON {
		static Boolean toBoolean(Object value) {
			if (value instanceof Boolean) {
				return (Boolean) value;
			} else if (value instanceof String) {
				String stringValue = (String) value;
				if ("true".equalsIgnoreCase(stringValue)) {
					return true;
				} else if ("false".equalsIgnoreCase(stringValue)) {
					return false;
				}
			}

			return null;
		}

		static Double toDouble(Object value) {
			if (value instanceof Double) {
				return (Double) value;
			} else if (value instanceof Number) {
				return ((Number) value).doubleValue();
			} else if (value instanceof String) {
				try {
					return Double.valueOf((String) value);
				} catch (NumberFormatException e) {
					RLog.e(TAG, e);
				}
			}

			return null;
		}

		/**
		 * Numbers are narrowed like a cast, and strings are parsed as double then truncated, so
		 * "3.9" and 3.9 both give 3, while "abc" is logged and gives null.
		 */
		static Integer toInteger(Object value) {
			if (value instanceof Integer) {
				return (Integer) value;
			} else if (value instanceof Number) {
				return ((Number) value).intValue();
			} else if (value instanceof String) {
				try {
					Double doubleValue = Double.parseDouble((String) value);
					return doubleValue.intValue();
				} catch (NumberFormatException e) {
					RLog.e(TAG, e);
				}
			}

			return null;
		}

		/**
		 * Follows the same rules as toInteger but to long, so "12.7" gives 12.
		 */
		static Long toLong(Object value) {
			if (value instanceof Long) {
				return (Long) value;
			} else if (value instanceof Number) {
				return ((Number) value).longValue();
			} else if (value instanceof String) {
				try {
					Double doubleValue = Double.parseDouble((String) value);
					return doubleValue.longValue();
				} catch (NumberFormatException e) {
					RLog.e(TAG, e);
				}
			}

			return null;
		}
	}

	/**
	 * Carries type-mismatch messages from typeMismatch to the getters that catch and log them.
	 */
	@SuppressWarnings("serial")
	public static class JSONMapException extends Exception {
		public JSONMapException(String s) {
			super(s);
		}
	}
}
