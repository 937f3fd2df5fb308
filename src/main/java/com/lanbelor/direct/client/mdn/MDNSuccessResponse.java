/*
 * Builds the success MDN that answers a received Direct mail: a multipart/report holding a text
 * filled from a configured template, a machine-readable disposition-notification report and, when
 * configured, the received message itself. Both public methods take the same path: read the
 * received mail, build the parts, wrap them in a new message with an Auto-Submitted header, and,
 * when direct.sign.encrypt.mdn is true, sign and encrypt it with Rfc5751Email against the
 * recipient's resolved certificate. They differ in addressing: prepare can send from the received
 * mail's first To address, while prepareHandoffLocally always sends from the configured success
 * sender to that first To address.
 */
package com.lanbelor.direct.client.mdn;

import com.lanbelor.direct.DirectKeyUtils;
import com.lanbelor.direct.LocalTrustContainer;
import com.lanbelor.direct.PublicX509Resolver;
import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;

/**
 * The properties and l used below are not declared here; they come from MDNResponder.
 */
public class MDNSuccessResponse extends MDNResponder{

	public MDNSuccessResponse(ArchiveLogMessage log) throws FileNotFoundException, IOException 
	{
		super(log);
	}

	public MDNSuccessResponse(ArchiveLogMessage log, Properties prop) throws FileNotFoundException, IOException 
	{
		super(log, prop);
	}
	
	/**
	 * Prepare the MDN email using the remote ip itself
	 * @param receivedMail
	 * @param remoteip
	 * @return
	 * @throws DirectMailException
	 */
	public final MimeMessage prepare(MimeMessage receivedMail, String remoteip, String action) throws DirectMailException 
	{
		try {
			// Must stay first: the inherited getters used below are read only after the received
			// mail has been passed here.
			parseIncoming(receivedMail);
			//text part
			String text = prepareText(getSubject(), getMsgId(), getRecipients(receivedMail), getMsgDate(), action);

			MimeMultipartReport multiPart = new MimeMultipartReport();
			// The report type tells mail clients that the second part is the machine-readable
			// disposition notification.
			multiPart.setReportType("disposition-notification");
			MimeBodyPart humanPart = new MimeBodyPart();
			humanPart.setDescription("Notification");
			humanPart.setText(text, "UTF-8");
			multiPart.addBodyPart(humanPart);

			// MDN part
			StringBuffer mdnReport = new StringBuffer(128);
			// The action is appended after the semicolon, so action "processed" gives
			// "Disposition: automatic-action/MDN-sent-automatically;processed".
			mdnReport.append("Disposition: automatic-action/MDN-sent-automatically;"+action+"\r\n");
			mdnReport.append("Reporting-UA:"+ properties.getProperty("direct.mdn.success.reporting.ua") + "\r\n");

			// Without a known remote IP the Received-From-MTA field is left out.
			if (remoteip != null) {
				mdnReport.append("Received-From-MTA: DNS; " + remoteip + "\r\n");
			}

			mdnReport.append("Arrival-Date: " + getMsgDate().toString() + "\r\n");

			if (getOriginalRecipient() != null) {
				mdnReport.append("Original-Recipient: RFC822; " + getOriginalRecipient() + "\r\n");
			}

			// JavaMail returns null when the mail has no To header, so that case throws here and
			// reaches the caller as a DirectMailException from the catch below.
			mdnReport.append("Final-Recipient: RFC822; " + receivedMail.getRecipients(Message.RecipientType.TO)[0] + "\r\n");
			mdnReport.append("Original-Message-ID: " + receivedMail.getMessageID() + "\r\n");

			MimeBodyPart mdnPart = new MimeBodyPart();

			mdnPart.setContent(mdnReport.toString(), "message/disposition-notification");

			mdnPart.setDescription("Notification");

			multiPart.addBodyPart(mdnPart);

			//Original part
			if (Boolean.valueOf(properties.getProperty("direct.mdn.attach.original.mail"))) {
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setContent(receivedMail, "message/rfc822");
				multiPart.addBodyPart(mbp);
			}

			String tSubject = receivedMail.getSubject();

			if(tSubject == null)
				tSubject = "Subject not available";

			boolean useMailerDaemonAddressForMDN = Boolean.valueOf(properties.getProperty("direct.mdn.use.mailer.daemon"));

			String mdn_from = "";

			// This address is also used to find the signing key, so in mailer-daemon mode the
			// configured success sender must have a key in the local trust container.
			if(useMailerDaemonAddressForMDN)
			{
				mdn_from = properties.getProperty("direct.mdn.success.from");
			}
			else
			{
				mdn_from = receivedMail.getRecipients(Message.RecipientType.TO)[0].toString();
			}

			l.addFinest("Using as MDN from: " + mdn_from);

			//Create the message with the response
			MimeMessage mm = createMimeMessage(mdn_from, 
					getTo(), 
					properties.getProperty("direct.mdn.success.subject").replace("$subj", tSubject), 
					new String[]{properties.getProperty("direct.mdn.success.from")}, false);

			mm.addHeader("Auto-Submitted", "auto-generated (success)");

			mm.setContent(multiPart);

			// Updates headers such as Content-Type to match the multipart before Rfc5751Email
			// reads the content.
			mm.saveChanges();

			if(Boolean.valueOf(properties.getProperty("direct.sign.encrypt.mdn")))
			{
				//Retrieve my certificates
				LocalTrustContainer taContainer = LocalTrustContainer.getInstance(properties);

				l.addFinest("Trying to get the key for the signature and ecnryption of the MDN. ");

				PublicX509Resolver res = new PublicX509Resolver(l, properties);

				// The certificate is looked up for the MDN's own addressee, the address getTo()
				// returned.
				X509Certificate cert = res.resolve(mm.getRecipients(Message.RecipientType.TO)[0]);

				if(cert == null)
				{
					// Thrown inside the try, so the caller sees it wrapped in a
					// DirectMailException.
					throw new DirectCommunicationException("Unable to find a certificate for: "+mm.getRecipients(Message.RecipientType.TO)[0]);
				}

				l.addFinest("Trying to locate the key for the signer of the message, which is: "+mdn_from);

				DirectKeyUtils dku = new DirectKeyUtils(l);

				PrivateKey my_signing_key = dku.searchKey(new Address[]{new InternetAddress(mdn_from)}, taContainer);

				Rfc5751Email rfcmail = new Rfc5751Email(mm, l, taContainer.getMyCertificates(), my_signing_key, cert, properties.getProperty("direct.encryption.algorithm"));

				// Signs first, then encrypts the signed result, and returns the enveloped message.
				MimeMessage t = rfcmail.signEncrypt();

				t.saveChanges();

				return t;
			}

			else //Return the MDN unsigned and unencrypted
			{
				mm.setContent(multiPart);
				mm.saveChanges();

				return mm;
			}


		} catch (Throwable e) {
			// Catching Throwable means every failure, including errors, reaches callers only as
			// DirectMailException with the cause kept.
			throw new DirectMailException(e);
		}
	}

	/**
	 * Prepare the MDN email for a local handoff
	 * @param receivedMail
	 * @param recipients
	 * @param action
	 * @param remoteip
	 * @return
	 * @throws DirectMailException
	 */
	public MimeMessage prepareHandoffLocally(MimeMessage receivedMail, Address[] recipients, String action, String remoteip, boolean usefrom_insteadof_to) throws DirectMailException {
		try {
			parseIncoming(receivedMail);
			//text part
			String text = null;

			// Chooses whose address fills the $to placeholder: the received mail's first sender,
			// or its To recipients.
			if(usefrom_insteadof_to) //From
			{
				text = prepareText(getSubject(), getMsgId(), receivedMail.getFrom()[0].toString(), getMsgDate(), action);
			}
			else //TO
			{
				text = prepareText(getSubject(), getMsgId(), getRecipients(receivedMail), getMsgDate(), action);
			}
			MimeMultipartReport multiPart = new MimeMultipartReport();
			multiPart.setReportType("disposition-notification");
			MimeBodyPart humanPart = new MimeBodyPart();
			humanPart.setDescription("Notification");
			humanPart.setText(text);
			multiPart.addBodyPart(humanPart);

			// MDN part
			StringBuffer mdnReport = new StringBuffer(128);
			mdnReport.append("Disposition: automatic-action/MDN-sent-automatically;"+action+"\r\n");
			mdnReport.append("Reporting-UA: "+ properties.getProperty("direct.mdn.success.reporting.ua")+"\r\n");

			if (remoteip != null) {
				mdnReport.append("Received-From-MTA: DNS; " + remoteip + "\r\n");
			}

			mdnReport.append("Arrival-Date: " + getMsgDate().toString() + "\r\n");

			// Original-Recipient takes the inherited recipient, while Final-Recipient takes the
			// sender's bare address; the cast needs the From entry to be an InternetAddress.
			mdnReport.append("Original-Recipient: RFC822; " + getTo() + "\r\n");
			mdnReport.append("Final-Recipient: RFC822; " + ((InternetAddress)receivedMail.getFrom()[0]).getAddress() + "\r\n");
			mdnReport.append("Original-Message-ID: " + receivedMail.getMessageID() + "\r\n");

			MimeBodyPart mdnPart = new MimeBodyPart();

			mdnPart.setContent(mdnReport.toString(), "message/disposition-notification");

			mdnPart.setDescription("Notification");

			multiPart.addBodyPart(mdnPart);

			//Original part
			if (Boolean.valueOf(properties.getProperty("direct.mdn.attach.original.mail"))) {
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setContent(receivedMail, "message/rfc822");
				multiPart.addBodyPart(mbp);
			}

			String tSubject = receivedMail.getSubject();

			if(tSubject == null)
				tSubject = "Subject not available";

			//Create the message with the response
			MimeMessage mm = createMimeMessage(properties.getProperty("direct.mdn.success.from"), 
					receivedMail.getRecipients(Message.RecipientType.TO)[0].toString(), 
					properties.getProperty("direct.mdn.success.subject").replace("$subj", tSubject), new String[]{
					properties.getProperty("direct.mdn.success.from")
			}, false);

			mm.addHeader("Auto-Submitted", "auto-generated (success)");

			mm.setContent(multiPart);

			mm.saveChanges();

			if(Boolean.valueOf(properties.getProperty("direct.sign.encrypt.mdn")))
			{
				//Retrieve my certificates
				LocalTrustContainer taContainer = LocalTrustContainer.getInstance(properties);

				PublicX509Resolver res = new PublicX509Resolver(l, properties);

				// The MDN is addressed to the received mail's first To recipient, so that
				// recipient's certificate is needed for encryption.
				X509Certificate cert = res.resolve(mm.getRecipients(Message.RecipientType.TO)[0]);

				if(cert == null) //Unable to find the certificate
				{
					throw new DirectCommunicationException("Unable to find a certificate for: "+mm.getRecipients(Message.RecipientType.TO)[0]);
				}

				DirectKeyUtils dku = new DirectKeyUtils(l);

				// The signing key is looked up by the MDN's From, which here is always the
				// configured success sender.
				PrivateKey myKey = dku.searchKey(mm.getFrom(), taContainer);

				Rfc5751Email rfcmail = new Rfc5751Email(mm, l, taContainer.getMyCertificates(), myKey, cert, properties.getProperty("direct.encryption.algorithm"));

				MimeMessage t = rfcmail.signEncrypt();

				t.saveChanges();

				return t;
			}
			else //Return the MDN unsigned and unencrypted
			{
				mm.setContent(multiPart);
				mm.saveChanges();
				return mm;
			}
		} catch (Throwable e) {
			throw new DirectMailException(e);
		}
	}


	/**
	 * Fills the placeholders of the configured success text
	 * @return
	 */
	private final String prepareText(String subject, String msgId, String to, DateTime msgDate, String action) {
		// A missing direct.mdn.success.text property leaves text null, and the first replace then
		// throws.
		String text = properties.getProperty("direct.mdn.success.text");

		if(subject == null)
			subject = "Subject not available";

		// Each placeholder is replaced in turn. String.replace throws on a null replacement, so
		// to, msgId and action must not be null. For example, "MDN for $msgId" with msgId "<a@b>"
		// becomes "MDN for <a@b>".
		text = text.replace("$subj", subject);
		text = text.replace("$to", to);
		text = text.replace("$msgId", msgId);
		text = text.replace("$now", new DateTime().toString());
		// $now is the time of the call; $date comes from the message date, and Joda treats a null
		// date as the current time.
		text = text.replace("$date", new DateTime(msgDate).toString());
		text = text.replace("$action", action);

		return text;
	}

}
