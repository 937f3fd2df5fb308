package com.lanbelor.direct.client.rfc5751;

import com.lanbelor.saml.ChannelTools;
import com.sun.mail.util.BASE64DecoderStream;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.util.Store;

/**
 * <p>Signs and encrypts e-mails with S/MIME (RFC 5751).</p>
 */

public class Rfc5751Email {

	/**
	 * Not final because triple_wrapping swaps these with the outer signer's chain and key, then
	 * restores them.
	 */
	private X509Certificate[] my_certificates;

	private PrivateKey my_key;
	private final X509Certificate remote_certificate;

	private final ArchiveLogMessage log;

	/**
	 * Replaced temporarily by signEncrypt and triple_wrapping and set back afterwards.
	 */
	private MimeMessage message;

	/**
	 * Used whenever the constructor gets a null algorithm.
	 */
	private ASN1ObjectIdentifier enc_algorithm = CMSAlgorithm.AES256_CBC;

	/**
	 * Create the instance of encryption and signature algorithms passing the parameters
	 * @param message The message to be encrypted or signed
	 * @param log The log to add messages to
	 * @param my_certificates My certificates chain
	 * @param my_key The private key
	 * @param remote_certificate The remote/recipient certificates
	 * @param enc_algorithm The OID of the encryption algorithm, 
	 * “2.16.840.1.101.3.4.1.2” for example. If null, AES-256-CBC is used
	 * @throws DirectMailException
	 */
	public Rfc5751Email(MimeMessage message, ArchiveLogMessage log, X509Certificate[] my_certificates, PrivateKey my_key, X509Certificate remote_certificate, String enc_algorithm) throws DirectMailException  
	{
		if(message == null)
		{
			throw new DirectMailException("No message was provided to the "+Rfc5751Email.class.getName());
		}

		if(log == null)
		{
			throw new DirectMailException("Unable to inizialize the log. The logger passed was null");
		}

		if (enc_algorithm != null) {
			log.addFinest("Rfc5751: Adding as encryption algorithm "+ enc_algorithm);
			// A string that is not a valid OID makes this constructor throw a runtime exception,
			// not a DirectMailException.
			this.enc_algorithm = new ASN1ObjectIdentifier(enc_algorithm);
		}

		this.my_certificates = my_certificates;
		this.my_key = my_key;
		this.remote_certificate = remote_certificate;
		this.log = log;
		this.message = message;
	}


	/**
	 * Start the signature process
	 * @return A MimeMessage containing the signed message ( MimeBodyPart->SMIMESignedGenerator)
	 * @throws DirectMailException
	 * @throws IOException
	 * @throws MessagingException
	 */
	public final MimeMessage sign() throws DirectMailException, IOException, MessagingException 
	{
		log.addFinest("Rfc5751: Start signing message");

		// localcerts[0] is used as the signer certificate later, so at least one certificate is
		// required.
		if(my_certificates == null || my_certificates.length == 0 )
			throw new DirectMailException("No local certificates was passed");

		if(my_key == null)
			throw new DirectMailException("No local key was passed");

		Object content = message.getContent();

		if(content == null)
			throw new DirectMailException("The message contains no content");

		MimeMultipart signedMulti = checkContentForSignature(content);

		log.addFinest("Rfc5751: Finished signing the message");

		// The signature replaces the content of the message object itself, so the caller's
		// MimeMessage is changed and returned.
		message.setContent(signedMulti);
		message.saveChanges();

		return message;
	}

	/**
	 * Start the encryption process
	 * @return A MimeMessage containing the encrypted message (MimeBodyPart->SMIMEEnvelopedGenerator)
	 * @throws DirectMailException
	 * @throws IOException
	 * @throws MessagingException
	 */
	public final MimeMessage encrypt() throws DirectMailException, IOException, MessagingException 
	{
		log.addFinest("Rfc5751: Starting the email encryption");

		if(remote_certificate == null)
		{
			// Encryption goes ahead anyway. createEncrypted then fails on the null certificate and
			// throws a DirectMailException.
			log.addWarn("No remote certificate was passed, encryption will not work");
		}

		//Get the content

		Object content = message.getContent();

		if(content == null)
			throw new DirectMailException("The message contains no content");

		log.addFinest("Rfc5751: Creating a temporary body part");

		MimeBodyPart temp_part = new MimeBodyPart();

		// The part takes the message's data handler and so its current Content-Type. After sign()
		// this is multipart/signed with its boundary, which the enveloped data must carry unchanged.
		temp_part.setDataHandler(message.getDataHandler());

		//Encrypt the temporary part

		log.addFinest("Rfc5751: Encrypting the data");

		MimeBodyPart mbdp_encrypted = createEncrypted(temp_part, remote_certificate);

		log.addFinest("Rfc5751: Adding encrypted content to the original message");

		// The message now carries the enveloped content and its pkcs7-mime Content-Type in place
		// of the original body.
		message.setContent(mbdp_encrypted.getContent(), mbdp_encrypted.getContentType());

		message.saveChanges();

		log.addFinest("Rfc5751: Ending encryption routines");

		return message;	

	}

	/**
	 * Sign and encrypt
	 * @return A MimeMessage that is signed and encrypted
	 * @throws DirectMailException
	 * @throws IOException
	 * @throws MessagingException
	 */
	public final MimeMessage signEncrypt() throws DirectMailException, IOException, MessagingException 
	{
		log.addFinest("Rfc5751: signEncrypt Starting to sign");
		MimeMessage signed_mail = sign();

		log.addFinest("Rfc5751: signEncrypt Switching message");

		// sign() returned the message itself, so this swap keeps the same object. After the call
		// the original message holds the encrypted content.
		MimeMessage original_msg = message;

		message = signed_mail;

		log.addFinest("Rfc5751: signEncrypt Starting encryption");

		MimeMessage encrypted_msg = encrypt();

		log.addFinest("Rfc5751: Switching to initial state");

		message = original_msg;

		log.addFinest("Rfc5751: signEncrypt Ending process signEncrypt");

		return encrypted_msg;
	}

	/**
	 * Triple wrapping: signs, encrypts, then signs again with the given certificates and key
	 * @throws MessagingException 
	 * @throws IOException 
	 * @throws DirectMailException 
	 */
	public final MimeMessage triple_wrapping(X509Certificate[] certs, PrivateKey key) throws DirectMailException, IOException, MessagingException 
	{
		log.addFinest("Rfc5751: 3W Starting to sign");

		MimeMessage signed_mail = sign();

		/**
		 * Switch to encrypt with the remote certificate
		 */

		log.addFinest("Rfc5751: 3W switching internal state");

		MimeMessage original_msg = message;

		message = signed_mail;

		/**
		 * Encrypt
		 */

		log.addFinest("Rfc5751: 3W start encryption");

		MimeMessage encrypted_msg = encrypt();

		/**
		 * save and reload
		 */

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The encrypted message is written out and parsed again from its bytes, with no session.
		// The next sign() then reads the content as parsed from the wire form.
		encrypted_msg.writeTo(baos);
		MimeMessage new_encrypted_msg = new MimeMessage(null, new ByteArrayInputStream(baos.toByteArray()));


		/**
		 * Switch certificates with my next level's certificates
		 */

		log.addFinest("Rfc5751: Switching messages and certificates");

		X509Certificate[] old_certs = my_certificates;
		PrivateKey old_key = my_key;

		// The outer signature uses the certificates and key passed in, not the ones given to the
		// constructor.
		my_certificates = certs;
		my_key = key;

		message = new_encrypted_msg;

		/**
		 * Sign again with my next level's certificates
		 */

		log.addFinest("Rfc5751: Triple Wrapping");

		MimeMessage triple_wrapped;
		try {
			triple_wrapped = sign();
		} finally {
			log.addFinest("Rfc5751: Switching to original state");

			/**
			 * Switch to original state, also when the outer signature fails
			 */

			my_certificates = old_certs;
			my_key = old_key;

			message = original_msg;
		}

		log.addFinest("Rfc5751: Ending triple wrapping");

		return triple_wrapped;
	}


	/**
	 * Encrypt using the remote certificate
	 * @param signedPart
	 * @param remotecert
	 * @return
	 */
	public final MimeBodyPart createEncrypted(MimeBodyPart signedPart, X509Certificate remotecert) throws DirectMailException {

		try 
		{
			log.addFinest("Rfc5751: Starting creating enveloped data. Certificate is "+ remotecert);

			SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();

			log.addFinest("Creating the recipient info generator");

			// "BC" is looked up by name, so the Bouncy Castle provider must be registered with
			// java.security.Security.
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(remotecert).setProvider("BC"));

			//Encrypt using the configured algorithm

			log.addFinest("Rfc5751: Encrypting with "+enc_algorithm+". The key len is "+ remotecert.getPublicKey().getEncoded().length);

			log.addFinest("Encrypting with "+remotecert);

			// Wraps the whole part, headers included, into CMS enveloped data for the one
			// recipient certificate.
			return gen.generate(signedPart, new JceCMSContentEncryptorBuilder(enc_algorithm).setProvider("BC").build());
		} catch (Exception e) {
			throw new DirectMailException(e);
		}
	}


	/**
	 * Turns the message content into a single MimeBodyPart to sign. It rejects any type not
	 * handled below.
	 */
	private MimeMultipart checkContentForSignature(Object content) throws MessagingException, DirectMailException {
		MimeMultipart signedMulti = null;

		if(content instanceof MimeMultipart) 
		{
			log.addFinest("Rfc5751: The content is a multipart, going to sign each part");

			MimeMultipart multi = (MimeMultipart) content;

			int size = multi.getCount();

			log.addFinest("Rfc5751: The message has " + size +" body parts");

			/**
			 * Cast to a MimeBodyPart
			 */
			MimeBodyPart mbp = null; 

			// A multipart with zero or several parts is signed as a whole. A multipart with one
			// part is signed as that part alone, without the multipart wrapper.
			if(size != 1) //Get all content and attach to a MBP
			{
				mbp = new MimeBodyPart();

				mbp.setContent(multi);
			}
			else //Get the first content
			{
				// Assumes the only part is a MimeBodyPart; anything else throws
				// ClassCastException.
				mbp= (MimeBodyPart) multi.getBodyPart(0);
			}

			signedMulti = 
					createMultiPartWithSignature(mbp, my_certificates, my_key);
		}
		else if (content instanceof MimeBodyPart) //Cast
		{
			signedMulti = createMultiPartWithSignature((MimeBodyPart)content, my_certificates, my_key);
		}
		else if (content instanceof String) {

			log.addWarn("Rfc5751: The message's content type is String. Creating a bodypart");

			MimeBodyPart mbp = new MimeBodyPart();

			mbp.setContent(content, message.getContentType());

			signedMulti = createMultiPartWithSignature(mbp, my_certificates, my_key);
		}
		else if (content instanceof BASE64DecoderStream) 
		{
			log.addWarn("Rfc5751: The message content type is BASE64DecoderStream");

			log.addFinest("Copying the messages");

			BASE64DecoderStream stream = (BASE64DecoderStream) content;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			ReadableByteChannel inputChannel = Channels.newChannel(stream);

			WritableByteChannel outputChannel = Channels.newChannel(baos);

			try 
			{
				ChannelTools.fastChannelCopy(inputChannel, outputChannel );

				inputChannel.close();

				outputChannel.close();

				// The stream yields decoded bytes: the part carries them with the message's own
				// Content-Type, base64-encoded on the wire.
				MimeBodyPart mbp = new MimeBodyPart();

				mbp.setDataHandler(new DataHandler(new ByteArrayDataSource(baos.toByteArray(), message.getContentType())));

				mbp.setHeader("Content-Transfer-Encoding", "base64");

				signedMulti = createMultiPartWithSignature(mbp, my_certificates, my_key);
			} catch (IOException e) {

				throw new DirectMailException(e);
			}

			log.addFinest("Finished copuing the streams");
		}
		else //Unknow object
		{
			// content is never null here, because callers check it first.
			throw new DirectMailException("The class: "+content.getClass().getName()+" is not a valid eMail content");
		}
		return signedMulti;
	}


	/**
	 * Creates a MimeMultiPart with the signature ready to be used
	 * @param tempPart The mail to be signed 
	 * @return A MimeMultiPart with signature enabled
	 * @throws DirectMailException
	 */
	public MimeMultipart createMultiPartWithSignature(MimeBodyPart tempPart, X509Certificate[] localcerts, PrivateKey localkey) throws DirectMailException 
	{
		try {

			log.addFinest("Rfc5751: signature: Creating the list of certificates");

			List<X509Certificate> certList = new ArrayList<X509Certificate>();

			//Add the certificates

			log.addFinest("Rfc5751: signature: Adding " + localcerts.length + " certificates");

			// Order is kept: localcerts[0] is the signer certificate, and the rest go into the
			// signature as the chain.
			for (int i = 0; i < localcerts.length; i++) {
				certList.add(localcerts[i]);
			}

			Store certs = new JcaCertStore(certList);

			log.addFinest("Rfc5751: signature: Creating the list of signed attributes");

			//Create the list of signed attributes

			ASN1EncodableVector signedAttrs = new ASN1EncodableVector();

			SMIMECapabilityVector caps = new SMIMECapabilityVector();

			// Advertises AES-128-CBC and AES-256-CBC as accepted ciphers for replies.
			caps.addCapability(SMIMECapability.aES128_CBC);
			caps.addCapability(SMIMECapability.aES256_CBC);

			signedAttrs.add(new SMIMECapabilitiesAttribute(caps));

			// Tells recipients to encrypt to the signer certificate, identified by its issuer and
			// serial number.
			signedAttrs.add(new SMIMEEncryptionKeyPreferenceAttribute(
					SMIMEUtil.createIssuerAndSerialNumberFor(localcerts[0])));

			signedAttrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));

			//Add the attributes when creating the signer info generator

			//Create the signed data generator

			log.addFinest("Rfc5751: signature: Creating the SignedData Generator (Algorithm is SHA256withRSA)");

			SMIMESignedGenerator gen = new SMIMESignedGenerator();

			// SHA256withRSA needs an RSA key; any other key type fails in build and is wrapped
			// below.
			gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").setSignedAttributeGenerator(
					new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttrs)))
					.build("SHA256withRSA", localkey, localcerts[0]));

			log.addFinest("Rfc5751: signature: Adding certificates");

			gen.addCertificates(certs);

			log.addFinest("Rfc5751: signature: Creating the message");

			// Produces a multipart/signed holding tempPart and a detached signature.
			MimeMultipart signedMessage = gen.generate(tempPart);

			log.addFinest("Rfc5751: signature: Returning the message");

			return signedMessage;
		} catch(Throwable e) {

			log.addWarn("Rfc5751: Exception signing the mail: ", e);

			throw new DirectMailException(e);
		}
	}



}
