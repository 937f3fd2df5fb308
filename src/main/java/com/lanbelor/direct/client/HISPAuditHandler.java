/*
 * Sends receive-side audit records: each method logs, builds a HISPReceiveMail from the mail's
 * sender and TO recipients, the local host address, the direct.xmailer property, a fixed
 * organization name and the mail, then sends it under "HISP". Both failure methods pass code "8"
 * with an error text, and the success method passes "0" with none. Any Throwable, including a
 * failed host lookup, comes back as an IllegalStateException.
 */
package com.lanbelor.direct.client;

import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.audittrail2.HISPReceiveMail;

import java.net.InetAddress;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

public class HISPAuditHandler {

	/**
	 * The error text is the exception's message, which may be null.
	 */
	public void logNoMDNError(MimeMessage mail, Exception e, Properties prop, ArchiveLogMessage l) {

		try {
			
			l.addError("HISPAuditHandler: (called by SMIMEClientMessageHandler) unable to send MDN", e);
		
			HISPReceiveMail audit = new HISPReceiveMail(
					"8",
					mail.getFrom(),
					InetAddress.getLocalHost().getHostAddress(), 
					prop.getProperty("direct.xmailer"),
					mail.getRecipients(Message.RecipientType.TO),
					"Example Organization", 
					mail,
					e.getMessage());
		
			audit.send("HISP");
		} catch (Throwable ex) {
			throw new IllegalStateException(ex);
		} 
		
	}

	
	public void sendGoodAudit(MimeMessage mail, Properties prop, ArchiveLogMessage l) {
		
		try {
			
			// Logged at error level although it reports success.
			l.addError("HISPAuditHandler: (called by SMIMEClientMessageHandler) sending good audit. Process went fine");
			
			HISPReceiveMail audit = new HISPReceiveMail(
					"0",
					mail.getFrom(),
					InetAddress.getLocalHost().getHostAddress(), 
					prop.getProperty("direct.xmailer"),
					mail.getRecipients(Message.RecipientType.TO),
					"Example Organization", 
					mail, 
					null);
			
			audit.send("HISP");
			l.addFinest("HISPAuditHandler: Sent audit");
		}catch(Throwable ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	
	/**
	 * errorMsg goes both into the log line and into the audit record.
	 */
	public void logBadHandoffMDN(MimeMessage mail, String errorMsg, Properties prop,ArchiveLogMessage l) {
		
		try {
			l.addError("HISPAuditHandler: (called by SMIMEClientMessageHandler) error occurred (MDN should be sent)"+errorMsg);
			
			HISPReceiveMail audit = new HISPReceiveMail(
					"8",
					mail.getFrom(), 
					InetAddress.getLocalHost().getHostAddress(), 
					prop.getProperty("direct.xmailer"),
					mail.getRecipients(Message.RecipientType.TO),
					"Example Organization",
					mail, 
					errorMsg);
		
			audit.send("HISP");
			l.addFinest("HISPAuditHandler: Sent audit");
		} catch (Throwable ex) {
			throw new IllegalStateException(ex);
		}
			
	}

}
