/*
 * Exercises the S/MIME round trip between Rfc5751Email and Rfc5751Verifier using one key and
 * certificate pair read from test data, which acts as both sender and recipient. Most tests sign
 * and/or encrypt a sample message with Rfc5751Email, then hand the result to Rfc5751Verifier,
 * which deciphers with the private key and verifies against the certificate. After deciphering,
 * the decrypted body part has to be wrapped in a fresh MimeMessage before verify can run on it.
 * The log, key, certificate and helper fields are shared by the tests and set up before each one.
 * One test instead reads a message and a keystore from absolute local paths.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.client.rfc5751.Rfc5751Verifier;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.direct.utils.MailTestUtils;
import com.lanbelor.security.certificate.CertificateReader;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class Rfc5751EmailVerifierTest {
	
	/**
	 * Log record created once per test instance in the constructor and passed to every signer and
	 * verifier.
	 */
	private ArchiveLogMessage log;
	private PrivateKey key;
	private X509Certificate cert;
	private MailTestUtils mtu;
	/**
	 * One-element chain holding cert, passed to Rfc5751Email as the signer's certificate chain.
	 */
	private X509Certificate[] certs;
	
	public Rfc5751EmailVerifierTest(){
		log = new ArchiveLogMessage(new Action("Action"), "Subject");
	}
	
	@Before
	public void before() throws IOException, GeneralSecurityException{
		// Adds a console appender to the log4j root logger; this runs before every test, so each
		// run adds another appender.
		BasicConfigurator.configure();
		// Key and certificate come from the same directory and form one pair, so whatever is
		// encrypted for cert can be deciphered with key.
		key          = CertificateReader.readPrivateKey(new File("test/testData/openssl-interop/key.der"));        
		cert                = CertificateReader.readX509(new File("test/testData/openssl-interop/cert.der"));
		certs       = new X509Certificate[1];
		certs[0]    = cert;		
		mtu = new MailTestUtils();
	}
	
    
	
	/**
	 * Same sign, encrypt and decipher flow as testVerifyForDirectProject, but the first part of
	 * the signed multipart is replaced after decryption, so verify is expected to throw
	 * DirectCommunicationException and the asserts after it are not reached.
	 */
	@Test (expected = DirectCommunicationException.class)
	public void testVerifyForDirectProjectFail() throws IOException, MessagingException, DirectMailException, DirectCommunicationException{
		byte [] message = mtu.readFile("test/testData/openssl-interop/Ciao.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		// Signing the e-mail
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		
		// Encrypting the email
		Rfc5751Email encrypter = new Rfc5751Email(signed_mail, log, certs, key, cert, null);
		MimeMessage encrypted_mail = encrypter.encrypt();
				
		// Decypt the email: 
		Rfc5751Verifier decryptor = new Rfc5751Verifier(encrypted_mail, log);
		// Only the private key is set here, since deciphering does not use a remote certificate.
		decryptor.setMyCredentials(key);
		LinkedList<MimeBodyPart> back          = decryptor.decipher();
		// The envelope is expected to hold exactly one entity, the signed multipart.
		Assert.assertEquals(1, back.size());
		
		/* Creating again the MimeMessage so that it can be passed to the next guy */
		MimeBodyPart temp_content = back.get(0);
		Properties props = new Properties();
		// getDefaultInstance returns the JVM-wide default session, so the empty properties only
		// take effect on the first call in the JVM.
		Session sess = Session.getDefaultInstance(props);
		MimeMessage tmp = new MimeMessage(sess);
		// The cast assumes the decrypted part is multipart/signed, whose content JavaMail returns
		// as a MimeMultipart.
		MimeMultipart msigned = (MimeMultipart) temp_content.getContent();
        
        // * First Body part is the message itself: its content is replaced so the signature no longer matches
        // * Second body part is the signature!
        MimeBodyPart msigned_1 = (MimeBodyPart) msigned.getBodyPart(0);
        msigned_1.setContent("Ciao ciccio", "text/plain");
        MimeBodyPart signature = (MimeBodyPart) msigned.getBodyPart(1);
        MimeMultipart newSigned = new MimeMultipart();
        newSigned.addBodyPart(msigned_1);
        newSigned.addBodyPart(signature);
		
		// Reuses the decrypted part's content type so the verifier still treats tmp as a signed
		// message, now carrying the altered first part.
		tmp.setContent(newSigned, temp_content.getContentType());
		tmp.writeTo(System.out);
		
		// Verifying the e-mail
		Rfc5751Verifier verifier = new Rfc5751Verifier(tmp, log);
		verifier.setRemoteKey(cert);
		verifier.setMyCredentials(key);
		// verify returns one certificate holder per signer it finds.
		LinkedList<X509CertificateHolder> back1 = verifier.verify();
		Assert.assertEquals(1, back1.size());
        temp_content.writeTo(System.out);
        
	}
	
	/**
	 * Success path of the full flow: the decrypted multipart is moved unchanged into a new
	 * message, so verify finds exactly one signer.
	 */
	@Test
	public void testVerifyForDirectProject() throws IOException, MessagingException, DirectMailException, DirectCommunicationException{
		byte [] message = mtu.readFile("test/testData/openssl-interop/Ciao.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		// Signing the e-mail
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		
		// Encrypting the email
		Rfc5751Email encrypter = new Rfc5751Email(signed_mail, log, certs, key, cert, null);
		MimeMessage encrypted_mail = encrypter.encrypt();
				
		// Decypt the email: 
		Rfc5751Verifier decryptor = new Rfc5751Verifier(encrypted_mail, log);
		decryptor.setMyCredentials(key);
		LinkedList<MimeBodyPart> back          = decryptor.decipher();
		Assert.assertEquals(1, back.size());
		
		/* Creating again the MimeMessage so that it can be passed to the next guy */
		MimeBodyPart temp_content = back.get(0);
		Properties props = new Properties();
		Session sess = Session.getDefaultInstance(props);
		MimeMessage tmp = new MimeMessage(sess);
		
		// Passing the multipart object and its content type rebuilds the signed message without
		// reparsing any bytes.
		tmp.setContent(temp_content.getContent(), temp_content.getContentType());
		
		// Verifying the e-mail
		Rfc5751Verifier verifier = new Rfc5751Verifier(tmp, log);
		verifier.setRemoteKey(cert);
		verifier.setMyCredentials(key);
		LinkedList<X509CertificateHolder> back1 = verifier.verify();
		Assert.assertEquals(1, back1.size());
        temp_content.writeTo(System.out);
        
	}
	
	
	
	
	
	/**
	 * Sign only, then verify the signed message directly, with no encryption step and no
	 * rewrapping.
	 */
	@Test
	public void testSign_OnlyContentType() throws IOException, MessagingException, DirectMailException, DirectCommunicationException{
		byte [] message = mtu.readFile("test/testData/openssl-interop/Ciao.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		
		Rfc5751Verifier verifier = new Rfc5751Verifier(signed_mail, log);
		verifier.setRemoteKey(cert);
		verifier.setMyCredentials(key);
		LinkedList<X509CertificateHolder> back = verifier.verify();
		Assert.assertEquals(1, back.size());
	}
	
	/**
	 * goodCType.eml is deciphered without ever having been encrypted, so decipher is expected to
	 * throw DirectMailException and the size assert is not reached.
	 */
	@Test (expected = DirectMailException.class)
	public void testEncrypt_NoEncryption() throws IOException, MessagingException, DirectMailException, DirectCommunicationException{
		byte [] message = mtu.readFile("test/testData/openssl-interop/goodCType.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		
		Rfc5751Verifier verifier = new Rfc5751Verifier(mm, log);
		verifier.setMyCredentials(key);
		LinkedList<MimeBodyPart> list_decrypted = verifier.decipher();
		Assert.assertEquals(1, list_decrypted.size());
		
	}
	
	/**
	 * Encrypt only, with no signature, then decipher back into a single body part.
	 */
	@Test
	public void testEncrypt_OnlyContentType() throws IOException, MessagingException, DirectMailException, DirectCommunicationException{
		byte [] message = mtu.readFile("test/testData/openssl-interop/goodCType.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage encrypted_mail = mail.encrypt();
		Assert.assertNotNull(encrypted_mail);
		
		Rfc5751Verifier verifier = new Rfc5751Verifier(encrypted_mail, log);
		verifier.setMyCredentials(key);
		LinkedList<MimeBodyPart> list_decrypted = verifier.decipher();
		Assert.assertEquals(1, list_decrypted.size());
		
	}
	
	/**
	 * Deciphers a stored message with a key taken from a JKS keystore, writes the decrypted
	 * message to a file and verifies its signature without setting a remote certificate; it
	 * depends on those local files being present.
	 */
	@Test
	public void mail_from_greg() throws Exception {
	    try {
    	    File f = new File("/Users/user/bob_works.eml");
    	    Properties p = new Properties();
    	    Session session = Session.getInstance(p);
    	    MimeMessage mm;
    	    // The MimeMessage constructor reads the whole stream while parsing, so the stream can
    	    // be closed as soon as it returns.
    	    try (FileInputStream fis = new FileInputStream(f)) {
    	        mm = new MimeMessage(session, fis);
    	    }
    	    Rfc5751Verifier v = new Rfc5751Verifier(mm, log);
    	    KeyStore ks = KeyStore.getInstance("JKS");
    	    try (FileInputStream ksin = new FileInputStream(new File("/Users/user/keystore-direct-v6.jks"))) {
    	        ks.load(ksin, "keystore-password".toCharArray());
    	    }
    	    PrivateKey key = (PrivateKey)ks.getKey("agent.direct.example", "keystore-password".toCharArray());
    	    v.setMyCredentials(key);
    	    LinkedList<MimeBodyPart> back = v.decipher();
    	    MimeBodyPart mbp = back.get(0);
    	    // The copy constructor keeps the original headers; only the content is replaced with
    	    // the decrypted part.
    	    MimeMessage temp_mm_to_verify = new MimeMessage(mm);
            temp_mm_to_verify.setContent(mbp.getContent(), mbp.getContentType());
            // saveChanges updates headers such as Content-Type and Message-ID to match the new
            // content before the message is written out.
            temp_mm_to_verify.saveChanges();
            try (FileOutputStream out = new FileOutputStream("/Users/user/bob.dec")) {
                temp_mm_to_verify.writeTo(out);
            }
            Rfc5751Verifier signature_verifier = new Rfc5751Verifier (temp_mm_to_verify, log);
            // The returned list is not checked, so the test passes unless verify throws.
            signature_verifier.verify();
	    }
	    catch (Exception e) {
	        // Prints the trace and rethrows, so the failure is still reported by JUnit.
	        e.printStackTrace();
	        throw e;
	    }
	}
}
