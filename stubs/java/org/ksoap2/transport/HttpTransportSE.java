/*
 * Stand-in for ksoap2's HttpTransportSE: POSTs the envelope as SOAP 1.1 over HTTP
 * (text/xml, SOAPAction header) and hands the reply to the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.SAXException;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;

	private String url;
	/** keep requestDump / responseDump */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, SAXException {
		String request = envelope.writeRequest();
		byte[] data = request.getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int code = conn.getResponseCode();
			// 500 带 SOAP Fault
			InputStream is = code == 200 ? conn.getInputStream() : code == 500 ? conn.getErrorStream() : null;
			if (is == null) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			is.close();
			if (debug) {
				requestDump = request;
				responseDump = bos.toString("UTF-8");
			}
			envelope.parseResponse(new ByteArrayInputStream(bos.toByteArray()));
		} finally {
			conn.disconnect();
		}
	}
}
