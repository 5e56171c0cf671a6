/*
 * Stand-in replacement for the ksoap2 class of the same name (not part of the app): no registry
 * reachable here serves ksoap2, so this holds only what the app's code uses.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes a SOAP 1.1 request and reads the result out of its reply. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET style: the method element declares its namespace as the default one, so the parameters are in it too. */
	public boolean dotNet;

	private SoapObject request;
	private SoapPrimitive response;

	/**
	 * The version is ignored and SOAP 1.1 is always written, where ksoap2 picks the envelope
	 * namespaces from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	/** The text of the reply's result element, or null when the reply holds none. */
	public SoapPrimitive getResponse() {
		// Returns a SoapPrimitive and never throws, where ksoap2's getResponse returns Object and
		// throws SoapFault.
		return response;
	}

	/** The request as a SOAP 1.1 envelope (used by the transport). */
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		String method = dotNet ? request.name : "n0:" + request.name;
		xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (PropertyInfo property : request.properties) {
			xml.append('<').append(property.name).append('>');
			if (property.value != null)
				xml.append(escape(property.value.toString()));
			xml.append("</").append(property.name).append('>');
		}
		xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	/** Reads a reply envelope (used by the transport); a SOAP Fault throws. */
	public void parseReply(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply", e);
		}
		Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		if (body == null)
			throw new IOException("SOAP reply without a Body");
		Element reply = firstElement(body);
		if (reply != null && ENV.equals(reply.getNamespaceURI()) && "Fault".equals(reply.getLocalName())) {
			Node faultstring = reply.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP Fault: " + (faultstring == null ? "" : faultstring.getTextContent()));
		}
		response = null;
		for (Node n = reply == null ? null : reply.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getLocalName().equals(request.name + "Result")) {
				response = new SoapPrimitive(n.getTextContent());
				break;
			}
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
