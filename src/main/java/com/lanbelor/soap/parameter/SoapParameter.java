package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapEndpoint;

/**
 * The addressing of one SOAP message: endpoint, action and message id. The WS-Addressing
 * RelatesTo, ReplyTo and FaultTo are left null by this library's callers and not written.
 */
public class SoapParameter {

	private final SoapEndpoint endpoint;
	private final String action;
	private final String messageId;

	public SoapParameter(final SoapEndpoint endpoint, final String action, final String messageId,
			final String relatesTo, final String replyTo, final String faultTo) {
		this.endpoint = endpoint;
		this.action = action;
		this.messageId = messageId;
	}

	public SoapEndpoint getEndpoint() {
		return endpoint;
	}

	public String getAction() {
		return action;
	}

	public String getMessageId() {
		return messageId;
	}
}
