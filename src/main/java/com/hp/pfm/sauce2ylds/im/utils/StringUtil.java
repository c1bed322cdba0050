/*
 * Helpers for JIDs and for JSON message bodies. The JID helpers join or split names around the
 * first "@". The body helpers build a body whose content field is URL-encoded, and read fields
 * back; any text that is not a JSON object is treated as a plain body.
 */
package com.hp.pfm.sauce2ylds.im.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JID 与消息体（JSON）的字符串工具
 */
public class StringUtil {
	private static final String SERVER = "localhost";

	public static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	public static String doEmpty(String s) {
		return s == null ? "" : s;
	}

	/** 没有服务名时补上 "@localhost" */
	public static String addPtserver(String name) {
		// Example: "alice" becomes "alice@localhost", while "alice@host" is returned unchanged.
		if (name == null || name.contains("@")) {
			return name;
		}
		return name + "@" + SERVER;
	}

	/** 取 "@" 之前的部分 */
	public static String removePtserver(String jid) {
		if (jid == null || !jid.contains("@")) {
			return jid;
		}
		// Cuts the text at the first "@": "alice@host/res" becomes "alice".
		return jid.substring(0, jid.indexOf("@"));
	}

	public static String getJidByName(String name, String serviceName) {
		// A null or empty name gives null; otherwise serviceName is appended exactly as given.
		if (empty(name)) {
			return null;
		}
		return name + "@" + serviceName;
	}

	public static String getUserNameByJid(String jid) {
		return removePtserver(jid);
	}

	/** 消息体：{"content": 编码后的文字, "contentType": 类型} */
	public static String dataTojson(String text, String contentType) {
		JSONObject json = new JSONObject();
		try {
			// The content is URL-encoded as UTF-8, so "a b" is stored as "a+b", and getDataContent
			// returns it still encoded.
			json.put("content", URLEncoder.encode(text, "UTF-8"));
			json.put("contentType", contentType);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 不是 JSON 消息体时原样返回 */
	public static String getDataContent(String body) {
		JSONObject json = toJson(body);
		// A JSON body without a content key gives "".
		return json == null ? body : json.optString("content", "");
	}

	public static String getDataSender(String body) {
		return getKey(body, "sender");
	}

	public static String getFromType(String body) {
		return getKey(body, "fromType");
	}

	public static String getDataType(String body) {
		return getKey(body, "type");
	}

	private static String getKey(String body, String key) {
		JSONObject json = toJson(body);
		return json == null ? "" : json.optString(key, "");
	}

	private static JSONObject toJson(String body) {
		// Only text that starts with "{" after trimming is parsed; a malformed object also gives
		// null.
		if (body == null || !body.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
