/*
 * Stand-in for ksoap2-android's HttpTransportSE (the library is not served): posts the envelope
 * over HTTP and hands the answer back to it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		// No timeout is set here; ksoap2 uses a default of 20 seconds.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
			OutputStream out = conn.getOutputStream();
			out.write(envelope.toXml().getBytes("UTF-8"));
			out.close();
			// SOAP的Fault以500返回
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			envelope.parse(in);
		} finally {
			conn.disconnect();
		}
	}
}
