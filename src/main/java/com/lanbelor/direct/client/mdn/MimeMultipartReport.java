package com.lanbelor.direct.client.mdn;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

/**
 * A multipart/report (RFC 6522): its report-type parameter names what the report is, e.g.
 * disposition-notification or delivery-status.
 */
public class MimeMultipartReport extends MimeMultipart {

	public MimeMultipartReport() {
		super("report");
	}

	public void setReportType(final String reportType) throws MessagingException {
		final ContentType ct = new ContentType(contentType);
		ct.setParameter("report-type", reportType);
		contentType = ct.toString();
	}
}
