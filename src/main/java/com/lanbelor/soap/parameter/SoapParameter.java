package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapEndpoint;

/**
 * The addressing of one SOAP message: endpoint, action and message id, and the optional
 * WS-Addressing RelatesTo, ReplyTo and FaultTo (null leaves them out).
 */
public class SoapParameter {

	private final SoapEndpoint endpoint;
	private final String action;
	private final String messageId;
	private final String relatesTo;
	private final String replyTo;
	private final String faultTo;

	public SoapParameter(final SoapEndpoint endpoint, final String action, final String messageId,
			final String relatesTo, final String replyTo, final String faultTo) {
		this.endpoint = endpoint;
		this.action = action;
		this.messageId = messageId;
		this.relatesTo = relatesTo;
		this.replyTo = replyTo;
		this.faultTo = faultTo;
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

	public String getRelatesTo() {
		return relatesTo;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getFaultTo() {
		return faultTo;
	}
}
