/*
 * Volley request that decodes the reply body with the charset from the response headers and hands
 * the listener an XmlPullParser at the start of the document, ready for ParseTools.parseXml to
 * walk. The parser is set up in parseNetworkResponse, and deliverResponse passes it to the
 * listener.
 */
package com.hp.pfm.sauce2ylds.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 应答为 XML 的 Volley 请求，解析器交给监听器
 */
public class XMLRequest extends Request<XmlPullParser> {
	private final Response.Listener<XmlPullParser> mListener;

	public XMLRequest(int method, String url, Response.Listener<XmlPullParser> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
		try {
			String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure in decoding or in parser setup becomes a ParseError, which is reported
			// to the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(XmlPullParser response) {
		mListener.onResponse(response);
	}
}
