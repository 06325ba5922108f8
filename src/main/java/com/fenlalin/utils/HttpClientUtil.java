/*
 * Wraps a DefaultHttpClient for one API endpoint built from Constants.SERVER_URL plus a path. GET
 * and form-encoded POST requests return the response body as a string on status 200 and null on
 * any other status. Any failure is rethrown as a plain Exception carrying a fixed network error
 * message. When gzip is selected, headerFilter adds an Accept-Encoding header and resultFilter
 * decodes the body through AppUtil.gzipToString. The file-upload POST Base64-encodes each file
 * into the parameter map before encoding the form.
 */
package com.fenlalin.utils;

import android.util.Log;
import com.fenlalin.data.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	private HttpClient httpClient;
	private HttpParams httpParams;
	private String apiUrl;
	/**
	 * Connection timeout of 20 seconds and socket read timeout of 60 seconds, in milliseconds.
	 */
	private int timeoutConnection = 20000;
	private int timeoutSocket = 60000;
	private static final int CS_NONE = 0;
	private static final int CS_GZIP = 1;
	/**
	 * Either CS_NONE or CS_GZIP; any other value behaves like CS_NONE in both filters.
	 */
	private int compress = CS_NONE;
	private String charset = "UTF-8";

	public HttpClientUtil(String url) {
		initClient(url);
	}

	/**
	 * 初始化HttpClient.
	 * 
	 * @param url
	 *            请求地址
	 * @param charset
	 *            字符集
	 * @param compress
	 *            是否压缩格式
	 */
	public HttpClientUtil(String url, String charset, int compress) {
		// initClient reads neither charset nor compress, so setting them afterwards is enough.
		initClient(url);
		this.charset = charset; // 设置字符集
		this.compress = compress; // 设置压缩方式
	}

	/**
	 * 初始化HttpClient.
	 * 
	 * @param url
	 *            请求地址
	 */
	private void initClient(String url) {
		// The url argument is a path appended directly to SERVER_URL, with no separator added.
		apiUrl = Constants.SERVER_URL + url;
		httpParams = new BasicHttpParams(); // 设置超时参数
		HttpConnectionParams.setConnectionTimeout(httpParams,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		httpClient = new DefaultHttpClient(httpParams); // 获取HttpClient
		((AbstractHttpClient) httpClient)
				.setHttpRequestRetryHandler(requestRetryHandler); // 设置重试请求处理器
	}

	/**
	 * Get方式请求.
	 * 
	 * @return String
	 * @throws Exception
	 *             抛出异常
	 */
	public String get() throws Exception {
		String result = null;
		try {
			HttpGet request = headerFilter(new HttpGet(apiUrl));
			HttpResponse httpResponse = httpClient.execute(request);
			// A non-200 status returns null without throwing, so callers must handle both null and
			// an exception.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = resultFilter(httpResponse.getEntity());
			}
		} catch (ConnectTimeoutException e) {
			throw new Exception("网络错误，稍后重试！");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("网络错误，稍后重试！");
		}
		return result;
	}

	/**
	 * Post方式请求.
	 * 
	 * @param urlParams
	 *            URL对应参数
	 * @return String
	 * @throws Exception
	 *             抛出异常
	 */

	public String post(HashMap urlParams) throws Exception {
		try {
			HttpPost request = headerFilter(new HttpPost(apiUrl));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Iterator<?> iterator = urlParams.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry element = (Map.Entry) iterator
						.next();
				// Keys and values are turned into strings with toString, so a null value throws,
				// and that surfaces as the generic network error.
				params.add(new BasicNameValuePair(element.getKey().toString(),
						element.getValue().toString()));
			}
			if (charset != null) {
				request.setEntity(new UrlEncodedFormEntity(params, charset));
			} else {
				// With a null charset the form is encoded in the HTTP library's default charset
				// rather than UTF-8.
				request.setEntity(new UrlEncodedFormEntity(params));
			}
			HttpResponse httpResponse = httpClient.execute(request);
			return (httpResponse.getStatusLine().getStatusCode() == 200) ? resultFilter(httpResponse
					.getEntity()) : null;
		} catch (ConnectTimeoutException e) {
			throw new Exception("网络错误，稍后重试！");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("网络错误，稍后重试！");
		}
	}

	public String post(Map<String, Object> urlParams, Map<String, File> files)
			throws Exception {
		try {
			// Each file is read whole into memory and stored Base64-encoded under its key in the
			// caller's urlParams, so that map is changed by this call.
			for (Map.Entry<String, File> entry : files.entrySet()) {
				int len = (int) entry.getValue().length();
				byte[] bt = new byte[len];
				FileInputStream fis = new FileInputStream(entry.getValue());
				fis.read(bt, 0, len);
				fis.close();
				String fileStr = new String(Base64.encodeBase64(bt));
				urlParams.put(entry.getKey(), fileStr);

			}
			HttpPost request = headerFilter(new HttpPost(apiUrl));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue().toString()));
			}

			if (charset != null) {
				request.setEntity(new UrlEncodedFormEntity(params, charset));
			} else {
				request.setEntity(new UrlEncodedFormEntity(params));
			}
			// Logs the endpoint and every form value, including Base64 file contents.
			Log.w("AppClient.post.url", apiUrl);
			Log.w("AppClient.post.data", params.toString());
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = resultFilter(httpResponse.getEntity());
				Log.w("AppClient.post.result", result);
				return result;
			}

		} catch (ConnectTimeoutException e) {
			throw new Exception("网络错误，稍后重试！");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("网络错误，稍后重试！");
		}
		return null;
	}

	/**
	 * 请求是否压缩、设置Header.
	 * 
	 * @param httpGet
	 *            Get请求
	 * @return HttpGet
	 */
	private HttpGet headerFilter(HttpGet httpGet) {
		switch (compress) {
		case CS_GZIP:
			httpGet.addHeader("Accept-Encoding", "gzip");
			break;
		}
		return httpGet;
	}

	/**
	 * 请求是否压缩、设置Header.
	 * 
	 * @param httpPost
	 *            Post请求
	 * @return HttpPost
	 */
	private HttpPost headerFilter(HttpPost httpPost) {
		switch (compress) {
		case CS_GZIP:
			httpPost.addHeader("Accept-Encoding", "gzip");
			break;
		}
		return httpPost;
	}

	/**
	 * 请求是否压缩、返回结果转换.
	 * 
	 * @param entity
	 *            结果实体
	 * @return 转换后的字符串
	 */
	private String resultFilter(HttpEntity entity) throws IOException {
		String result = null;
		try {
			switch (compress) {
			case CS_GZIP:
				// Gzip decoding is delegated to AppUtil.gzipToString.
				result = AppUtil.gzipToString(entity);
				break;
			case CS_NONE:
			default:
				result = EntityUtils.toString(entity);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is logged and then rethrown, so the calling get or post wraps it in
			// its generic error.
			throw e;
		}
		return result;
	}

	/**
	 * 请求错误时的重试处理逻辑.
	 */
	HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// Every branch returns false, so no failed request is ever retried.
			if (exception instanceof ConnectTimeoutException) {
				return false;
			} else if (exception instanceof SocketTimeoutException) {
				return false;
			}
			return false;
		}
	};
}
