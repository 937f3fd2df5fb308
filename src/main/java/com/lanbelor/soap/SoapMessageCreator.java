package com.lanbelor.soap;

import com.lanbelor.soap.parameter.SoapParameter;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Builds a SOAP message of the endpoint's protocol around a document. The action and message id
 * go in the WS-Addressing header; the action also goes where the HTTP binding wants it: the
 * action parameter of the content type for SOAP 1.2, the SOAPAction header for SOAP 1.1.
 */
public class SoapMessageCreator {

	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

	public SOAPMessage createSoap(final SoapParameter parameter, final Document body) throws SOAPException {
		final String protocol = parameter.getEndpoint().getProtocol();
		final SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
		final SOAPHeader header = message.getSOAPHeader();
		addressing(header, "To", parameter.getEndpoint().getUrl());
		addressing(header, "Action", parameter.getAction());
		addressing(header, "MessageID", "urn:uuid:" + parameter.getMessageId());
		message.getSOAPBody().addDocument(body);
		message.saveChanges();

		final String action = parameter.getAction();
		final MimeHeaders mime = message.getMimeHeaders();
		if (action != null && SOAPConstants.SOAP_1_2_PROTOCOL.equals(protocol))
			mime.setHeader("Content-Type", mime.getHeader("Content-Type")[0] + "; action=\"" + action + "\"");
		else if (action != null)
			mime.setHeader("SOAPAction", "\"" + action + "\"");
		return message;
	}

	private static void addressing(final SOAPElement parent, final String name, final String value) throws SOAPException {
		if (value != null)
			parent.addChildElement(name, "wsa", WSA_NS).addTextNode(value);
	}
}
