/*
 * Turns a service reply string into a DOM tree and reads single values from it. Callers parse once
 * with getDomElement, check for null, and then pass elements of that tree to getValue one field at
 * a time.
 */
package com.example.sytetro;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML replies of the web service, e.g. Table rows with Status and Message.
 */
public class XMLParser {

	/**
	 * Parses the text into a DOM document. Returns null when the text is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (Exception e) {
			Log.e("XMLParser", e.toString());
			return null;
		}
		return doc;
	}

	/**
	 * Text of the first element named str under item, or "" when item has no such element.
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0)
			return "";
		// getElementsByTagName searches all descendants, not only direct children, and
		// getTextContent joins the text of the match's whole subtree.
		return n.item(0).getTextContent();
	}
}
