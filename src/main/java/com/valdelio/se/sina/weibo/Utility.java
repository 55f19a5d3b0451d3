/*
 * HTTP and URL helpers for the Weibo client. openUrl is the single request path: it appends the
 * access token to the parameters and sends GET, form POST or multipart POST. It then turns HTTP
 * errors, or a body with "error_code", into WeiboException. decodeUrl, parseUrl and
 * handleRedirectUrl go the other way, turning an authorization redirect into a Bundle and a
 * listener callback. The static mAuth header object set by setAuthorization is shared by every
 * later openUrl call.
 */
package com.valdelio.se.sina.weibo;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.valdelio.se.util.PhotoImageUtil;

/**
 * 新浪微博 SDK 工具: HTTP 请求, 参数编码, 授权回调地址解析
 */
public class Utility {

	private static final String BOUNDARY = "7cd4a6d158c";

	/**
	 * The header builder is shared across calls and set by setAuthorization; while it is null, no
	 * Authorization header is sent.
	 */
	private static Oauth2AccessTokenHeader mAuth;

	public static void setAuthorization(Oauth2AccessTokenHeader auth) {
		mAuth = auth;
	}

	/**
	 * 发送请求并返回响应内容. 带 pic 参数(本地文件路径)的 POST 以 multipart/form-data 上传该文件
	 */
	public static String openUrl(String url, String method, WeiboParameters params, Token token)
			throws WeiboException {
		// The caller's params object is modified, so reusing it for a second request adds
		// access_token a second time.
		if (token != null) {
			params.add("access_token", token.getToken());
		}
		try {
			HttpURLConnection conn;
			if ("GET".equals(method)) {
				// GET puts every parameter in the query string; any other method is sent as POST.
				conn = (HttpURLConnection) new URL(url + "?" + encodeUrl(params)).openConnection();
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
			}
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// The token is sent both as a parameter and, once a header builder is set, as an
			// "OAuth2 <token>" header.
			if (mAuth != null && token != null) {
				conn.setRequestProperty("Authorization", mAuth.getWeiboAuthHeader(token));
			}
			if (!"GET".equals(method)) {
				// Multipart is used only when a "pic" parameter exists. Its value is read as a
				// local file path, and the file's bytes are sent as image/jpeg.
				if (params.getValue("pic") != null) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					for (int i = 0; i < params.size(); i++) {
						String key = params.getKey(i);
						if (key.equals("pic")) {
							File file = new File(params.getValue(i));
							out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
									+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
							out.write(PhotoImageUtil.getByteFromStream(new FileInputStream(file)));
						} else {
							out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
									+ "\"\r\n\r\n" + params.getValue(i)).getBytes("UTF-8"));
						}
						// Each part ends with CRLF, and the closing delimiter follows the last
						// part, as multipart/form-data requires.
						out.write("\r\n".getBytes());
					}
					// Plain POSTs send the parameters as a UTF-8 form body instead.
					out.write(("--" + BOUNDARY + "--\r\n").getBytes());
					out.close();
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(encodeUrl(params).getBytes("UTF-8"));
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// From 400 up the body comes from the error stream; a missing body is read as an empty
			// string.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String result = in == null ? "" : new String(PhotoImageUtil.getByteFromStream(in), "UTF-8");
			conn.disconnect();
			// A 200 reply whose body contains "error_code" is also treated as an error, since the
			// API can report errors with a success status.
			if (code >= 400 || result.indexOf("\"error_code\"") >= 0) {
				int errorCode = code;
				String message = result;
				try {
					JSONObject json = new JSONObject(result);
					// The JSON fields win over the HTTP values. For example, status 400 with body
					// {"error":"x","error_code":21327} throws WeiboException("x", 21327). A body
					// that is not JSON keeps status 400 and the raw text.
					errorCode = json.optInt("error_code", code);
					message = json.optString("error", result);
				} catch (JSONException e) {
				}
				throw new WeiboException(message, errorCode);
			}
			return result;
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}

	private static String encodeUrl(WeiboParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * a=1&b=2 解析为 Bundle
	 */
	@SuppressWarnings("deprecation")
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				// Pairs without "=" or with an empty key are skipped, so "a=1&&=2&b" yields only
				// a=1.
				if (i > 0) {
					params.putString(URLDecoder.decode(pair.substring(0, i)), URLDecoder.decode(pair.substring(i + 1)));
				}
			}
		}
		return params;
	}

	/**
	 * 回调地址中 ? 与 # 之后的参数
	 */
	public static Bundle parseUrl(String url) {
		int q = url.indexOf('?');
		int f = url.indexOf('#');
		// The query runs from "?" up to "#" when the "#" follows it, otherwise to the end.
		Bundle values = decodeUrl(q < 0 ? null : url.substring(q + 1, f > q ? f : url.length()));
		// Fragment values are added last and so replace query values with the same key. For
		// example, "cb?a=1#access_token=t&uid=5" yields a, access_token and uid.
		values.putAll(decodeUrl(f < 0 ? null : url.substring(f + 1)));
		return values;
	}

	/**
	 * 授权回调: access_token/expires_in/uid 交给 onComplete, error 转为取消或异常
	 */
	public static void handleRedirectUrl(String url, WeiboDialogListener listener) {
		Bundle values = parseUrl(url);
		String error = values.getString("error");
		String errorCode = values.getString("error_code");
		// No error fields means success. "access_denied" means the user refused, and any other
		// error becomes an exception whose code is -1 when error_code is absent.
		if (error == null && errorCode == null) {
			listener.onComplete(values);
		} else if ("access_denied".equals(error)) {
			listener.onCancel();
		} else {
			listener.onWeiboException(new WeiboException(error,
					errorCode == null ? -1 : Integer.parseInt(errorCode)));
		}
	}

}
