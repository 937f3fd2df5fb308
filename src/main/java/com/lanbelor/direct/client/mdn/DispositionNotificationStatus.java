/*
 * Builds a delivery-status failure report in reply to a received mail and returns it without
 * sending, signing or encrypting it. parseIncoming fills the inherited header fields first. A
 * MimeMultipartReport then gets a readable notice, a machine-readable status part and, when
 * configured, the original mail. The reply goes from the configured failure sender to the address
 * that parseIncoming chose, read through getTo.
 */
package com.lanbelor.direct.client.mdn;

import com.lanbelor.direct.utils.DirectUtils;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;

public class DispositionNotificationStatus extends MDNResponder {
	
	public DispositionNotificationStatus(ArchiveLogMessage log, Properties prop) throws FileNotFoundException, IOException {
		super(log, prop);
	}
	
	public DispositionNotificationStatus(ArchiveLogMessage log) throws FileNotFoundException, IOException {
		super(log);
	}

	public MimeMessage prepare(MimeMessage receivedMail, String errorMsg,
			String remoteip, String action) throws Exception {
		// Must run first, because it sets the address that getTo returns below. When
		// direct.send.mdn is not true, the fields are left as they were.
		parseIncoming(receivedMail);
		ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
		DirectUtils.dumpMessage(receivedMail, baosMessage);
		MimeMessage dsn = createMimeMessage(properties.getProperty("direct.mdn.failure.from"), 
				getTo(), "Returned mail: see transcript for details", 
				new String[]{properties.getProperty("direct.mdn.failure.from")}, false);
		dsn.addHeader("Auto-Submitted", "auto-generated (failure)");
		MimeMultipartReport multiPart = new MimeMultipartReport();
		multiPart.setReportType("delivery-status");
		// The Date header is inserted as stored, and a missing remote IP appears as "[null]". The
		// first TO recipient is the one reported as failed, so the mail needs at least one TO
		// address or the array index throws.
		String text = "The original message was received at " + receivedMail.getHeader("Date", null) + " \nfrom ["+remoteip+"]\n";
		text +=	"\n----- The following address had permanent fatal errors -----\n";
		text += receivedMail.getRecipients(Message.RecipientType.TO)[0] + "\n";
		text += errorMsg + "\n\n\n\n";
		
		MimeBodyPart humanPart = new MimeBodyPart();
        humanPart.setDescription("Notification");
        humanPart.setText(text);
        multiPart.addBodyPart(humanPart);

        StringBuffer mdnReport = new StringBuffer(128);
        // Each field line ends with CRLF. The action argument follows the semicolon after the
        // disposition mode, so an action of "failed" yields
        // "automatic-action/MDN-sent-automatically;failed".
        mdnReport.append("Disposition: automatic-action/MDN-sent-automatically;" + action + "\r\n");
        mdnReport.append("Reporting-MTA: DNS;" + properties.getProperty("direct.dns.mydomain") + "\r\n");
        mdnReport.append("Reporting-UA: " + properties.getProperty("direct.mdn.success.reporting.ua") + "\r\n");
        // Received-From-MTA is left out entirely when the caller knows no remote address.
        if( remoteip != null )
            mdnReport.append("Received-From-MTA: DNS; " + remoteip + "\r\n");
        // Here both Arrival-Date and Last-Attempt-Date are the current time, not the original's
        // Date header.
        mdnReport.append("Arrival-Date: " + new DateTime().toString()+"\r\n");
        mdnReport.append("Final-Recipient: RFC822; " + receivedMail.getRecipients(Message.RecipientType.TO)[0] + "\r\n");
        mdnReport.append("Diagnostic-Code: SMTP; " + errorMsg + "\r\n");
        mdnReport.append("Last-Attempt-Date: " + new DateTime().toString()+"\r\n");
        mdnReport.append("Original-Message-ID: " + receivedMail.getMessageID() + "\r\n");

        MimeBodyPart mdnPart = new MimeBodyPart();
        mdnPart.setContent(mdnReport.toString(),
                            "message/delivery-status");
        mdnPart.setDescription("Delivery Report");
        multiPart.addBodyPart(mdnPart);

        // Boolean.valueOf returns false for a missing property, so the original is attached only
        // when the property reads "true" in any letter case.
        if (Boolean.valueOf(properties.getProperty("direct.mdn.attach.original.mail"))) {
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setContent(receivedMail, "message/rfc822");
            multiPart.addBodyPart(mbp);
		}
        dsn.setContent(multiPart);
		dsn.saveChanges();
		return dsn;
	}

}
