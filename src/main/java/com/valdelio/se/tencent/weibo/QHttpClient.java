/*
 * Sends GET, form POST and multipart POST requests over HttpURLConnection and returns the response
 * body as a UTF-8 string. Each call opens a new connection into the shared conn field, writes any
 * body, then reads the response. shutdownConnection disconnects whichever connection was opened
 * last. Credentials from OAuth are appended after the caller's parameters: in the query for GET
 * and multipart requests, and in the body for form POST.
 */
package com.valdelio.se.tencent.weibo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import com.valdelio.se.util.PhotoImageUtil;

/**
 * RequestAPI 的 HttpURLConnection 实现; 授权参数随每个请求发送
 */
public class QHttpClient implements RequestAPI {

	/**
	 * Fixed multipart separator: each part starts with "--" plus this value, and the body ends
	 * with it followed by "--".
	 */
	private static final String BOUNDARY = "7cd4a6d158c";

	private HttpURLConnection conn;

	/**
	 * 腾讯微博地址, 由设置 se.tencent.base 指定
	 */
	public static String getServer() {
		// The result is prefixed to relative paths such as "api/t/add", so an override has to end
		// with a slash.
		return System.getProperty("se.tencent.base", "https://open.t.qq.com/");
	}

	@Override
	public String getResource(String url, List<NameValuePair> urlParams, OAuth oauth) throws Exception {
		// The query always gets a "?" even when urlParams is null, because the token parameters
		// are always added.
		open(url + "?" + encode(urlParams, oauth));
		return read();
	}

	@Override
	public String postContent(String url, List<NameValuePair> bodyParams, OAuth oauth) throws Exception {
		open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(encode(bodyParams, oauth).getBytes("UTF-8"));
		out.close();
		return read();
	}

	/**
	 * urlParams 与授权参数放在地址中, bodyParams 以 multipart/form-data 发送, 其中 pic 为本地文件路径
	 */
	@Override
	public String postFile(String url, List<NameValuePair> urlParams, List<NameValuePair> bodyParams,
			OAuth oauth) throws Exception {
		open(url + "?" + encode(urlParams, oauth));
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		// Example: content=hi and pic=a.jpg produce a text part holding "hi", then a part with
		// filename a.jpg, type image/jpeg and the raw file bytes.
		for (NameValuePair param : bodyParams) {
			if (param.getName().equals("pic")) {
				File file = new File(param.getValue());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(PhotoImageUtil.getByteFromStream(new FileInputStream(file)));
			} else {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
						+ "\"\r\n\r\n" + param.getValue()).getBytes("UTF-8"));
			}
			// The CRLF closes each part before the next boundary line.
			out.write("\r\n".getBytes());
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes());
		out.close();
		return read();
	}

	@Override
	public void shutdownConnection() {
		// Does nothing before the first request. After that, only the latest connection is
		// disconnected, because each request replaces conn.
		if (conn != null) {
			conn.disconnect();
		}
	}

	private void open(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 20 seconds, so a stalled connect or read throws instead of blocking.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
	}

	/**
	 * 返回响应内容; HTTP 错误时抛出 IOException
	 */
	private String read() throws IOException {
		int code = conn.getResponseCode();
		// Any 4xx or 5xx status throws IOException("HTTP " + code), and the error body is not
		// read.
		if (code >= 400) {
			throw new IOException("HTTP " + code);
		}
		return new String(PhotoImageUtil.getByteFromStream(conn.getInputStream()), "UTF-8");
	}

	private static String encode(List<NameValuePair> params, OAuth oauth) throws IOException {
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		if (params != null) {
			all.addAll(params);
		}
		// Token pairs come after the given params, so a caller key equal to a token key appears
		// twice in the string.
		all.addAll(oauth.getTokenParamsList());
		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : all) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

}
