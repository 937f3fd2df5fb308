/*
 * Receives an incoming Direct S/MIME mail and runs it through decryption, signature and trust
 * checks, MDN replies, local redelivery and an audit record. The mail is either parsed from a raw
 * stream or passed in as a MimeMessage. The constructors fill the shared fields log, prop,
 * remoteip and mm, and process() later reads them. When direct.server.needDecrypt is true,
 * process() deciphers with the recipient's private key through decryptAndSearchKey, verifies each
 * signed part, and can check signer certificates against the local trust anchors through
 * ValidateTrustAnchor. It then sends a "processed" MDN, redelivers the rebuilt message, sends a
 * "displayed" MDN and records the outcome through sendAudit, which also runs on failure before the
 * error is rethrown.
 */
package com.lanbelor.direct;

import com.lanbelor.direct.client.DirectEmail;
import com.lanbelor.direct.client.mdn.MDNSuccessResponse;
import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Verifier;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.security.certificate.CertificateReader;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.audittrail2.HISPReceiveMail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * This class is in charge of receiving the message from the server 
 */
public class SMIMEServerMessageHandler 
{
	private final ArchiveLogMessage log;
	/**
	 * Raw incoming stream, set only by the stream constructor and consumed once by readMessage().
	 */
	private InputStream bais;
	private volatile Properties prop;
	/**
	 * The received message; the MDNs, the audit and every copy built in process() are derived from
	 * it.
	 */
	private MimeMessage mm;
	private final String remoteip;
	
	/**
	 * Set by both message-reading constructors; readMessage() takes the mail session properties
	 * from it.
	 */
	private DirectEmail de;
	
	/**
	 * This is the constructor used to only generate a message for the user configuration
	 * 
	 * @param log
	 * @param prop
	 */
	public SMIMEServerMessageHandler(ArchiveLogMessage log, Properties prop)
	{
		// remoteip is final, so this configuration-only constructor must still assign it; it sets
		// no message.
		remoteip = "";
		this.prop = prop;
		this.log = log;
	}
	
	/**
	 * This is the constructor used to create a generic reader for messages received. 
	 * It is the responsibility of this class to process the incoming message and decrypt.
	 * Note that the validation of the signature is done at the same time when the 
	 * message is decrypted. 
	 * 
	 * @param messageAsByteArray
	 * @param log
	 * @param prop
	 * @param remoteip
	 * @throws DirectCommunicationException 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public SMIMEServerMessageHandler(final InputStream messageAsByteArray, final ArchiveLogMessage log, 
			final Properties prop, String remoteip) 
	throws DirectCommunicationException, FileNotFoundException, IOException 
	{
		log.addFinest("SMIMEServerMessageHandler: entering constructor1");
		// Fails before any field is assigned, so readMessage() never parses a null stream.
		if (messageAsByteArray == null) {  
			throw new DirectCommunicationException("Input stream passed by MTA from the Socket is null");
		}
		this.log = log;
		this.bais = messageAsByteArray;
		this.prop = prop;
		this.remoteip = remoteip;  
		log.addFinest("SMIMEServerMessageHandler: reading message");
		// Must run after bais and prop are assigned, because readMessage() reads both.
		readMessage();
		log.addFinest("SMIMEServerMessageHandler: in constructor1, read");
	}

	/**
	 * This is the second constructor. Instead of reading the input stream this constructor 
	 * relies on the fact that the receiver already has a mime message
	 * 
	 * @param message
	 * @param log
	 * @param prop
	 * @param remoteip
	 * @throws DirectCommunicationException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public SMIMEServerMessageHandler(MimeMessage message, final ArchiveLogMessage log, final Properties prop, String remoteip)
	throws DirectCommunicationException, FileNotFoundException, IOException  {
		log.addFinest("SMIMEServerMessageHandler: entering constructor2");
		if (message == null) {
			throw new DirectCommunicationException("No byte array passed");
		}
		this.log = log;
		this.prop = prop;
		this.mm = message;
		this.remoteip = remoteip;
		log.addFinest("SMIMEServerMessageHandler: in constructor2, instantiating the Mail Delivery Agent (DirectEmail)");
		// Built here because this constructor skips readMessage(), which otherwise creates it.
		de = new DirectEmail(log, prop);
		log.addFinest("SMIMEServerMessageHandler: in constructor2, instantiated");
	}
	
	/**
	 * This method reads the input stream into a MimeMessage. It also instantiates the
	 * DirectEmail whose properties are used for the mail session.
	 * @throws DirectCommunicationException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void readMessage() throws DirectCommunicationException, FileNotFoundException, IOException 
	{
		log.addFinest("SMIMEServerMessageHandler: Reading the message");
		log.addFinest("SMIMEServerMessageHandler: Instantiating a new DirectEmail");
		// Created before the session because its properties configure that session.
		de = new DirectEmail(log, prop);
		log.addFinest("SMIMEServerMessageHandler: Initiating the session");
		// getDefaultInstance creates one JVM-wide session on its first call and returns it on
		// later calls, so de.properties shapes the session only on the first call.
		Session session = Session.getDefaultInstance(de.properties, null);
		log.addFinest("SMIMEServerMessageHandler: Session Initiated");
		try 
		{
			// Parses the whole buffered stream into a MimeMessage; a parse failure is logged and
			// rethrown as DirectCommunicationException.
			mm = new MimeMessage(session, new BufferedInputStream(bais));  
			log.addFinest("SMIMEServerMessageHandler: read the message");
		} catch (MessagingException e) {
			log.addError("SMIMESeverMessageHandler: unable to read the message", e);
			throw new DirectCommunicationException(e);
		}
	}
	
	/**
	 * Searches the private key of the recipient and deciphers the message with it.
	 * 
	 * @param recipients
	 * @param ltc
	 * @return the decrypted body parts
	 * @throws DirectCommunicationException
	 * @throws DirectMailException
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<MimeBodyPart> decryptAndSearchKey(Address[] recipients, LocalTrustContainer ltc) throws DirectCommunicationException, DirectMailException
	{
		// Only the first recipient is logged, so an empty array fails here with an index error
		// before the key search.
		log.addFinest("SMIMEServerMessageHandler, in process(): searching for the alias for: " + ((InternetAddress) recipients[0]).getAddress());
		DirectKeyUtils dku = new DirectKeyUtils(log);
		// The whole recipient array goes to the key search, not just the first entry.
		final PrivateKey myKey = dku.searchKey(recipients, ltc);
		log.addFinest("SMIMEServerMessageHandler, in process(): instantiating RFC5751 email verifier");
		
		final Rfc5751Verifier verifier = new Rfc5751Verifier(this.mm, log);
		log.addFinest("SMIMEServerMessageHandler, in process(): setting the credentials (the keys) to the decipher");
		// The private key must be set before decipher() so the verifier can decrypt with it.
		verifier.setMyCredentials(myKey);
		log.addFinest("SMIMEServerMessageHandler, in process(): starting to decipher");
		return verifier.decipher();
	}
	
	/**
	 * This method process the input stream, verifying the signature, 
	 * testing that the recipient is valid, etc
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws DirectCommunicationException 
	 */
	@SuppressWarnings("unchecked")
	public void process() throws DirectCommunicationException, FileNotFoundException, IOException
	{
		log.addFinest("SMIMEServerMessageHandler: starting the process(): instantiating local variables");
		MimeMessage to_return = null;
		MimeMultipart to_return_mm = null;
		try 
		{
			// Works on a copy so that mm keeps the original headers and content for the MDNs and
			// the audit.
			to_return = new MimeMessage(this.mm);
			// The empty multipart is filled below with the decrypted body parts.
			to_return_mm = new MimeMultipart();
			to_return.setContent(to_return_mm);
		} catch (MessagingException e1) {
			throw new DirectCommunicationException(e1);
		}
		
		try
		{
			boolean need_decrypt = false;
			log.addFinest("SMIMEServerMessageHandler, in process(): checking if the message needs to be decrypted");
			// A missing property gives Boolean.valueOf(null), which is false, so decryption runs
			// only when the value is "true", in any case.
			need_decrypt = Boolean.valueOf(this.prop.getProperty("direct.server.needDecrypt"));
			if (need_decrypt)
			{
				log.addFinest("SMIMEServerMessageHandler, in process(): decrypting the message");
				try
				{
					log.addFinest("SMIMEServerMessageHandler, in process(): Trying to obtain the key for the recipient");
					
					// getRecipients returns null when the mail has no TO header, which is rejected
					// just below.
					final Address[] recipients = this.mm.getRecipients(Message.RecipientType.TO);
					if (recipients == null){ 
						throw new DirectCommunicationException("No recipients found in the mail"); 
					}
					
					/* TODO: Iterating over the recipients */
					if (recipients.length != 1) {
						// Several recipients only cause a warning; all of them still go to the key
						// search.
						log.addWarn("SMIMEServerMessageHandler, in process(): More than one recipient found?");
					}
					
					final LocalTrustContainer ltc = LocalTrustContainer.getInstance(this.prop);
					final LinkedList<MimeBodyPart> decrypted_message = decryptAndSearchKey(recipients, ltc);
					
					final int size = decrypted_message.size();
					log.addFinest("SMIMEServerMessageHandler, in process(): decrypted the message, found " + size 
							+ " bodyparts encrypted. Now checking the signature," +
							" iterating over the body parts");
					// There should only be one object in the body part
					boolean found_signature = false;
					// Every decrypted part is copied into to_return_mm, signed or not, but at
					// least one must pass the signature branch or the check after the loop fails.
					for (int i = 0; i < size; i++)
					{
						final MimeBodyPart mbp = decrypted_message.get(i);
						log.addFinest("SMIMEServerMessageHandler, in process(), encrypted body parts loop: checking the " 
								+ i + " content type. " + "It must be signature: " + this.mm.getContentType());
						// TODO: check if the content type is a pkcs7signature, else throw a new exception
						if (mbp.getContentType().contains("multipart/signed") &&
							mbp.getContentType().contains("application/pkcs7-signature"))
						{
							log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: good content type found!");
							X509Certificate[] tas = null;
							// Trust anchors are collected only when
							// direct.server.authenticate.cert is true; otherwise tas stays null
							// and the certificate chain check below is skipped.
							if (Boolean.valueOf(this.prop.getProperty("direct.server.authenticate.cert")))
							{
								log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: the direct.server.authenticate.cert is true, authenticating");
								final LinkedList<TrustAnchorAlias> lt = ltc.getTrustAnchors();
								log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: obtained trust anchor alias");
								// The array matches the anchor list; with 3 anchors, j runs 0 to 2
								// and fills tas[0] to tas[2] in list order.
								tas = new X509Certificate[lt.size()];
								final Iterator<TrustAnchorAlias> it = lt.iterator();
								int j = 0;
								log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: iterating over trust anchor alias");
								while (it.hasNext())
								{
									final TrustAnchorAlias taa = it.next();
									tas[j] = taa.getCert();
									j++;
								}
							}
							
							log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: Creating the mail for verification");
							// Copies the original headers and swaps in the decrypted signed part,
							// so the verifier sees a standalone signed message; saveChanges()
							// updates the headers to match the new content.
							final MimeMessage temp_mm_to_verify = new MimeMessage(this.mm);
							temp_mm_to_verify.setContent(mbp.getContent(), mbp.getContentType());
							temp_mm_to_verify.saveChanges();
							Rfc5751Verifier signature_verifier = null; // lets use the default certlist 
							
							log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: instantiating the signature verifier");
							signature_verifier = new Rfc5751Verifier(temp_mm_to_verify, log);
							
							log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: verifying");
							// verify() returns the signer certificates; an empty list is treated
							// as a failure even though no exception was thrown.
							final LinkedList<X509CertificateHolder> listback = signature_verifier.verify();
							log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: signature valid!");
							if (listback.size() == 0){ 
								throw new DirectCommunicationException("No certificate returned from signature validation");
							}
							
							if (tas != null)
							{
								log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: the list of trust anchor is not null, authenticating the certificate");				
								for (int k = 0; k < listback.size(); k++)
								{
									// A new validator is built for each signer certificate, all
									// sharing the same anchor array.
									final ValidateTrustAnchor vta = new ValidateTrustAnchor(log, this.prop, tas);
									log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: certificate validation");
									final X509CertificateHolder holder = listback.get(k);
									log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: obtaining the correct certificate");
									// Turns the BouncyCastle holder into a JCA certificate by
									// re-reading its DER encoding.
									final X509Certificate cert = CertificateReader.readX509(new ByteArrayInputStream(holder.getEncoded()));
									log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: checking the validity");
									// Throws TrustAnchorException on an invalid or untrusted
									// certificate; the catch below wraps it.
									vta.checkCertificateValidity(cert);
									log.addFinest("SMIMEServerMessageHandler, in process(): encrypted body parts loop: certificate is valid and authenticated!");
								}
							}
							
							// the signature is valid, let's set this boolean to true
							found_signature = true;
						}
						log.addFinest("SMIMEServerMessageHandler, in process(): adding the body part");
						to_return_mm.addBodyPart(mbp);
					}
					if (!found_signature) {
						throw new DirectCommunicationException("No signature was found");
					}
				} catch (Exception e) {
					throw new DirectCommunicationException(e);
				}
			} else {
				log.addFinest("SMIMEServerMessageHandler, in process(): don't need to decrypt the message. Is this ok?");
				// Without decryption the empty multipart built above is dropped and a plain copy
				// of mm is delivered.
				to_return = new MimeMessage(this.mm);
			}
			log.addFinest("SMIMEServerMessageHandler, in process(): preparing the success MDN, for processed. The incoming mail was valid");
			// The "processed" MDN goes out before delivery, so it has already been sent if
			// delivery then fails.
			final MDNSuccessResponse msr = new MDNSuccessResponse(log, prop);
			final MimeMessage mmback = msr.prepare(mm, remoteip, "processed");
			msr.send(mmback);
			log.addFinest("SMIMEServerMessageHandler, in process(): After sending the processed MDN");
			
			// Headers are brought in line with the rebuilt content before the message is handed
			// on.
			to_return.saveChanges();
			log.addFinest("SMIMEServerMessageHandler, in process(): Before the local delivery");
			remoteDelivery(to_return);
			log.addFinest("SMIMEServerMessageHandler, in process(): Doing the success resposne MDN, the delivery should be fine");
			// The "displayed" MDN is sent only after remoteDelivery returns without error.
			final MDNSuccessResponse msr1 = new MDNSuccessResponse(log, prop);
			final MimeMessage mmback1 = msr1.prepare(mm, remoteip, "displayed");
			msr1.send(mmback1);
			log.addFinest("SMIMEServerMessageHandler, in process(): sent the displayed MDN");
			log.addFinest("SMIMEServerMessageHandler, in process(): Now sending the audit trail");
			this.sendAudit(true, null);
		} catch (Throwable e) {
			this.sendAudit(false, e);
			log.addError("Error occurred running the process() of SMIMEServerMessageHandler: " + 
					e.getMessage(), e);
			throw new DirectCommunicationException(e);
		}
	}
	
	/**
	 * This method delivers the message locally
	 * @param to_return
	 * @throws DirectCommunicationException 
	 */
	private void remoteDelivery(MimeMessage to_return) throws DirectCommunicationException 
	{
		try {
			// Logs only the first TO recipient of the outgoing message.
			log.addFinest("SMIMEServerMessageHandler, in remoteDelivery: Starting the local delivery of the message. Delivering To: " + 
					((InternetAddress) to_return.getRecipients(Message.RecipientType.TO)[0]).toString());
			// Uses a fresh DirectEmail rather than the de field.
			DirectEmail de = new DirectEmail(log, prop);
			de.send(to_return);
			log.addFinest("SMIMEServerMessageHandler, in remoteDelivery: Finish delivery");
		} catch (MessagingException e) {
			log.addWarn("Unable to do local deliver", e);
			throw new DirectCommunicationException(e);
		}
	}
	
	/**
	 * Records the receipt through HISPReceiveMail, with outcome "0" on success and "12" with the
	 * throwable's message on failure, so te must be non-null when success is false. An audit
	 * failure is only logged, so it never replaces the original error.
	 */
	private void sendAudit(boolean success, Throwable te) {
		String error = null;
		String outcome = null;
		if (success) {
			outcome = "0";
		} else {
			outcome = "12";
			error = te.getMessage();
		}
		try
		{
		// The record is built from the original mail: its sender, the remote IP, the
		// direct.xmailer property, the TO recipients and the message itself.
		HISPReceiveMail audit = new HISPReceiveMail( outcome,
				this.mm.getFrom(), remoteip, prop.getProperty("direct.xmailer"), mm.getRecipients(Message.RecipientType.TO),
    			"Example Vendor", mm, error);
		audit.send("HISP");
		} catch (Exception e) {
			log.addError("Unable to send audit", e);
		}
	}
}
