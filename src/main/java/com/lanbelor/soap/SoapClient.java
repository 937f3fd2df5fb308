package com.lanbelor.soap;

import java.net.URL;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Sends a SOAP message to an endpoint and returns the answer. The connection is opened by the URL
 * itself, so a URL made by an SSL handler brings that handler's keys and protocol.
 */
public class SoapClient {

	public SOAPMessage request(final SOAPMessage message, final URL url) throws SOAPException {
		final SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		try {
			return connection.call(message, url);
		} finally {
			connection.close();
		}
	}
}
