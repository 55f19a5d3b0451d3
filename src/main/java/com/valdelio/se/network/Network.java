/*
 * Sends a DataPackage over HTTP and stores the raw reply in it. The package's request id picks the
 * endpoint through getUrl, and its method decides whether the body goes into the query string or
 * is POSTed as a form. Every status code is stored, including error codes, so the caller decides
 * what counts as success. Only I/O failures become ApplicationException.
 */
package com.valdelio.se.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.valdelio.se.R;
import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.data.request.DataPackage;
import com.valdelio.se.util.PhotoImageUtil;

/**
 * 按请求号发送数据包，把返回内容写回包中。
 */
public class Network {

	private static final String HOST = "http://api.example/";

	/**
	 * 请求号（R.string.COMMAND_*）对应的地址。
	 */
	public static String getUrl(int commandResId) {
		// The switch is on R.string resource ids, so the request id of a DataPackage must be one
		// of these ids. Any other id falls back to the bare host.
		switch (commandResId) {
		case R.string.COMMAND_SOFT_UPDATE:
			return HOST + "version";
		case R.string.COMMAND_LOGIN:
			return HOST + "login";
		case R.string.COMMAND_REQUEST_TEST:
			return HOST + "test";
		default:
			return HOST;
		}
	}

	/**
	 * GET 时参数拼在地址后，否则 POST 发送；返回的全部内容存入 tempData，HTTP 状态码存入 state。
	 */
	public static void processPackage(DataPackage dp) throws ApplicationException {
		HttpURLConnection conn = null;
		try {
			String method = dp.getRequestMethod();
			boolean isGet = "GET".equalsIgnoreCase(method);
			String url = getUrl(dp.getRequestID());
			if (isGet) {
				// For GET, the request data must already be URL-encoded, since it is appended
				// after "?" as is.
				url = url + "?" + dp.getRequestData();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestMethod(isGet ? "GET" : "POST");
			if (!isGet) {
				conn.setDoOutput(true);
				// Any method other than GET, compared without case, is sent as a POST with a UTF-8
				// form body.
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(dp.getRequestData().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// For codes of 400 and up, the body is read from the error stream, so an error page is
			// still captured.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// When there is no error body, an empty array is stored rather than null.
			dp.setTempData(in == null ? new byte[0] : PhotoImageUtil.getByteFromStream(in));
			dp.setState(code);
		} catch (IOException e) {
			// Only IOException is wrapped here; the connection is disconnected in finally on every
			// path.
			throw new ApplicationException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
