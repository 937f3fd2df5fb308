/*
 * Both directions turn the wrapped SOAP message into a DOM document, let WSS4J add or process the
 * security header, convert the document back to SOAP and add the original attachments to the
 * result. Key stores and the trust store are read from the paths and passwords in the properties
 * on every call. Failures other than DirectCommunicationException are logged and wrapped in one,
 * so callers handle a single exception type.
 */
package com.lanbelor.direct.soap;

import com.lanbelor.direct.PublicX509Resolver;
import com.lanbelor.direct.ValidateTrustAnchor;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.security.soap.SoapSecurity;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.wss4j.common.crypto.Merlin;
import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.KeyUtils;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.engine.WSSConfig;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.util.SignatureUtils;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.apache.wss4j.dom.validate.Credential;
import org.apache.wss4j.dom.validate.Validator;
import org.w3c.dom.Document;

/**
 * WS-Security for XDR over SOAP. Outgoing: the body is signed with our key and chain
 * (direct.client.keystore) and encrypted for the recipient's certificate, found through
 * PublicX509Resolver. Incoming: the body is decrypted with the server key (direct.server.keystore),
 * the signature is verified and the signer's certificate is validated against the trust anchors
 * of direct.server.truststore. Attachments stay with the message, as they are.
 */
public class DirectXDRSecurity {

	static {
		// WSS4J must be initialised before its builders and engines run; the static block does it
		// once, when the class is first used.
		WSSConfig.init();
	}

	/**
	 * If true we first encrypt and then sign, if false we sign and then encrypt
	 */
	public boolean isEncryptBeforeSign = false;

	private final SOAPMessage message;
	private final ArchiveLogMessage l;
	private final Properties prop;

	public DirectXDRSecurity(final SOAPMessage message, final ArchiveLogMessage l, final Properties prop) {
		this.message = message;
		this.l = l;
		this.prop = prop;
	}

	/**
	 * Signs and encrypts the body for the recipient
	 * 
	 * @param recipient the Direct address whose certificate the body is encrypted for
	 * @return a new message with the secured envelope and the same attachments
	 * @throws DirectCommunicationException
	 */
	public SOAPMessage processOutgoing(final String recipient) throws DirectCommunicationException {
		try {
			l.addFinest("DirectXDRSecurity: resolving the certificate of " + recipient);
			// The recipient certificate comes from the resolver, not our key store; a null result
			// stops before anything is built.
			final X509Certificate recipientCert = new PublicX509Resolver(l, prop).resolve(recipient);
			if (recipientCert == null)
				throw new DirectCommunicationException("No certificate found for the recipient " + recipient);

			final Document doc = SoapSecurity.toDocument(message);
			final WSSecHeader header = new WSSecHeader(doc);
			header.insertSecurityHeader();
			// Holds our signing key and chain; the encryption build gets it too but uses the
			// certificate set by setUseThisCert.
			final Merlin crypto = crypto("direct.client.keystore", "direct.client.keystore.pass");

			final WSSecSignature signature = new WSSecSignature(header);
			signature.setUserInfo(prop.getProperty("direct.client.keystore.alias"),
					prop.getProperty("direct.client.keystore.key.pass"));
			signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
			// The binary security token then carries the key store's whole chain for the alias,
			// not only the signing certificate.
			signature.setUseSingleCertificate(false);
			signature.setSignatureAlgorithm(WSConstants.RSA_SHA256);
			signature.setDigestAlgo(WSConstants.SHA256);

			final WSSecEncrypt encrypt = new WSSecEncrypt(header);
			encrypt.setUseThisCert(recipientCert);
			// The receiver finds its private key by the issuer and serial number of this
			// certificate.
			encrypt.setKeyIdentifierType(WSConstants.ISSUER_SERIAL);
			encrypt.setSymmetricEncAlgorithm(WSConstants.AES_256_GCM);
			encrypt.setKeyEncAlgo(WSConstants.KEYTRANSPORT_RSAOAEP);
			// A fresh content key per call, wrapped with RSA-OAEP for the recipient.
			final SecretKey key = KeyUtils.getKeyGenerator(WSConstants.AES_256_GCM).generateKey();

			// The order decides what is signed: signing first covers the plain body, which is then
			// encrypted; encrypting first makes the signature cover the encrypted data.
			if (isEncryptBeforeSign) {
				l.addFinest("DirectXDRSecurity: encrypting, then signing");
				encrypt.build(crypto, key);
				signature.build(crypto);
			} else {
				l.addFinest("DirectXDRSecurity: signing, then encrypting");
				signature.build(crypto);
				encrypt.build(crypto, key);
			}
			return withAttachments(new SoapToDocument().toSoap(doc));
		} catch (final DirectCommunicationException e) {
			// Passed on as is, so its message is not wrapped again by the catch below.
			throw e;
		} catch (final Exception e) {
			l.addError("DirectXDRSecurity: unable to sign and encrypt for " + recipient, e);
			throw new DirectCommunicationException("Unable to sign and encrypt the message: " + e.getMessage(), e);
		}
	}

	/**
	 * Decrypts the body, verifies its signature and validates the signer against the trust anchors
	 * 
	 * @return a new message with the body as it was sent and the same attachments
	 * @throws DirectCommunicationException
	 */
	public SOAPMessage processIncoming() throws DirectCommunicationException {
		try {
			final Document doc = SoapSecurity.toDocument(message);
			final Merlin crypto = crypto("direct.server.keystore", "direct.server.keystore.pass");
			// Every certificate of the server trust store is an anchor.
			final ValidateTrustAnchor anchors = new ValidateTrustAnchor(l, prop, trustAnchors());

			final WSSConfig config = WSSConfig.getNewInstance();
			// Replaces the default signature validator: the first certificate the signature
			// presents is checked against the anchors, and any failure aborts header processing as
			// an authentication failure.
			config.setValidator(WSConstants.SIGNATURE, new Validator() {
				@Override
				public Credential validate(final Credential credential, final RequestData data) throws WSSecurityException {
					try {
						anchors.checkCertificateValidity(credential.getCertificates()[0]);
					} catch (final Exception e) {
						throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, e);
					}
					return credential;
				}
			});
			final RequestData data = new RequestData();
			data.setWssConfig(config);
			data.setDecCrypto(crypto);
			// The server key store both opens the encrypted key and verifies signatures.
			data.setSigVerCrypto(crypto);
			// only the server key can be opened
			data.setCallbackHandler(new CallbackHandler() {
				@Override
				public void handle(final Callback[] callbacks) {
					for (final Callback callback : callbacks) {
						final WSPasswordCallback pc = (WSPasswordCallback) callback;
						// The alias is compared ignoring case; other identifiers are left without
						// a password.
						if (pc.getIdentifier().equalsIgnoreCase(prop.getProperty("direct.server.keystore.alias")))
							pc.setPassword(prop.getProperty("direct.server.keystore.key.pass"));
					}
				}
			});

			l.addFinest("DirectXDRSecurity: processing the security header");
			final WSSecurityEngine engine = new WSSecurityEngine();
			engine.setWssConfig(config);
			// Decrypts and verifies in the order the header lists; the result records each action
			// done.
			final WSHandlerResult result = engine.processSecurityHeader(doc, data);
			// The header may carry a signature over other elements only; this throws unless the
			// body itself was among the signed elements.
			SignatureUtils.verifySignedElement(WSSecurityUtil.findBodyElement(doc),
					result.getActionResults().get(WSConstants.SIGN));
			l.addFinest("DirectXDRSecurity: decrypted, verified and validated");
			return withAttachments(new SoapToDocument().toSoap(doc));
		} catch (final DirectCommunicationException e) {
			throw e;
		} catch (final Exception e) {
			l.addError("DirectXDRSecurity: unable to decrypt and verify the message", e);
			throw new DirectCommunicationException("Unable to decrypt and verify the message: " + e.getMessage(), e);
		}
	}

	private SOAPMessage withAttachments(final SOAPMessage secured) throws SOAPException {
		// The document carries only the envelope, so the original attachment parts are added to
		// the rebuilt message in their original order.
		final Iterator<?> attachments = message.getAttachments();
		while (attachments.hasNext())
			secured.addAttachmentPart((AttachmentPart) attachments.next());
		// Recomputes the MIME headers of the rebuilt message now that attachments were added.
		secured.saveChanges();
		return secured;
	}

	private Merlin crypto(final String store, final String pass) throws Exception {
		final Merlin crypto = new Merlin();
		crypto.setKeyStore(load(store, pass));
		return crypto;
	}

	private X509Certificate[] trustAnchors() throws Exception {
		// Every alias is taken, key entries included.
		final KeyStore ts = load("direct.server.truststore", "direct.server.truststore.pass");
		final List<X509Certificate> certs = new ArrayList<X509Certificate>();
		final Enumeration<String> aliases = ts.aliases();
		while (aliases.hasMoreElements())
			certs.add((X509Certificate) ts.getCertificate(aliases.nextElement()));
		return certs.toArray(new X509Certificate[certs.size()]);
	}

	private KeyStore load(final String store, final String pass) throws Exception {
		// All stores must be JKS; the property named by store holds the file path and the one
		// named by pass its password.
		final KeyStore ks = KeyStore.getInstance("JKS");
		final InputStream in = new FileInputStream(prop.getProperty(store));
		ks.load(in, prop.getProperty(pass).toCharArray());
		in.close();
		return ks;
	}
}
