package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads XML into a namespace-aware DOM Document.
 */
public class XmlReader {

	public Document read(final byte[] xml) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(new ByteArrayInputStream(xml));
	}

	public Document read(final File file) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(file);
	}

	private DocumentBuilder builder() throws ParserConfigurationException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}
}
