package com.lanbelor.soap.io;

/**
 * Where a SOAP message goes and which SOAP version it speaks (SOAPConstants.SOAP_1_1_PROTOCOL or
 * SOAPConstants.SOAP_1_2_PROTOCOL).
 */
public class SoapEndpoint {

	private final String url;
	private final String protocol;

	public SoapEndpoint(final String url, final String protocol) {
		this.url = url;
		this.protocol = protocol;
	}

	public String getUrl() {
		return url;
	}

	public String getProtocol() {
		return protocol;
	}
}
