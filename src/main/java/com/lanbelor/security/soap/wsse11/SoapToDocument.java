package com.lanbelor.security.soap.wsse11;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Turns a DOM Document holding a SOAP 1.2 envelope back into a SOAPMessage.
 */
public class SoapToDocument {

	public SOAPMessage toSoap(final Document doc) throws SOAPException {
		final SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		message.getSOAPPart().setContent(new DOMSource(doc));
		message.saveChanges();
		return message;
	}
}
