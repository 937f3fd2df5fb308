package com.lanbelor.security.soap.wsse11;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Turns a DOM Document holding a SOAP envelope back into a SOAPMessage of the envelope's SOAP
 * version (1.2 or 1.1).
 */
public class SoapToDocument {

	public SOAPMessage toSoap(final Document doc) throws SOAPException {
		final String protocol = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(doc.getDocumentElement().getNamespaceURI())
				? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL;
		final SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
		message.getSOAPPart().setContent(new DOMSource(doc));
		message.saveChanges();
		return message;
	}
}
