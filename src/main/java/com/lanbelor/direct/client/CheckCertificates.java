/*
 * A JUnit test that round-trips a short text message through S/MIME: it encrypts to the
 * certificate that DnsLookup returns for the domain, checks that this certificate equals the one
 * stored under the same alias in a JKS keystore, then decrypts with that alias's private key. A
 * second test, marked to be skipped, loads the same key and writes its encoded bytes to disk
 * through writeFile.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.client.rfc5751.Rfc5751Verifier;
import com.lanbelor.direct.dns.DnsLookup;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class CheckCertificates {

	@Test
	public void test() throws MessagingException, IOException, DirectMailException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableKeyException {
		
		// One log object is shared by the DNS lookup, the encrypter and the verifier; each
		// constructor below takes it.
		ArchiveLogMessage l = new ArchiveLogMessage(new Action("Useless"), "subject", "device");
		Properties prop = new Properties();
		// Cache settings read by DnsLookup: one element at most, with one-second lifetimes.
		prop.setProperty("direct.certificate.cache.name", "testcache");
		prop.setProperty("direct.certificate.cache.maxElements", "1");
		prop.setProperty("direct.certificate.cache.secondsToLive", "1");
		prop.setProperty("direct.certificate.cache.secondsToIdle", "1");
		
		// getDefaultInstance returns the JVM-wide default session, so these properties take effect
		// only if no default session exists yet.
		Session session = Session.getDefaultInstance(prop);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress("testuser@direct.example"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("testuser@direct.example"));
		MimeBodyPart mbp = new MimeBodyPart();
		mbp.setContent("Ciao", "text/plain");
		// The body part only supplies its content, so the message stays single-part text/plain
		// rather than multipart.
		message.setContent(mbp.getContent(), "text/plain");
		message.saveChanges();
		DnsLookup lookup = new DnsLookup(l, prop);
		// The test assumes a certificate comes back; a null result would fail it at the first
		// print below.
		X509Certificate cert_from_dns = lookup.getCertificates("direct.example");
		System.out.println("Encrypting with certificate: ");
		System.out.println("   SubjectDN: "+cert_from_dns.getSubjectDN());
		System.out.println("   IssuerDN : "+cert_from_dns.getIssuerDN());
		System.out.println("   Serial   : "+cert_from_dns.getSerialNumber());

		// The DNS certificate fills two of the constructor's certificate parameters.
		Rfc5751Email encrypter = new Rfc5751Email(message, l, new X509Certificate[]{cert_from_dns}, null, cert_from_dns, null);
		MimeMessage encrypted_message = encrypter.encrypt();
		
		KeyStore ks = KeyStore.getInstance("JKS");
		// The keystore path is relative to the working directory of the test run.
		try (FileInputStream in = new FileInputStream(new File("test/testData/keystore-direct-v6.jks"))) {
			ks.load(in, "KEYSTORE_PASSWORD".toCharArray());
		}
		X509Certificate cert_from_keystore = (X509Certificate) ks.getCertificate("testuser.direct.example");
		System.out.println("Cert from keystore: ");
		System.out.println("   SubjectDN: "+cert_from_keystore.getSubjectDN());
		System.out.println("   IssuerDN : "+cert_from_keystore.getIssuerDN());
		System.out.println("   Serial   : "+cert_from_keystore.getSerialNumber());
		
		// Equality ties the encryption target to the private key loaded next, which decipher needs
		// to open the message.
		Assert.assertEquals(cert_from_dns, cert_from_keystore);
		
		PrivateKey key_from_keystore = (PrivateKey) ks.getKey("testuser.direct.example","KEYSTORE_PASSWORD".toCharArray());
		
		Rfc5751Verifier decryptor = new Rfc5751Verifier(encrypted_message, l);
		decryptor.setMyCredentials(key_from_keystore);
		// There is no assertion on the decrypted content; the test fails only if decipher throws.
		decryptor.decipher();
		
	}
	
	@Ignore
	@Test
	public void getCertificate() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(new File("test/testData/keystore-direct-v6.jks"))) {
			ks.load(in, "KEYSTORE_PASSWORD".toCharArray());
		}
		PrivateKey key_from_keystore = (PrivateKey) ks.getKey("testuser.direct.example","KEYSTORE_PASSWORD".toCharArray());
		// getEncoded returns the key in its standard encoded form, written unchanged to a fixed
		// absolute path.
		writeFile(key_from_keystore.getEncoded(), "/home/testuser/testuser.direct.example.key.der");
	}
	
	/**
	 * Writes the bytes one at a time; any failure, including a bad path, surfaces as a bare
	 * IOException with no message or cause.
	 */
	public void writeFile(byte[] data, String filename) throws IOException {
				
		 try { 	          
	            FileOutputStream fos = new FileOutputStream(new File(filename));
	            for(int i=0; i<data.length; i++)
	            	fos.write(data[i]);
	            fos.flush();
	            fos.close(); 	 	            
	        }
	        catch (Exception e) { 
	            throw new IOException(); 
	        }
	}
	
}
