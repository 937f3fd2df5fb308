/*
 * Decrypts and signature-checks S/MIME mail using Bouncy Castle, working on one MimeMessage fixed
 * at construction and logging each step to the shared logger. decipher needs setMyCredentials to
 * have been called first; it tries the private key on every recipient entry of the enveloped
 * message and returns the body parts it could open. verify reads a multipart/signed message and
 * checks every signer against its matching certificates. Those certificates come from the mail, or
 * from the one given to setRemoteKey, which is then also compared field by field. Failures leave
 * decipher as DirectMailException and verify as DirectCommunicationException.
 */
package com.lanbelor.direct.client.rfc5751;

import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.util.Store;

/**
 * Performs the verification of the email signature according to 
 * <code>Rfc5751</code>. The returned list is filled only if the signature is present
 * and verified successfully, otherwise some exception 
 * is thrown. The passed certificate to optionally check for the identity
 * is matched against the certificate in the email. If the signature is verified
 * successfully but there is no match for the remote certificate an exception 
 * is thrown.
 */
public class Rfc5751Verifier {

	/**
	 * Both decipher and verify read this same message; it is never replaced after construction.
	 */
	private final MimeMessage message;
	private final ArchiveLogMessage log;
	
	/**
	 * If you call setRemoteKey on the verifier the signatures are verified
	 * with this certificate instead of the ones contained in the email.
	 */
	
	private X509Certificate remote_cert;
	/**
	 * Stays null until setMyCredentials is called, and decipher refuses to run while it is null.
	 */
	private PrivateKey my_key;
	
	/**
	 * Both arguments are required, so every later method can use message and log without null
	 * checks.
	 */
	public Rfc5751Verifier(MimeMessage mail_to_verify, ArchiveLogMessage log) throws DirectMailException {
		if(mail_to_verify == null)
			throw new DirectMailException("No mail was passed to verify");
		if(log == null)
			throw new DirectMailException("No logger was passed");
		this.message = mail_to_verify;
		this.log = log;
	}
	
	/**
	 * If the remote cert is present the validation of its authentication
	 * is performed checking against the certificate obtained in the message.
	 * In this case the certificate should be verified separately from this class
	 * @param cert
	 * @throws DirectMailException
	 */
	public void setRemoteKey(X509Certificate cert) throws DirectMailException {
		if(cert == null)
			throw new DirectMailException("No certificate was passed for the validation");
		// There is no way to clear this once it is set, so every later verify call works in
		// remote-certificate mode.
		remote_cert = cert;
	}
	
	/**
	 * This key is used to decrypt the email
	 * @param key
	 * @throws DirectMailException
	 */
	public void setMyCredentials(PrivateKey key) throws DirectMailException {
		if(key == null)
			throw new DirectMailException("No private key for decryption passed");
		my_key = key;
	}
	
	/**
	 * Each recipient entry whose key-transport decryption fails with our key is logged and
	 * skipped. Each entry that succeeds adds one MimeBodyPart, in recipient order. For example,
	 * three recipient entries where only the second opens with my_key give a one-element list.
	 */
	public LinkedList<MimeBodyPart> decipher() throws DirectMailException {
		if(my_key == null)
			throw new DirectMailException("No key was passed for decryption");
		
		log.addFinest("Rfc5751EmailVerifier: Start decrypting the message");
		LinkedList<MimeBodyPart> li = new LinkedList<>();
		try {
			// Parsing fails with an exception if the message is not an enveloped S/MIME structure;
			// the catch below rewraps it.
			SMIMEEnveloped enveloped = new SMIMEEnveloped(message);
			log.addFinest("Rfc5751EmailVerifier: Obtained the enveloped structure from the message");
			log.addFinest("Rfc5751EmailVerifier: Getting the recipient information");
			RecipientInformationStore ri = enveloped.getRecipientInfos();
			if(ri == null)
				throw new DirectMailException("Rfc5751EmailVerifier: No recipient information was present");
			log.addFinest("Rfc5751EmailVerifier: Getting the single recipients");
			Collection<?> ris = ri.getRecipients();
			Iterator<?> it = ris.iterator();
			log.addFinest("Rfc5751EmailVerifier: Iterating over the recipients");
			while (it.hasNext()) {
				log.addFinest("Rfc5751EmailVerifier: Obtaining a recipient information");
				RecipientInformation rii = (RecipientInformation) it.next();
				log.addFinest("Rfc5751EmailVerifier: Encryption algorithm ID: " + rii.getKeyEncryptionAlgOID());
				log.addFinest("Rfc5751EmailVerifier: Encryption RID: " + rii.getRID().getType());
				log.addFinest("Rfc5751EmailVerifier: Decrypting");
				byte[] res;
				try {
					// Only CMSException and runtime failures from this one entry are swallowed, so
					// a wrong key for one recipient does not stop the loop.
					res = rii.getContent(new JceKeyTransEnvelopedRecipient(my_key).setProvider("BC"));
				} catch (CMSException | RuntimeException e) {
					log.addFinest("Rfc5751EmailVerifier: Not deciphered with our key, passing over: " + e.getMessage());
					continue;
				}
				log.addFinest("Rfc5751EmailVerifier: Creating the MimeBodyPart");
				MimeBodyPart mbp = SMIMEUtil.toMimeBodyPart(res);
				li.add(mbp);
			}
			// An empty list here means that no recipient entry opened with our key, or that there
			// were no entries at all.
			if(li.isEmpty())
				throw new DirectMailException("Rfc5751EmailVerifier: No recipient information could be deciphered with our key");
			return li;
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, including the DirectMailException thrown above, comes out wrapped
			// in a new DirectMailException.
			throw new DirectMailException(e);
		}
	}
	
	/**
	 * Returns one certificate holder for each certificate match of each signer, in signer order,
	 * and only returns when every one of those signatures verified. For example, one signer with
	 * two matching certificates in the store yields two holders, both checked.
	 */
	public LinkedList<X509CertificateHolder> verify() throws DirectMailException, DirectCommunicationException {
		try {
			log.addFinest("Rfc5751EmailVerifier: Starting verifying the signature");
			Object content = message.getContent();
			log.addFinest("Rfc5751EmailVerifier: BodyPart content type: " + message.getContentType());
			// Only multipart content can carry a detached signature here, so anything else is
			// rejected before SMIMESigned parses it.
			if(content instanceof MimeMultipart == false)
				throw new DirectMailException("The content " + content.getClass().getName() + " is not valid for the signature");
			
			log.addFinest("Rfc5751EmailVerifier: Good content retrieved: starting validation");
			
			SMIMESigned smimesigned = new SMIMESigned((MimeMultipart) content);
			log.addFinest("Rfc5751EmailVerifier: Obtaining the certificates");
			Store certs = smimesigned.getCertificates();
			
			if(certs == null)
				throw new DirectMailException("Rfc5751EmailVerifier: No certificate found in the mail");
			
			log.addFinest("Rfc5751EmailVerifier: Obtaining the signature information");
			SignerInformationStore signerinfo = smimesigned.getSignerInfos();
			if(signerinfo == null)
				throw new DirectMailException("No signer info available");
			
			Collection<?> c = signerinfo.getSigners();
			
			Iterator<?> it = c.iterator();
			final LinkedList<X509CertificateHolder> signerCerts = new LinkedList<>();
			boolean found = false;
			while (it.hasNext()) {
				log.addFinest("Rfc5751EmailVerifier: Looping over the SignerInfo");
				SignerInformation signer = (SignerInformation) it.next();
				log.addFinest("Rfc5751EmailVerifier: Checking the matches of the signer in the certificate store: " + signer.getSID().toString());
				// The certificates embedded in the mail are selected by the signer's identifier,
				// meaning issuer and serial number or subject key identifier.
				Collection<?> certCollection = certs.getMatches(signer.getSID());
				
				if(certCollection == null)
					throw new DirectMailException("Rfc5751EmailVerifier: No matches found for a signer info issued as: " + signer.getSID().getIssuer() + ": unable to validate the signature");
				
				Iterator<?> certIt = certCollection.iterator();
				
				// The loop runs once per matching certificate, even in remote mode.
				while (certIt.hasNext()) {
					X509CertificateHolder certHolder = null;
					if (remote_cert == null) {
						log.addFinest("Rfc5751EmailVerifier: Obtaining the certificate from the email");
						certHolder = (X509CertificateHolder) certIt.next();
					} else {
						log.addFinest("Rfc5751EmailVerifier: Obtaining the certificate from the given parameter");
						// In remote mode the supplied certificate stands in for each match, and
						// the iterator is still advanced so that the loop ends.
						certHolder = new X509CertificateHolder(remote_cert.getEncoded());
						certIt.next();
					}
					log.addFinest("Digest Algorithm ID: " + signer.getDigestAlgOID());
					// The holder is recorded before it is checked, but a failed check throws, so
					// the list is never returned with an unverified entry.
					signerCerts.add(certHolder);

					log.addFinest("Rfc5751EmailVerifier: Verifying the actual signature");
					found = true;
					// Any signature that does not verify aborts the whole call; there is no
					// partial success.
					if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certHolder))) {
						throw new DirectCommunicationException("Unable to verify the signature");
					}

					log.addFinest("Rfc5751EmailVerifier: Signature valid!");

					if (remote_cert != null) {
						log.addFinest("Rfc5751EmailVerifier: Found authentication identity: going to check");
						X500Name subj = certHolder.getSubject();
						X500Name issuer = certHolder.getIssuer();
						BigInteger sn = certHolder.getSerialNumber();
						
						// Subject, issuer and serial number must all be equal, or the call fails.
						// A match moves on to the next certificate.
						if (X500Name.getInstance(remote_cert.getSubjectX500Principal().getEncoded()).equals(subj)
								&& X500Name.getInstance(remote_cert.getIssuerX500Principal().getEncoded()).equals(issuer)
								&& remote_cert.getSerialNumber().equals(sn)) {
								log.addFinest("Rfc5751EmailVerifier: Identity proved!");
								continue;
						} else {
							throw new DirectCommunicationException("No identity found");
						}
					}
				}
			}
			// This only triggers when the loop never reached a certificate, for example when there
			// are no signers at all.
			if(signerCerts.size() == 0 && !found)
				throw new DirectCommunicationException("Rfc5751EmailVerifier: The email was not signed");
			return signerCerts;
		} catch (Exception e) {
			// Every failure, including the DirectMailException thrown earlier, leaves as
			// DirectCommunicationException.
			throw new DirectCommunicationException(e);
		}
	}
}
