/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes a SOAP 1.1 request envelope
 * around bodyOut and reads the reply; getResponse() gives the first value of the
 * response element (a String) or throws the Fault the server sent.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	private Object bodyIn;
	/** .NET style: properties in the method's namespace */
	public boolean dotNet;

	/** 110 = SOAP 1.1, the only version written here */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}

	public String writeRequest() {
		SoapObject so = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		if (dotNet) {
			sb.append('<').append(so.name).append(" xmlns=\"").append(escape(so.namespace)).append("\">");
		} else {
			sb.append("<n0:").append(so.name).append(" xmlns:n0=\"").append(escape(so.namespace)).append("\">");
		}
		for (String[] p : so.properties) {
			if (p[1] == null) {
				sb.append('<').append(p[0]).append("/>");
			} else {
				sb.append('<').append(p[0]).append('>').append(escape(p[1]));
				sb.append("</").append(p[0]).append('>');
			}
		}
		sb.append(dotNet ? "</" : "</n0:").append(so.name).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	public void parseResponse(InputStream in) throws IOException, SAXException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body;
		try {
			body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		if (body == null) {
			throw new SAXException("no SOAP Body");
		}
		bodyIn = null;
		Element e = firstElement(body.getFirstChild());
		if (e != null && "Fault".equals(e.getLocalName())) {
			String code = null, text = null;
			for (Element c = firstElement(e.getFirstChild()); c != null; c = firstElement(c.getNextSibling())) {
				if ("faultcode".equals(c.getLocalName())) {
					code = c.getTextContent();
				} else if ("faultstring".equals(c.getLocalName())) {
					text = c.getTextContent();
				}
			}
			bodyIn = new SoapFault(code, text);
		} else if (e != null && (e = firstElement(e.getFirstChild())) != null) {
			// 第一个返回值
			bodyIn = e.getTextContent();
		}
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
