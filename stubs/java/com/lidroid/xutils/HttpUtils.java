// Stand-in for xUtils 2 (not served by any registry): sends a request on a worker thread with
// HttpURLConnection and calls the RequestCallBack back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private int timeout = 15000;

	/**
	 * Ignored in this stub, so nothing is cached, whereas xUtils keeps GET responses for this many
	 * milliseconds.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Runs on a new thread with HttpURLConnection and returns no handle to cancel, unlike xUtils,
	 * which uses Apache HttpClient on a thread pool and returns an HttpHandler.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final int[] status = new int[1];
					final String body = request(method, url, params, status);
					MAIN.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if (status[0] >= 300) {
								callBack.onFailure(new HttpException(status[0], body), body);
							} else {
								callBack.onSuccess(new ResponseInfo<T>((T) body, status[0]));
							}
						}
					});
				} catch (final IOException e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}, "xutils-http").start();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params, int[] status)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		try {
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params.getFileParams().isEmpty()) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(formBody(params.getStringParams()).getBytes("UTF-8"));
					out.close();
				} else {
					String boundary = "----xutils" + System.nanoTime();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					writeMultipart(out, boundary, params);
					out.close();
				}
			}
			status[0] = conn.getResponseCode();
			InputStream in = status[0] >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return in == null ? "" : new String(readAll(in), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String formBody(Map<String, String> values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream out, String boundary, RequestParams params) throws IOException {
		for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File file = e.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			out.write(readAll(in));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
