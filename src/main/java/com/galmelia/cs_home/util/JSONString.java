/*
 * Wraps org.json parsing: the stored text is read as one object, while getlist turns an array text
 * into Doc entries whose values are all taken as strings.
 */
package com.galmelia.cs_home.util;

import com.galmelia.cs_home.model.Doc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON 文本解析
 */
public class JSONString {
	private String json;

	public JSONString() {
	}

	public JSONString(String json) {
		this.json = json;
	}

	/**
	 * 整段文本作为一个 JSON 对象
	 */
	public JSONObject getObject() throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * JSON 数组文本转为列表,每个对象一条 Doc(值取字符串)。文本为空或无效时返回空列表
	 */
	public List<Doc> getlist(String jsonArray) {
		List<Doc> list = new ArrayList<Doc>();
		try {
			// A failure after some objects were read keeps them: for [{"a":1},5] the first Doc,
			// with "a" as "1", is returned, and the non-object element ends the loop.
			JSONArray ja = new JSONArray(jsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Doc doc = new Doc();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					doc.put(key, obj.optString(key));
				}
				list.add(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
