/*
 * Blocking HTTP GET plus reflective field access, used to exchange BaseVo objects with the server.
 * request builds a URL from one of the vo's fields through ParseTools.getUrl, fetches it with get
 * and parses the JSON reply with ParseTools.parseJson. It then puts the result code into a map
 * under Const keys, and for downloads the record list too. getValueByName and setFieldValue read
 * and write fields by name up the class chain; ParseTools uses them for URL templates and record
 * mapping. get blocks the calling thread until the whole reply has been read.
 */
package com.hp.pfm.sauce2ylds.network;

import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.DateUtils;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步的网络访问和 Vo 字段的反射读写
 */
public class HttpFactory {

	/** GET vo 的 downLoadUrl：db_action_result 为应答代码，db_data_result 为记录列表 */
	public static Map<String, Object> downLoadVo(BaseVo vo) {
		return request(vo, "downLoadUrl", true);
	}

	/** GET vo 的 upLoadUrl：只返回 db_action_result */
	public static Map<String, Object> uploadVo(BaseVo vo) {
		return request(vo, "upLoadUrl", false);
	}

	private static Map<String, Object> request(BaseVo vo, String urlField, boolean withData) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// The reply is decoded as UTF-8 whatever charset the server declares.
			String answer = new String(get(ParseTools.getUrl(vo, urlField)), "UTF-8");
			Map<String, Object> parsed = ParseTools.parseJson(vo, new JSONObject(answer));
			// The code is the string that parseJson read, and "" when the reply had no result key.
			resultMap.put(Const.DB_ACTION_RESULT, parsed.get("result_value"));
			if (withData) {
				resultMap.put(Const.DB_DATA_RESULT, parsed.get("result_data"));
			}
		} catch (SocketTimeoutException e) {
			resultMap.put(Const.DB_ACTION_RESULT, Const.RESULT_STATE_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put(Const.DB_ACTION_RESULT, Const.RESULT_STATE_DB_FAILED);
		}
		return resultMap;
	}

	/** GET url 的应答内容，连接和读取超时均为 Const.TIME_OUT */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Const.TIME_OUT);
		conn.setReadTimeout(Const.TIME_OUT);
		try {
			// HttpURLConnection throws IOException here for error status codes, so only successful
			// replies are read.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			conn.disconnect();
		}
	}

	/** 名为 name 的字段（先找本类，再找父类）的值，没有该字段时为 null */
	public static Object getValueByName(Object vo, String name) {
		Field field = findField(vo.getClass(), name);
		if (field == null) {
			return null;
		}
		try {
			return field.get(vo);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/** 给名为 name 的字段赋值，value 按 type 转换 */
	public static void setValueByName(Object vo, String name, Object value, Class<?> type) {
		// Does nothing when no field of that name exists in the class or its ancestors.
		Field field = findField(vo.getClass(), name);
		if (field != null) {
			setFieldValue(vo, field, value);
		}
	}

	static void setFieldValue(Object vo, Field field, Object value) {
		Class<?> type = field.getType();
		// Text is converted only for Date, int/Integer and boolean/Boolean fields; other field
		// types receive the value unchanged, and a type mismatch in field.set is printed rather
		// than thrown.
		if (value instanceof String && type != String.class) {
			String text = (String) value;
			if (type == Date.class) {
				value = text.length() == 0 ? null : DateUtils.getStrToDate(text, "yyyy-MM-dd HH:mm:ss");
			} else if (type == int.class || type == Integer.class) {
				// Example: "" gives 0 and "12" gives 12; for a boolean field, "true" in any letter
				// case gives true and any other text gives false.
				value = text.length() == 0 ? 0 : Integer.parseInt(text);
			} else if (type == boolean.class || type == Boolean.class) {
				value = Boolean.parseBoolean(text);
			}
		}
		try {
			field.setAccessible(true);
			field.set(vo, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Field findField(Class<?> c, String name) {
		// Searches upward from the runtime class and returns the first match, so a subclass field
		// hides a parent field with the same name.
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 到父类中找
			}
		}
		return null;
	}
}
