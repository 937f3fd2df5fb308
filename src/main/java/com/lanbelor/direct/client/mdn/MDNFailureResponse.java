/*
 * Produces failure notifications for received mails in two forms. prepare answers the sender with
 * a delivery-status report whose readable text comes from a configurable template.
 * prepareHandoffLocally sends a similar report to the mail's first TO recipient when the mail did
 * not follow DIRECT rules. Both call parseIncoming first, so the inherited getters hold the
 * original's notification address, subject, message id and date. They then assemble a
 * MimeMultipartReport, wrap it in a new message and, when direct.sign.encrypt.mdn is true, sign
 * and encrypt it with the local key and the recipient's resolved certificate before returning it.
 */
package com.lanbelor.direct.client.mdn;

import com.lanbelor.direct.DirectKeyUtils;
import com.lanbelor.direct.LocalTrustContainer;
import com.lanbelor.direct.PublicX509Resolver;
import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.direct.utils.DirectUtils;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;

public class MDNFailureResponse extends MDNResponder {
	
	public MDNFailureResponse(ArchiveLogMessage log, Properties prop) throws FileNotFoundException, IOException {
		super(log, prop);
	}
	
	public MDNFailureResponse(ArchiveLogMessage log) throws FileNotFoundException, IOException {
		super(log);
	}

	public MimeMessage prepare(MimeMessage receivedMail, String errorMsg,
			String remoteip, String action) throws Exception {
		// The Arrival-Date line below calls toString on getMsgDate. This path therefore relies on
		// parseIncoming having parsed the headers, which happens only when direct.send.mdn is
		// true.
		parseIncoming(receivedMail);
		ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
		// The whole original is serialized to text so that the template's $msg placeholder can
		// embed it.
		DirectUtils.dumpMessage(receivedMail, baosMessage);
		String text = prepareText(getSubject(), getMsgId(), getRecipients(receivedMail ), getMsgDate(), baosMessage.toString(), errorMsg, remoteip);
		MimeMultipartReport multiPart = new MimeMultipartReport();
		multiPart.setReportType("delivery-status");
		MimeBodyPart humanPart = new MimeBodyPart();
        humanPart.setDescription("Notification");
        humanPart.setText(text);
        multiPart.addBodyPart(humanPart);

        StringBuffer mdnReport = new StringBuffer(128);
        mdnReport.append("Disposition: automatic-action/MDN-sent-automatically;" + action + "\r\n");
        mdnReport.append("Reporting-MTA: DNS;" + properties.getProperty("direct.dns.mydomain") + "\r\n");
        mdnReport.append("Reporting-UA: " + properties.getProperty("direct.mdn.success.reporting.ua") + "\r\n");
        if( remoteip != null )
            mdnReport.append("Received-From-MTA: DNS; " + remoteip + "\r\n");
        // Arrival-Date is the original's Date header as parsed by processHeadersMdn, while
        // Last-Attempt-Date is the time the report is built.
        mdnReport.append("Arrival-Date: " + getMsgDate().toString()+"\r\n");
        // Original-Recipient is echoed only if the received mail carried that header.
        if( getOriginalRecipient() != null )
        	mdnReport.append("Original-Recipient: RFC822; " + getOriginalRecipient() + "\r\n");
        mdnReport.append("Final-Recipient: RFC822; " + receivedMail.getRecipients(Message.RecipientType.TO)[0] + "\r\n");
        mdnReport.append("Diagnostic-Code: SMTP; " + errorMsg + "\r\n");
        mdnReport.append("Last-Attempt-Date: " + new DateTime().toString()+"\r\n");
        mdnReport.append("Original-Message-ID: " + receivedMail.getMessageID() + "\r\n");

        MimeBodyPart mdnPart = new MimeBodyPart();
        mdnPart.setContent(mdnReport.toString(),
                            "message/delivery-status");
        mdnPart.setDescription("Delivery Report");
        multiPart.addBodyPart(mdnPart);

        if (Boolean.valueOf(properties.getProperty("direct.mdn.attach.original.mail"))) {
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setContent(receivedMail, "message/rfc822");
            multiPart.addBodyPart(mbp);
		}
        // The original subject is substituted for $subj in the configured failure subject. For
        // example, the template "Delivery failed: $subj" and the subject "Lab results" give
        // "Delivery failed: Lab results". A missing subject becomes "Subject not available".
        String tSubject = receivedMail.getSubject(); 
        if( tSubject == null) {
        	tSubject = "Subject not available";
        }
		// Addressed from the configured failure sender to the notification address that
		// processHeadersMdn chose.
		MimeMessage mm = createMimeMessage(properties.getProperty("direct.mdn.failure.from"), getTo(), 
				properties.getProperty("direct.mdn.failure.subject").replace("$subj", tSubject), new String[]{properties.getProperty("direct.mdn.failure.from")}, false);
		mm.addHeader("Auto-Submitted", "auto-generated (failure)");
		mm.setContent(multiPart);
		mm.saveChanges();
		// The certificate is looked up for the new message's first TO address, which is the getTo
		// value used above. If no certificate is found, the method throws
		// DirectCommunicationException instead of returning the message unprotected.
		if( Boolean.valueOf(properties.getProperty("direct.sign.encrypt.mdn"))){
			LocalTrustContainer taContainer = LocalTrustContainer.getInstance(properties);
			PublicX509Resolver res = new PublicX509Resolver(l,properties);
			X509Certificate cert = res.resolve(mm.getRecipients(Message.RecipientType.TO)[0]);
			if (cert== null) {
				throw new DirectCommunicationException("Unable to find a certificate for: " +
					mm.getRecipients(Message.RecipientType.TO)[0]);
			}
			DirectKeyUtils dku = new DirectKeyUtils(l);
			// The private key is selected by the message's From address from the local trust
			// container. The container's own certificates, the recipient certificate and the
			// configured algorithm go with it into the RFC 5751 wrapper.
			PrivateKey myKey = dku.searchKey(mm.getFrom(), taContainer);
			Rfc5751Email rfcmail = new Rfc5751Email(mm, l,taContainer.getMyCertificates(),
					myKey,
					cert,
					properties.getProperty("direct.encryption.algorithm"));
			// signEncrypt yields a separate message, and that one is returned; saveChanges brings
			// its headers up to date first.
			MimeMessage t = rfcmail.signEncrypt();
			t.saveChanges();
			return t;
		} else {
			  mm.setContent(multiPart);
		      mm.saveChanges();
		      return mm;
		}
	}

	/**
	 * Each placeholder is replaced wherever it occurs, with fixed fallback text when its value is
	 * null. If the direct.mdn.failure.text property is missing, every step is skipped and the
	 * method returns null.
	 */
	private String prepareText(String subject, String msgId, String to, DateTime msgDate, CharSequence fullmsg, String errorMsg, String remoteip) {
		if( subject == null ) {
        	subject = "Subject not available";
        }
        String text = properties.getProperty("direct.mdn.failure.text");
        if( text != null )
        	text = text.replace("$subj", subject == null ? "No subject given" : subject );
        if( text != null )
        	text = text.replace("$to", to == null ? "No to given" : to );
        // $msgId must be replaced before $msg, because $msg is a prefix of it. In the reverse
        // order, "$msgId" would become the full message followed by "Id".
        if( text != null )
        	text = text.replace("$msgId", msgId == null ? "No msgId given" : msgId );
        if( text != null )
        	text = text.replace("$now", new DateTime().toString());
        // $now is the time the report is built, and $date is the original's parsed Date header.
        if( text != null )
        	text = text.replace("$date", new DateTime(msgDate).toString());
        if( text != null )
        	text = text.replace("$msg", fullmsg == null ? "No full message given" : fullmsg );
        if( text != null )
        	text = text.replace("$errorMsg", errorMsg == null ? "No error message given" : errorMsg );
        if( text != null )
        	text = text.replace("$remoteip", remoteip == null ? "No remoteIp found" : remoteip );
		return text;
	}
	
	/**
	 * Performs the same substitution as prepareText, but uses the
	 * direct.mdn.failure.text.not_direct_mail template and adds a $from placeholder for the
	 * original sender.
	 */
	private String prepareTextLocally(String subject, String msgId, String to, String from, DateTime msgDate, CharSequence fullmsg, String errorMsg, String remoteip) {
		if( subject == null ) {
        	subject = "Subject not available";
        }
        String text = properties.getProperty("direct.mdn.failure.text.not_direct_mail");
        if( text != null )
        	text = text.replace("$subj", subject == null ? "No subject given" : subject );
        if( text != null )
        	text = text.replace("$to", to == null ? "No to given" : to );
        if( text != null )
        	text = text.replace("$from", from == null ? "No from given" : from );
        // As in prepareText, $msgId has to be handled before its prefix $msg.
        if( text != null )
        	text = text.replace("$msgId", msgId == null ? "No msgId given" : msgId );
        if( text != null )
        	text = text.replace("$now", new DateTime().toString());
        if( text != null )
        	text = text.replace("$date", new DateTime(msgDate).toString());
        if( text != null )
        	text = text.replace("$msg", fullmsg == null ? "No full message given" : fullmsg );
        if( text != null )
        	text = text.replace("$errorMsg", errorMsg == null ? "No error message given" : errorMsg );
        if( text != null )
        	text = text.replace("$remoteip", remoteip == null ? "No remoteIp found" : remoteip );

		return text;
	}
	
	/**
	 * Informs the local side rather than the sender: the report is addressed to the received
	 * mail's first TO recipient under a fixed subject. It uses its own template and is protected
	 * in the same way as prepare.
	 */
	public MimeMessage prepareHandoffLocally(MimeMessage receivedMail, Address[] recipients, String errorMsg, String action, String remoteip) throws MessagingException, IOException, DirectCommunicationException, DirectMailException {
		parseIncoming(receivedMail);
		ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
		DirectUtils.dumpMessage(receivedMail, baosMessage);
		// The first From address of the received mail fills $from, so getFrom must return at least
		// one address here.
		String text = prepareTextLocally(getSubject(), getMsgId(), getRecipients(receivedMail ), receivedMail.getFrom()[0].toString(), getMsgDate(), baosMessage.toString(), errorMsg, remoteip);
		MimeMultipartReport multiPart = new MimeMultipartReport();
		multiPart.setReportType("delivery-status");
		MimeBodyPart humanPart = new MimeBodyPart();
        humanPart.setDescription("Notification");
        humanPart.setText(text);
        multiPart.addBodyPart(humanPart);

        StringBuffer mdnReport = new StringBuffer(128);
        mdnReport.append("Disposition: automatic-action/MDN-sent-automatically;" + action + "\r\n");
        mdnReport.append("Reporting-MTA: DNS;" + properties.getProperty("direct.dns.mydomain") + "\r\n");
        mdnReport.append("Reporting-UA: " + properties.getProperty("direct.mdn.success.reporting.ua") + "\r\n");
        if( remoteip != null )
            mdnReport.append("Received-From-MTA: DNS; " + remoteip + "\r\n");
        mdnReport.append("Arrival-Date: " + getMsgDate().toString()+"\r\n");
        // Both recipient fields carry the notification address from processHeadersMdn, which is
        // the Disposition-Notification-To header, the Sender or the From list.
        mdnReport.append("Original-Recipient: RFC822; " + getTo() + "\r\n");
        mdnReport.append("Final-Recipient: RFC822; " + getTo() + "\r\n");
        mdnReport.append("Diagnostic-Code: SMTP; " + errorMsg + "\r\n");
        mdnReport.append("Last-Attempt-Date: " + new DateTime().toString()+"\r\n");
        mdnReport.append("Original-Message-ID: " + receivedMail.getMessageID() + "\r\n");
        MimeBodyPart mdnPart = new MimeBodyPart();
        mdnPart.setContent(mdnReport.toString(),
                            "message/delivery-status");
        mdnPart.setDescription("Delivery Report");
        multiPart.addBodyPart(mdnPart);
		if (Boolean.valueOf(properties.getProperty("direct.mdn.attach.original.mail"))) {
			 MimeBodyPart mbp = new MimeBodyPart();
           mbp.setContent(receivedMail, "message/rfc822");
           multiPart.addBodyPart(mbp);
		}
       	String tSubject = receivedMail.getSubject(); 
       	if( tSubject == null) {
        	tSubject = "Subject not available";
       	}
       	l.addFinest("MDNFailureResponse: Delivering the MDN final error response mail to: "  + receivedMail.getRecipients(Message.RecipientType.TO)[0].toString());
       	// The new message goes to the original's first TO address, so the signing branch below
       	// resolves that local recipient's certificate.
       	MimeMessage mm = createMimeMessage(properties.getProperty("direct.mdn.failure.from"), 
       			receivedMail.getRecipients(Message.RecipientType.TO)[0].toString(),
       			"Received a mail not following DIRECT specifications", 
       			new String[]{properties.getProperty("direct.mdn.failure.from")}, false);
       	mm.addHeader("Auto-Submitted", "auto-generated (failure)");
       	mm.setContent(multiPart);
       	mm.saveChanges();
       	// Same protection as in prepare: the method throws DirectCommunicationException when the
       	// recipient has no certificate.
       	if( Boolean.valueOf(properties.getProperty("direct.sign.encrypt.mdn"))){
			LocalTrustContainer taContainer = LocalTrustContainer.getInstance(properties);
			PublicX509Resolver res = new PublicX509Resolver(l,properties);
			X509Certificate cert = res.resolve(mm.getRecipients(Message.RecipientType.TO)[0]);
			if (cert== null) {
				throw new DirectCommunicationException("Unable to find a certificate for: " +
					mm.getRecipients(Message.RecipientType.TO)[0]);
			}
			DirectKeyUtils dku = new DirectKeyUtils(l);
			PrivateKey myKey = dku.searchKey(mm.getFrom(), taContainer);
			Rfc5751Email rfcmail = new Rfc5751Email(mm, l,taContainer.getMyCertificates(),
					myKey,
					cert,
					properties.getProperty("direct.encryption.algorithm"));
			MimeMessage t = rfcmail.signEncrypt();
			t.saveChanges();
			return t;
		} else {
		      mm.setContent(multiPart);
		      mm.saveChanges();
		      return mm;
		}
	}
}
