/*
 * Sends one JSON-RPC 2.0 call per callJSONObject as an HTTP POST to the fixed URL and returns the
 * result member of the reply. The request id comes from a counter shared by all clients, and the
 * body is built and serialized with JSONObject. Each call opens and closes its own
 * HttpURLConnection, so a client holds no connection between calls. setSoTimeout applies to calls
 * made after it is set.
 */
package com.vallarix.assa.utils.jsonrpc;

import com.vallarix.assa.utils.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JSON-RPC 2.0客户端：以HTTP POST发送UTF-8的JSON请求，返回应答中的result。
 * HTTP失败、应答不是JSON或应答带有error时抛出异常。
 */
public class JSONRPCClient {
	/**
	 * Shared by all instances and threads; incrementAndGet gives ids 1, 2, 3 and so on for the
	 * life of the process, one per call.
	 */
	private static final AtomicInteger nextId = new AtomicInteger();

	private final String url;

	/** 连接和读取的超时(毫秒)，0为不限 */
	private int soTimeout;

	private JSONRPCClient(String url) {
		this.url = url;
	}

	/**
	 * 创建客户端，version只有VERSION_2
	 */
	public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
		// version is not read; every client sends "jsonrpc": "2.0".
		return new JSONRPCClient(url);
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/**
	 * 调用方法，params依次作为请求的params数组
	 */
	public JSONObject callJSONObject(String method, Object... params) throws IOException {
		JSONObject request = new JSONObject();
		request.put("id", nextId.incrementAndGet());
		request.put("method", method);
		// Arrays.asList turns the varargs into a List, which JSONObject writes as a JSON array; a
		// call with no params sends [].
		request.put("params", Arrays.asList(params));
		request.put("jsonrpc", "2.0");
		byte[] body = request.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(soTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// Fixed-length mode sends a Content-Length and streams the body without buffering it
			// in the connection; the length is the UTF-8 byte count, not the character count.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// Any status other than 200, including other 2xx codes, is treated as failure before
			// the body is read.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();

			// Decoding only after the whole body is collected keeps a multi-byte UTF-8 character
			// from being split across 4096-byte reads.
			JSONObject response = new JSONObject(buf.toString("UTF-8"));
			// An error member holding JSON null counts as absent, because JSONObject stores JSON
			// null as null.
			if (response.get("error") != null)
				throw new IOException("JSON-RPC error: " + response.get("error"));
			// Returns null when result is missing or JSON null.
			return response.getJSONObject("result");
		} finally {
			// Runs on every path, so each call ends its connection whether it returned or threw.
			conn.disconnect();
		}
	}
}
