/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android: writes
 * bodyOut as a SOAP 1.1 envelope and reads a reply envelope into SoapObjects.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes bodyOut as request text with write() and fills bodyIn from a reply with parse(); ksoap2's
 * write and parse take an XmlSerializer and an XmlPullParser, while these take nothing and a byte
 * array.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The request as XML text. */
	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
		sb.append("<v:Header/><v:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\"/>");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</n0:").append(body.getName()).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Parses a reply; a SOAP Fault is thrown as an IOException. */
	public void parse(byte[] xml) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
			if (bodies.getLength() == 0) {
				throw new IOException("no SOAP Body");
			}
			Element first = firstElement(bodies.item(0));
			if (first == null) {
				bodyIn = null;
				return;
			}
			if ("Fault".equals(first.getLocalName())) {
				throw new IOException("SOAP Fault: " + first.getTextContent());
			}
			bodyIn = read(first);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	/** An element with child elements or no content becomes a SoapObject, one with text a String. */
	private static Object read(Element element) {
		boolean hasChild = firstElement(element) != null;
		String text = element.getTextContent();
		// Leaf text becomes a plain String here, where ksoap2 gives a SoapPrimitive.
		if (!hasChild && text.length() > 0) {
			return text;
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return object;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
