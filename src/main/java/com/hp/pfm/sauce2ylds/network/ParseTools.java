/*
 * Builds request URLs from BaseVo URL templates and turns server replies into lists of new vo
 * objects. getUrl fills {name} placeholders with the vo's own field values, which it reads through
 * HttpFactory reflection. parseJson and parseXml both return a map holding "result_value", the
 * result code as a string, and "result_data", a list, possibly empty, of new instances of the vo's
 * class. newVo fills each instance from a string map by matching NetworkAnnotation keys, and
 * HttpFactory.setFieldValue converts each text value to the field's type.
 */
package com.hp.pfm.sauce2ylds.network;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.utils.DateUtils;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 请求地址的拼装和应答（JSON、XML）的解析。应答为 {"result": 代码, "data": 记录或记录数组}，
 * 记录的键是 Vo 字段上 NetworkAnnotation 的 key。
 */
public class ParseTools {
	/**
	 * A placeholder is a brace pair around letters, digits or underscores, such as "{JID}"; group
	 * 1 is the field name.
	 */
	private static final Pattern PARAM = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

	/** vo 的 downLoadUrl，{字段名} 换成该字段编码后的值 */
	public static String getRequestUrl(BaseVo vo) {
		return getUrl(vo, "downLoadUrl");
	}

	/** vo 中名为 urlField 的地址模板，{字段名} 换成该字段编码后的值 */
	public static String getUrl(BaseVo vo, String urlField) {
		String template = (String) HttpFactory.getValueByName(vo, urlField);
		Matcher matcher = PARAM.matcher(template);
		StringBuffer url = new StringBuffer();
		while (matcher.find()) {
			Object value = HttpFactory.getValueByName(vo, matcher.group(1));
			// Dates are formatted as "yyyy-MM-dd HH:mm:ss", the same pattern setFieldValue uses to
			// parse them back.
			if (value instanceof java.util.Date) {
				value = DateUtils.getTime((java.util.Date) value, "yyyy-MM-dd HH:mm:ss");
			}
			String text = "";
			try {
				// Example: the template "u?jid={JID}" with a JID of "a b@x" gives "u?jid=a+b%40x";
				// a null or missing field gives an empty value.
				text = value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// quoteReplacement makes the value be inserted literally, so characters in it are
			// never read as group references.
			matcher.appendReplacement(url, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(url);
		return url.toString();
	}

	public static Map<String, Object> parseJson(BaseVo vo, JSONObject json) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<BaseVo> datas = new ArrayList<BaseVo>();
		// A missing result key gives "".
		result.put("result_value", json.optString("result", ""));
		Object data = json.opt("data");
		// data may be an array, a single object or absent; if absent or of another type the list
		// is empty, and array entries that are not objects are skipped.
		if (data instanceof JSONArray) {
			JSONArray array = (JSONArray) data;
			for (int i = 0; i < array.length(); i++) {
				JSONObject record = array.optJSONObject(i);
				if (record != null) {
					datas.add(newVo(vo, toMap(record)));
				}
			}
		} else if (data instanceof JSONObject) {
			datas.add(newVo(vo, toMap((JSONObject) data)));
		}
		result.put("result_data", datas);
		return result;
	}

	/** 从 XML 读取：一个 result 元素，每条记录一个 data 元素，其子元素为各键 */
	public static Map<String, Object> parseXml(BaseVo vo, XmlPullParser parser) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<BaseVo> datas = new ArrayList<BaseVo>();
		result.put("result_value", "");
		try {
			Map<String, String> record = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("result".equals(name)) {
						// nextText moves the parser to result's end tag, so the next() below
						// carries on after the element.
						result.put("result_value", parser.nextText());
					} else if ("data".equals(name)) {
						record = new HashMap<String, String>();
					} else if (record != null) {
						record.put(name, parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG && "data".equals(parser.getName())) {
					// Each closing data tag turns the keys collected so far into one vo.
					datas.add(newVo(vo, record));
					record = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.put("result_data", datas);
		return result;
	}

	private static Map<String, String> toMap(JSONObject record) {
		Map<String, String> map = new HashMap<String, String>();
		JSONArray names = record.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			String key = names.optString(i);
			// JSON null values are dropped, so those fields keep their defaults; other values,
			// numbers included, become text, so {"id":5} gives "5".
			if (!record.isNull(key)) {
				map.put(key, record.optString(key));
			}
		}
		return map;
	}

	/** vo 同类的新实例，类及父类中带 NetworkAnnotation 的字段按键赋值 */
	private static BaseVo newVo(BaseVo vo, Map<String, String> record) {
		BaseVo newVo;
		try {
			// The vo's class needs an accessible no-argument constructor; any failure to create
			// one becomes an IllegalStateException.
			newVo = vo.getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Fields declared on ancestor classes are filled as well; keys absent from the record
		// leave the field at the value the constructor gave it.
		for (Class<?> c = vo.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				NetworkAnnotation annotation = field.getAnnotation(NetworkAnnotation.class);
				if (annotation != null && record.containsKey(annotation.key())) {
					HttpFactory.setFieldValue(newVo, field, record.get(annotation.key()));
				}
			}
		}
		return newVo;
	}
}
