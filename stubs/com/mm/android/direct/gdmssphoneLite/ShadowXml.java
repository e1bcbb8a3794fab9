/*
 * Stand-in for the platform's native XML parser (Expat, behind android.util.Xml.parse), as a
 * Robolectric shadow (src/test/resources/robolectric.properties): the same SAX events from the
 * JDK's parser, namespace aware as android.sax expects. The app parses its raw config and menu
 * files with it.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
