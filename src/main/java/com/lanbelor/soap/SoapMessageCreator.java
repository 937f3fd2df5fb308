package com.lanbelor.soap;

import com.lanbelor.soap.parameter.SoapParameter;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Builds a SOAP message of the endpoint's protocol, SOAP 1.2, around a document. The action and message id go in the WS-Addressing
 * header; the action also goes in the action parameter of the content type.
 */
public class SoapMessageCreator {

	private static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

	public SOAPMessage createSoap(final SoapParameter parameter, final Document body) throws SOAPException {
		final SOAPMessage message = MessageFactory.newInstance(parameter.getEndpoint().getProtocol()).createMessage();
		final SOAPHeader header = message.getSOAPHeader();
		addressing(header, "To", parameter.getEndpoint().getUrl());
		addressing(header, "Action", parameter.getAction());
		addressing(header, "MessageID", "urn:uuid:" + parameter.getMessageId());
		message.getSOAPBody().addDocument(body);
		message.saveChanges();

		final MimeHeaders mime = message.getMimeHeaders();
		mime.setHeader("Content-Type", mime.getHeader("Content-Type")[0] + "; action=\"" + parameter.getAction() + "\"");
		return message;
	}

	private static void addressing(final SOAPElement parent, final String name, final String value) throws SOAPException {
		parent.addChildElement(name, "wsa", WSA_NS).addTextNode(value);
	}
}
