/*
 * Converts between org.json objects and nested HashMap/ArrayList structures. fromHashMap and
 * getJSONObject build JSON from maps, recursing through getJSONArray for nested maps and lists.
 * getMapFromJsonObject and parseJsonFinal go the other way, turning strings and numbers into
 * String values and arrays into lists of strings or of maps. parseJsonOnlyString turns a top-level
 * object into string values. The string entry points catch and print errors: unparseable input
 * gives an empty map, and a failure in fromHashMap gives "".
 */
package com.garnovo.yqp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义解析JSON工具类
 *
 * #json字符串转换为HashMap
 * #JSON类型值的解析
 */
public class JsonUtil {

	/**
	 * Catching Throwable means a null map, or a NaN or infinite double rejected by JSONObject,
	 * returns "" rather than throwing.
	 */
	public static String fromHashMap(HashMap<String, Object> json) {
		String jsonObject = "";
		try
        {
			jsonObject = getJSONObject(json).toString();
        } catch (Throwable e)
        {
			e.printStackTrace();
        }
        return jsonObject;
	}
	

	public static JSONObject getJSONObject(HashMap<String, Object> map) throws JSONException
    {
        JSONObject result = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            Object value = entry.getValue();
            // Only HashMap and ArrayList are converted recursively; any other Map, List or array
            // is passed to put unchanged.
            if (value instanceof HashMap)
            {
                value = getJSONObject((HashMap<String, Object>) value);
            } else if (value instanceof ArrayList)
            {
                value = getJSONArray((ArrayList<Object>) value);
            }

            // A null value removes the key in JSONObject.put instead of storing JSON null.
            result.put(entry.getKey(), value);
        }

        return result;
    }
	
	/**
	 * Works like getJSONObject but for list elements, appending them in list order.
	 */
	private static JSONArray getJSONArray(ArrayList<Object> list) throws JSONException
    {
        JSONArray result = new JSONArray();

        for (Object object : list)
        {
            Object value = object;
            if (value instanceof HashMap)
            {
                value = getJSONObject((HashMap<String, Object>) value);
            } else if (value instanceof ArrayList)
            {
                value = getJSONArray((ArrayList<Object>) value);
            }

            result.put(value);
        }

        return result;
    }

	public static HashMap<String, Object> getMapFromJsonObject(JSONObject jsonObject)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keys = jsonObject.keys();

		String key;
		Object valueObject;
		String value;
		while (keys.hasNext())
		{
			key = keys.next();
			try
            {
                valueObject = jsonObject.get(key);

                // Only String, Integer, Float and Double become strings; Boolean, Long and
                // JSONObject.NULL match no branch, so their key is left out, and {"a":1,"b":true}
                // gives {a="1"}.
                if (valueObject instanceof String || valueObject instanceof Integer || valueObject instanceof Float || valueObject instanceof Double)
                {
                    value = valueObject.toString();
                    map.put(key, value);
                    // 返回的是JSONObject对象
                } else if (valueObject instanceof JSONObject)
                {
                    map.put(key, getMapFromJsonObject((JSONObject) valueObject));
                    // 返回的是JSONArray对象
                } else if (valueObject instanceof JSONArray)
                {
                    // Each element of a non-empty array is sorted by kind: objects go to arraymap,
                    // nested arrays go to arraystringarray as lists of strings, and anything else
                    // goes to arraystring.
                    JSONArray array = (JSONArray) valueObject;
                    ArrayList<String> arraystring = new ArrayList<String>();
                    ArrayList<HashMap<String, Object>> arraymap = new ArrayList<HashMap<String, Object>>();
                    ArrayList<ArrayList<String>> arraystringarray = null;
                    // Each element overwrites this flag, so the last element decides the result:
                    // [1,{"x":1}] stores arraymap with one map, [{"x":1},1] stores ["1"], and an
                    // empty array stores an empty string list. When the flag ends false, nested
                    // arrays take precedence over maps.
                    boolean isStringList = true;

                    int m = array.length();
                    if (m > 0)
                    {
                        for (int j = 0; j < m; j++)
                        {
                            if (array.get(j) instanceof JSONObject)
                            {
                                isStringList = false;
                                arraymap.add(getMapFromJsonObject(array.getJSONObject(j)));
                            } else if (array.get(j) instanceof JSONArray)
                            {
                                if (arraystringarray == null)
                                {
                                    // 如果是JSONArray则循环获取，实体类应该是一个二维数组实体类
                                    arraystringarray = new ArrayList<ArrayList<String>>();
                                }
                                isStringList = false;
                                JSONArray jsonarray = (JSONArray) array.get(j);
                                ArrayList<String> aList = new ArrayList<String>();
                                int n = jsonarray.length();
                                for (int i = 0; i < n; i++)
                                    aList.add(jsonarray.get(i).toString());

                                arraystringarray.add(aList);
                            } else
                            {
                                arraystring.add("" + array.get(j));
                                isStringList = true;
                            }
                        }
                    }
                    if (isStringList)
                    {
                        map.put(key, arraystring);
                    } else if (arraystringarray != null)
                    {
                        map.put(key, arraystringarray);
                    } else
                    {
                        map.put(key, arraymap);
                    }

                } else
                {
                    // 此处为未考虑的到的情况
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

		}
		return map;
	}

	/**
	 * Performs the same top-level conversion as getMapFromJsonObject, except that an array nested
	 * inside an array is stored in the string list as its JSON text rather than as a list.
	 */
	public static HashMap<String, Object> parseJsonFinal(String json)
	{
		HashMap<String, Object> data = new HashMap<String, Object>();

		String key;
		Object valueObject;
		try
		{
			// Invalid JSON throws here and the catch returns the empty map; an error part-way
			// through returns the keys collected so far.
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> keysIterator = jsonObject.keys(); // 得到key的迭代器
			while (keysIterator.hasNext())
			{
				key = keysIterator.next();

				// être sûr si value = list/array ou json object ou les valeurs normales
				valueObject = jsonObject.get(key);

				if ((valueObject instanceof String) || (valueObject instanceof Integer) || (valueObject instanceof Float) || (valueObject instanceof Double))
				{
					String value =  valueObject.toString();
					data.put(key, value);
				} else if (valueObject instanceof JSONArray)
				{
					boolean isStringList = true;
					JSONArray array = (JSONArray) valueObject;
					int m = array.length();
					ArrayList<String> arraystring = new ArrayList<String>();
					ArrayList<HashMap<String, Object>> arraymap = new ArrayList<HashMap<String, Object>>();
					if (m > 0)
					{
						for (int j = 0; j < m; j++)
						{
							if (array.get(j) instanceof JSONObject)
							{
								isStringList = false;
								arraymap.add(getMapFromJsonObject(array.getJSONObject(j)));

							} else
							{
								arraystring.add("" + array.get(j));
								isStringList = true;
							}
						}
					}
					if (isStringList)
					{
						data.put(key, arraystring);
					} else
					{
						data.put(key, arraymap);
					}

				} else if (valueObject instanceof JSONObject)
				{
					data.put(key, getMapFromJsonObject((JSONObject) valueObject));

				} else if (valueObject instanceof Object[])
				{
				}

			}
		}
		catch (JSONException e)
        {
            e.printStackTrace();
        }
		return data;
	}
	
	/**
	 * getString turns every value into text, so {"n":1,"o":{"a":2}} gives n="1" and o="{\"a\":2}".
	 */
	public static HashMap<String, String> parseJsonOnlyString(String json)
	{
		HashMap<String, String> data = new HashMap<String, String>();

		String key;
		String value;
		try
        {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keysIterator = jsonObject.keys(); // 得到key的迭代器
            while (keysIterator.hasNext())
            {
                key = keysIterator.next();
                value = jsonObject.getString(key);
                data.put(key, value);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
		return data;
	}

}
