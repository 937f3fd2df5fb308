package com.tmed.log.audittrail2;

import java.util.Arrays;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Audit record of a mail handed off or received by the HISP: outcome "0" for success, "8" for
 * a failed hand-off, "12" for a failed receipt. send() writes the record to the log4j logger of the given name.
 */
public class HISPReceiveMail {

	private final String record;

	public HISPReceiveMail(final String outcome, final Address[] from, final String remoteIp,
			final String xMailer, final Address[] to, final String organization,
			final MimeMessage mail, final String error) throws MessagingException {
		this.record = "outcome=" + outcome
				+ " from=" + Arrays.toString(from)
				+ " remoteIp=" + remoteIp
				+ " xMailer=" + xMailer
				+ " to=" + Arrays.toString(to)
				+ " organization=" + organization
				+ " messageId=" + mail.getMessageID()
				+ " error=" + error;
	}

	public void send(final String loggerName) {
		Logger.getLogger(loggerName).info(record);
	}
}
