package com.lanbelor.security.soap;

import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Turns the SOAP part of a message into a plain, namespace-aware DOM Document on which
 * WS-Security can work. Attachments are not part of it.
 */
public class SoapSecurity {

	public static Document toDocument(final SOAPMessage message) throws SOAPException, IOException,
			SAXException, ParserConfigurationException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(message.getSOAPPart().getContent(),
					new StreamResult(baos));
		} catch (final TransformerException e) {
			throw new SOAPException("Unable to write the SOAP envelope", e);
		}
		return new XmlReader().read(baos.toByteArray());
	}
}
