/*
 * Extracts an MDN from a received message. parse decrypts it with the private key of its first To
 * recipient, verifies the inner signature and checks each signer certificate against the trust
 * anchors. It then walks the decrypted multipart to the message/disposition-notification part,
 * which processMdnBody reads line by line into a SuccessMDN or ErrorMDN. Both methods read
 * settings from the shared Properties and trace each step through the shared log, and parse turns
 * every failure into null, as it does for a message that is not an MDN.
 */
package com.lanbelor.direct.server.mdn;

import com.lanbelor.direct.LocalTrustContainer;
import com.lanbelor.direct.ValidateTrustAnchor;
import com.lanbelor.direct.client.rfc5751.Rfc5751Verifier;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.security.certificate.CertificateReader;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * 
 * Process MDN. Having as input a mime message, this class will check if it is
 * an MDN or not, and create the right object and populate it with all the
 * material that we can extract from the MDN
 *
 */
public class ProcessMDN
{

	private final Properties properties;
	private final ArchiveLogMessage log;
	
	public ProcessMDN (ArchiveLogMessage log, Properties prop) 
	{


		properties = prop;
		this.log = log;	
	}
	
	/**
	 * Parse the mime message in input in order to understand if it is an MDN
	 * message or not
	 * 
	 * @param received_mdn the received message
	 * @return the parsed MDN, or null if the message is not an MDN
	 */
	public MDNMessage parse (MimeMessage received_mdn)
	{

		log.addFinest("ProcessMDN: I am in ProcessMDN, parsing a (possible) MDN");
		
		try 
		{
			log.addFinest("ProcessMDN: Checking if the MDN is encrypted");

			// Boolean.valueOf yields false for a missing or non-"true" property; the whole block
			// is then skipped and parse reaches the final null, so only encrypted MDNs are ever
			// parsed.
			boolean encryption_required = Boolean.valueOf(properties.getProperty("direct.sign.encrypt.mdn"));

			if (encryption_required)
			{
				
				log.addFinest ("ProcessMDN: direct.sign.encrypt.mdn is true");
				
				Rfc5751Verifier verifier = new Rfc5751Verifier(received_mdn, log);

				log.addFinest ("ProcessMDN: Trying to find the decryption key");
				Address recipients [] = received_mdn.getRecipients(Message.RecipientType.TO);
				log.addFinest ("ProcessMDN: receive the first recipient");
				// get the first one
				String alias = ((InternetAddress)recipients [0]).getAddress();
				// The keystore alias is the first To address with each @ turned into a dot; a
				// missing or empty To list fails here and ends in null through the catch.
				alias = alias.replace("@",".");				
				
				log.addFinest ("ProcessMDN: Using the key for alias: " + alias);
				LocalTrustContainer ltc = LocalTrustContainer.getInstance(properties);
				PrivateKey key = ltc.getPrivateKeyForAlias(alias);
				// A missing key is reported with the alias that was looked up; like every
				// exception in this block, it ends in a null result.
				if (key == null)
				{
					throw new IllegalStateException("ProcessMDN: the key for " + alias + " is null in keystore");
				}
				verifier.setMyCredentials(key);
				
				log.addFinest ("ProcessMDN: Starting decryption");
				LinkedList<MimeBodyPart> back = verifier.decipher();
				log.addFinest ("ProcessMDN: Decrypted");
				// Exactly one decrypted part is accepted; zero or several parts abort parsing.
				if ( back.size() != 1 )
				{

					throw new DirectCommunicationException("Unable to use more than 1 bodypart. Received: " + back.size());

				}
				
				log.addFinest ("ProcessMDN: Obtaining body parties");
				MimeBodyPart decrypted_part = back.get(0);

				
				log.addFinest ("ProcessMDN: Validating the signature");
				
				log.addFinest ("ProcessMDN: Creating a new Verifier and MimeMessage");
				// The copy keeps the outer headers of the received message but carries the
				// decrypted content, and saveChanges updates the headers to match it before the
				// second verifier reads it.
				MimeMessage temp_mm_to_verify  = new MimeMessage (received_mdn);
				temp_mm_to_verify.setContent(decrypted_part.getContent(), decrypted_part.getContentType());
				temp_mm_to_verify.saveChanges();
				
				// The message is serialized only when finest logging is on, so the write costs
				// nothing otherwise.
				if ( log.shouldLogFinest() ) {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					temp_mm_to_verify.writeTo( baos );
					log.addFinest ("This is the message received after decryption and signature validation: " + baos.toString());
				}
				
				Rfc5751Verifier signature_verifier = new Rfc5751Verifier(temp_mm_to_verify, log);
				
				LinkedList<X509CertificateHolder> signer_certs = signature_verifier.verify();

				log.addFinest ("ProcessMDN: Validating the trust anchors");

				ValidateTrustAnchor validate = new ValidateTrustAnchor(log, properties, ltc.getTrustAnchors());
				// Each signer certificate is re-encoded to DER and read back as an
				// X509Certificate, the type the trust check takes; any exception from that check
				// ends in null.
				for (int i=0;i<signer_certs.size();i++)
				{
					X509CertificateHolder tCert = signer_certs.get(i);
					byte tCertData [] = tCert.toASN1Structure().getEncoded("DER");
		            X509Certificate tCertAsX509 = CertificateReader.readX509(new ByteArrayInputStream(tCertData));

		            validate.checkCertificateValidity(tCertAsX509);



				}
				
				
				// now it should be signed, get a multipart
				log.addFinest ("ProcessMDN: Signature is verified, now I have a multipart");

				// Any decrypted content that is not a multipart fails this cast and yields null.
				MimeMultipart after_verif = (MimeMultipart)decrypted_part.getContent();

				int count = after_verif.getCount();
				log.addFinest ("ProcessMDN: Obtained " + count + " parties");
				for (int i = 0; i < count; i++)
				{
					BodyPart mbp = after_verif.getBodyPart (i);
					log.addFinest ("ProcessMDN: Processing the " + i + " MimeBodyPart, and it is a " + mbp.getContent().getClass().getCanonicalName());
					log.addFinest ("ProcessMDN: The content type is: " + mbp.getContentType());
					Object tcontent = mbp.getContent();
					// An embedded message is unwrapped once so that its body is examined instead;
					// this needs the content type to equal the string exactly, with no parameters.
					if (mbp.getContentType().equals("message/rfc822"))
					{

						log.addFinest ("ProcessMDN: Got a message content type"); 
						if (tcontent instanceof MimeMessage )
						{
							log.addFinest ("ProcessMDN: the content-type is MimeMessage, getting the first");
							MimeMessage tmm = (MimeMessage )mbp.getContent();
				            tcontent = tmm.getContent();
				            log.addFinest ("ProcessMDN: New content is " + tcontent.getClass().getCanonicalName());
						}
						else
						{
							log.addFinest ("ProcessMDN: the content type is rfc822, but the content is not MimeMessage, hoping well");

						}
					}
					

					// Signature parts are skipped. The first other part decides the outcome: a
					// multipart/report is searched, and anything else means the message is not an
					// MDN.
					if (!mbp.getContentType().contains("application/pkcs7-signature"))
					{
						
						MimeMultipart content = (MimeMultipart)tcontent;
						
						if (content.getContentType().contains("multipart/report"))
						{
							log.addFinest ("ProcessMDN: Found an MDN. Starting process");
							
							int count_mdn = content.getCount();
							/*
							 * Process the MDN here.
							 * We are interested only into "message/disposition-notification"
							 */
							for (int k = 0; k < count_mdn; k++)
							{
								MimeBodyPart mbp_mdn_inner = (MimeBodyPart)content.getBodyPart(k);
								
								String ctype = mbp_mdn_inner.getContentType();
								
								// The first disposition-notification part wins; if a report has
								// none, the loop moves on to the next part of the decrypted
								// multipart.
								if (ctype.contains("message/disposition-notification"))
								{

									return processMdnBody (mbp_mdn_inner);

								}	
							}
						}
						else
						{
							log.addFinest ("ProcessMDN: The received message is not an MDN");
							return null;
						}
					}
					
				}
							
			}
		} 
		catch (Throwable e) 
		{
			log.addFinest ("ProcessMDN: The received message is not an MDN, error received: " + e.getMessage());
			return null;
		}


		// Reached when encryption is off, or when no part held a report with a disposition
		// notification.
		log.addFinest ("ProcessMDN: The received message is not an MDN (outside the inner loop)");
		return null;
	}
	
	/**
	 * The IOException and MessagingException it declares propagate to the caller; inside parse
	 * they are caught and turned into null.
	 */
	public MDNMessage processMdnBody (MimeBodyPart mbp_mdn_inner)
			throws IOException, MessagingException
	{
		log.addFinest ("ProcessMDN: Processing the Body of the MDN");

		// The cast requires the raw body stream to be a ByteArrayInputStream, and the reader
		// decodes it with the platform default charset.
		ByteArrayInputStream bais = (ByteArrayInputStream)mbp_mdn_inner.getContent();

		InputStreamReader isr = new InputStreamReader (bais);

		BufferedReader br = new BufferedReader (isr);
		String myLine = null;

		String disposition = null, reporting_UA = null, received_From = null, arrival_date = null, original_recipient = null, final_recipient = null, action = null, orig_msg_id = null;
		String type = null;
		String regex = ":";
		// Lines are matched by prefix against the field names. Folded continuation lines are not
		// joined, and a repeated field keeps its last value.
		while ((myLine = br.readLine()) != null)
		{

			if (myLine.startsWith ("Disposition"))
			{
				// The value is the text between the first and second colon, trimmed. For
				// "Disposition: automatic-action/MDN-sent-automatically; processed" the type
				// becomes " processed", keeping its leading space.
				disposition = (myLine.split(regex))[1].trim();
				String [] ttype = disposition.split(";");
				if (ttype.length > 1)
				{		
					type = ttype [1];
				}
			}

			if (myLine.startsWith ("Reporting-UA"))
				reporting_UA = (myLine.split(regex))[1].trim();

			if (myLine.startsWith ("Received-From-MTA"))
				received_From = (myLine.split(regex))[1].trim();

			// the date value contains the time, so only the first colon separates the header
			if (myLine.startsWith ("Arrival-Date"))
				arrival_date = (myLine.split(regex, 2))[1].trim();

			if (myLine.startsWith ("Original-Recipient"))
				original_recipient = (myLine.split(regex))[1].trim();

			if (myLine.startsWith ("Final-Recipient"))
				final_recipient = (myLine.split(regex))[1].trim();

			if (myLine.startsWith ("Action"))
				action = (myLine.split(regex))[1].trim();

			if (myLine.startsWith ("Original-Message-ID"))
				orig_msg_id = (myLine.split(regex))[1].trim();
		}

		MDNMessage returnable;
		// in case of non provided action, use the default from pre-stage2
		// specification
		if (action==null && Boolean.valueOf (properties.getProperty("direct.support.pre2012.specification.noaction")))
		{
			// Only when no Action line was found and the pre-2012 switch is on; the action then
			// comes from the mdn-type property, trimmed.
			log.addFinest ("No action: returning SUCCESS");
			returnable = new SuccessMDN();
			
			String newaction = properties.getProperty ("direct.support.pre2012.specification.mdn-type").trim();
			log.addFinest ("Setting action as: " + newaction);
			action = newaction;
		}
		else
		{
			// Only "success", in any case, yields a SuccessMDN. Every other action, or none, yields
			// an ErrorMDN.
			if ("success".equalsIgnoreCase (action))
			{
				returnable = new SuccessMDN();
			}
			else
			{
				returnable = new ErrorMDN();
			}
		}
		
		// setDisposition throws unless the value holds exactly one semicolon, and throws
		// NullPointerException when no Disposition line was seen.
		returnable.setDisposition (disposition);
		returnable.setReportingUA (reporting_UA);
		returnable.setReceivedFrom (received_From);
		returnable.setArrivalDate (arrival_date);
		returnable.setOriginalRecipient (original_recipient);
		returnable.setFinalRecipient (final_recipient);
		returnable.setAction (action);
		returnable.setOriginal_message_id (orig_msg_id);
		returnable.setType(type);

		return returnable;	
	}
}
