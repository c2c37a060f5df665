/*
 * Sends a URL-encoded form POST and reads the reply as UTF-8 text. Any exception or non-2xx status
 * is logged and reported as null, and finally always disconnects a connection that was opened.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP访问工具类
 */
public class WebHttpUtils {

	/**
	 * Both values are in milliseconds: 10 s to connect and 20 s to wait on each read.
	 */
	private static final int Connect_Timeout = 10000;
	private static final int Read_Timeout = 20000;

	/**
	 * 以表单方式（UTF-8）POST数据
	 * @return	返回的内容，出现异常或非2xx响应时为null
	 */
	public static String postDataToUrl(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent as an empty field, so {a=null} becomes "a=". Keys and
					// values are encoded separately, so an '&' or '=' inside them cannot split
					// fields; pair order follows the map's iteration order.
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			// The body becomes bytes before connecting so that its exact length is known for
			// fixed-length streaming, which sends a Content-Length header instead of chunking.
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Connect_Timeout);
			conn.setReadTimeout(Read_Timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			// A status outside 200-299, such as 404 or 500, returns null without reading the body.
			if (code < 200 || code >= 300) {
				Log.w("WebHttpUtils", "请求失败，响应码：" + code + " url: " + url);
				return null;
			}
			// The whole body is collected before decoding, so multi-byte characters that fall
			// across buffer edges decode correctly.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e("WebHttpUtils", "请求异常，url: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
