/*
 * Holds the header values of a received mail that failure and status notifications need, and
 * extends DirectMessage for its properties and log. parseIncoming copies these values into private
 * fields, but only when direct.send.mdn is true. Subclasses then read them through the getters
 * while building reports. Each parse overwrites the fields, so the getters always reflect the last
 * mail parsed on this instance.
 */
package com.lanbelor.direct.client.mdn;

import com.lanbelor.direct.client.DirectMessage;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;

public class MDNResponder extends DirectMessage{
	
	/**
	 * The address a notification is sent to. It is an empty string when the mail has none of the
	 * checked headers, and null before any parse.
	 */
	private String to;

    private String subject;

    private String msgId;

    private DateTime msgDate =null;

    /**
     * The first Original-Recipient header value, or null when the header is absent.
     */
    private String original_recipient;
    
    public String getOriginalRecipient() {
        return original_recipient;
    }
    
    public String getTo() {
		return to;
	}

	public String getSubject() {
		return subject;
	}

	public String getMsgId() {
		return msgId;
	}

	public DateTime getMsgDate() {
		return msgDate;
	}
	
	public MDNResponder(ArchiveLogMessage log) throws FileNotFoundException, IOException {
		super(log);
	}
	
	public MDNResponder(ArchiveLogMessage log, Properties prop) {
		super(log, prop);
	}
	
	/**
	 * Unless direct.send.mdn reads "true" in any letter case, the method only logs, and the fields
	 * keep any earlier values.
	 */
	public void parseIncoming(MimeMessage receivedMessage) throws MessagingException {
		if (Boolean.valueOf(properties.getProperty("direct.send.mdn"))) {
			processHeadersMdn(receivedMessage);
        } else {
        	l.addInfo("Not sending the Messaae Disposition Notification, as property value is FALSE");
        }
	}
	
	public void processHeadersMdn(MimeMessage mm) throws MessagingException {
        to = "";
        // First we check for the Disposition-Notification-To header field,
        // then for the Sender and, if neither is found, for the contents of the From
        String[] header_disposition =
                mm.getHeader("Disposition-Notification-To");
        // Only the first Disposition-Notification-To value is used, trimmed of surrounding
        // whitespace.
        if (header_disposition != null && header_disposition.length > 0)
            to = header_disposition[0].trim();
        else if (mm.getSender() != null) {
            to = mm.getSender().toString() ;
        } else if (mm.getFrom() != null && mm.getFrom().length > 0){
            for (int i = 0; i < mm.getFrom().length; i++) {
                if (i == (mm.getFrom().length - 1))
                    to += mm.getFrom()[i].toString().trim();
                else
                    to += mm.getFrom()[i].toString().trim() + ",";
            }
		}
        subject = mm.getSubject();
        msgId = mm.getMessageID();
        // Keep the Original-Recipient header value, if present
        String[] original_recipient_array =
                mm.getHeader("Original-Recipient");
        original_recipient = original_recipient_array != null ? original_recipient_array[0] : null;
        // A Date header is required. Its first value is parsed by the Date(String) constructor and
        // wrapped as a Joda DateTime. A missing header or an unparseable value ends in an
        // exception after the other fields are already set.
        msgDate = new DateTime(new Date(mm.getHeader("Date")[0].trim()));
    }
	
	/**
	 * Builds a message/disposition-notification part whose report fields are set as MIME headers,
	 * with no body content. Call it after parseIncoming so that Final-Recipient and
	 * Original-Message-ID are filled.
	 */
	public final MimeBodyPart prepareMimeBodyPart1() throws MessagingException {
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.addHeader("Content-Type", "message/disposition-notification");
        mbp.addHeader("Content-Transfer-Encoding", "7bit");
        mbp.addHeader("Reporting-UA", properties.getProperty("direct.mdn.success.reporting.ua"));
        mbp.addHeader("Final-Recipient", "rfc822;" + getTo());
        mbp.addHeader("Original-Message-ID", getMsgId());
        return mbp;
    }
	
	/**
	 * Requires at least one TO recipient, because a null array fails at the length check. Each
	 * address is cast to InternetAddress and followed by one space.
	 */
	public String getRecipients(MimeMessage mm) throws MessagingException {
		Address[] addresses = mm.getRecipients(Message.RecipientType.TO);
		String address = "";
		for (int i = 0; i < addresses.length; i++) {
			address += (((InternetAddress)addresses[i]).toString() +" ");
		}		
		return address;
	}
	
}
