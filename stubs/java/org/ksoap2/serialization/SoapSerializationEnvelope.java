/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the library is not served): writes the
 * SoapObject as a SOAP 1.1 request and reads the text of the answer's return element.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() throws IOException {
		// Gives back the return element's text as a String, while ksoap2 gives back the body's
		// property (such as a SoapPrimitive) and throws SoapFault on a fault; here a fault already
		// fails in parse as an IOException.
		return bodyIn;
	}

	public String toXml() {
		SoapObject object = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\""
				+ ENV + "\"><v:Body><n0:" + object.name + " xmlns:n0=\"" + escape(object.namespace) + "\">");
		for (Map.Entry<String, Object> p : object.properties.entrySet()) {
			Object value = p.getValue();
			sb.append('<').append(p.getKey()).append('>').append(value == null ? "" : escape(value.toString()))
					.append("</").append(p.getKey()).append('>');
		}
		return sb.append("</n0:").append(object.name).append("></v:Body></v:Envelope>").toString();
	}

	// 读取应答：Body的第一个元素是operationResponse或Fault
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS(ENV, "Body").item(0);
			Element response = firstElement(body);
			if ("Fault".equals(response.getLocalName())) {
				throw new IOException(response.getTextContent());
			}
			Element ret = firstElement(response);
			bodyIn = ret == null ? null : ret.getTextContent();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
