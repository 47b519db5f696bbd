/*
 * Blocking HTTP helper built on HttpURLConnection. getUrl and postUrl build a URL-encoded query
 * from params. http runs the request and decodes a 200 body as UTF-8. fetch makes the actual
 * connection and can stream into any OutputStream; BitmapManager also calls it directly. Every
 * failure becomes an empty string. getUrlCache adds a disk cache through TApplication and falls
 * back to it when the request fails or no network is connected.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.util.Log;

import com.galmelia.cs_home.TApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步的 HTTP 请求(须在子线程中调用),返回响应正文,失败时返回 ""
 */
public class ApiClient {

	/**
	 * Used for both connect and read, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET:参数拼在 url 后面(?k=v&...)
	 */
	public static String getUrl(Context context, String url, HashMap<String, Object> params) {
		String query = makeQuery(params);
		// Empty params leave the URL without a trailing "?". Example: {a=1} on /x gives /x?a=1.
		return http("GET", query.length() > 0 ? url + "?" + query : url, null);
	}

	/**
	 * POST:参数以表单提交
	 */
	public static String postUrl(Context context, String url, HashMap<String, Object> params) {
		return http("POST", url, makeQuery(params));
	}

	/**
	 * GET 并把结果缓存为 cacheKey(TApplication 的 cache_<key>.data)。
	 * isRefresh 或无缓存时联网取,取到则存入缓存;取不到时返回缓存的上一次结果
	 */
	public static String getUrlCache(String cacheKey, String url, boolean isRefresh,
			HashMap<String, Object> params) {
		TApplication app = TApplication.instance;
		String str = "";
		// The network is skipped when a cache exists and no refresh is asked for, or when offline.
		// In both cases the cached copy is returned, or "" when there is none.
		if ((isRefresh || !app.isExistDatafile(cacheKey))
				&& NetManager.instance().isNetworkConnected()) {
			str = getUrl(app, url, params);
			// An empty response is never cached, so a failed refresh does not overwrite a good
			// cached copy.
			if (str.length() > 0) {
				try {
					app.setDiskCache(cacheKey, str);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return str;
			}
		}
		if (app.isExistDatafile(cacheKey)) {
			try {
				str = app.getDiskCache(cacheKey);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * Keys and values are URL-encoded as UTF-8 and joined with &, in HashMap order. Example:
	 * {id=3} gives id=3, and a value "a b" is encoded as a+b. A null value is sent as the text
	 * null.
	 */
	private static String makeQuery(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String http(String method, String url, String body) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// bos is read only after fetch has finished writing to it and closed it.
			return fetch(method, url, body, bos) ? bos.toString("UTF-8") : "";
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 请求 url,成功(200)时把响应正文写入 out(写完关闭),返回是否成功
	 */
	static boolean fetch(String method, String url, String body, OutputStream out) {
		HttpURLConnection conn = null;
		try {
			Log.d("path", method + " Url : " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			// A non-null body turns the request into a form-encoded upload. GET passes null and
			// sends no body.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200, including other 2xx codes, counts as failure, and nothing
			// is written to out.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// out is closed on every path, success or failure, so callers must not write to it
			// afterwards.
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
