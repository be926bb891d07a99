package com.teldefen.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 服务器应答 {"State":..,"Msg":..,"Data":..} 的读取
 */
public class JsonUtils {
	private String response;
	private JSONObject json;

	public JsonUtils(String response) {
		this.response = response;
		try {
			// A null or malformed response becomes an empty object, so the getters return their
			// defaults, such as State 0 and Msg "".
			json = new JSONObject(response);
		} catch (Exception e) {
			// 不是 JSON 的应答当作空应答
			json = new JSONObject();
		}
	}

	public int getState() {
		return json.optInt("State");
	}

	public String getMsg() {
		return json.optString("Msg");
	}

	/** 文本值;对象或数组给出其 JSON 文本 */
	public String getString(String key) {
		// Both a missing key and a JSON null give "", never the text "null".
		return json.isNull(key) ? "" : json.optString(key);
	}

	public double getDouble(String key) {
		// A missing or non-numeric value gives 0.
		return json.optDouble(key, 0);
	}

	/** 没有时给出空数组 */
	public JSONArray getJSONArray(String key) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	/** 按 template 的类型解析 key 下的数组 */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getEntityList(String key, T template) {
		// The element type comes from the runtime class of template, so template must not be null.
		// A subclass instance parses the elements as that subclass.
		return (ArrayList<T>) new Gson().fromJson(getJSONArray(key).toString(),
				TypeToken.getParameterized(ArrayList.class, template.getClass()).getType());
	}

	public String getResponse() {
		return response;
	}
}
