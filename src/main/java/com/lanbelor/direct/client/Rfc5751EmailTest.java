/*
 * Checks the S/MIME structure that Rfc5751Email produces. Before each test, one private key and
 * its certificate are read, and that certificate serves as both the signer chain and the
 * encryption recipient. Each test reads a sample email through MailTestUtils, calls sign, encrypt,
 * signEncrypt or triple_wrapping, and parses the result's Content-Type. For signed results the
 * tests expect multipart/signed with two parts, protocol application/pkcs7-signature and micalg
 * sha-1. For encrypted results they expect application/pkcs7-mime with smime-type enveloped-data.
 * The sign tests differ only in the sample message: a plain body, a message with a string content
 * type, an HTML message and a multipart message.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.utils.MailTestUtils;
import com.lanbelor.security.certificate.CertificateReader;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class Rfc5751EmailTest {
	/**
	 * JUnit 4 creates a new test instance for each test method, so each test gets its own log
	 * object.
	 */
	private ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"),"Subject");
	private PrivateKey key;
	private X509Certificate cert;
	private MailTestUtils mtu;
	/**
	 * A one-element chain that holds only cert; the same certificate is also passed as the
	 * recipient.
	 */
	private X509Certificate[] certs;
	
	/**
	 * Read all the needed resources
	 * @throws GeneralSecurityException 
	 * @throws IOException 
	 */
	@Before
	public void before() throws IOException, GeneralSecurityException {
		BasicConfigurator.configure();
		key = CertificateReader.readPrivateKey(new File("test/testData/openssl-interop/key.der"));
		cert = CertificateReader.readX509(new File("test/testData/openssl-interop/cert.der"));
		certs = new X509Certificate[] {cert}; 
		mtu = new MailTestUtils(); 
	}
	
	@Test
	public void testSign_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		byte[] message = mtu.readFile("test/testData/openssl-interop/Ciao.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		// The arguments are the message, log, signer chain, signer key, recipient certificate, and
		// null for the last parameter.
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		// A multipart/signed message has the original content as one part and the detached
		// signature as the other, so the count must be exactly 2.
		Assert.assertEquals(2,mtu.getNumberOfPart(signed_mail));
		// Now if we take the content type we should get that it is
		// multipart/signed.
		String ctype = signed_mail.getContentType();
		Assert.assertNotNull(ctype);
		// ContentType splits the header into primary type, subtype and parameters, so the check
		// joins the first two and reads protocol and micalg as parameters.
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("multipart/signed", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("application/pkcs7-signature",
				ct.getParameter("protocol"));
		Assert.assertEquals("sha-1", ct.getParameter("micalg"));
		
	}

	@Test
	public void testSignWithString_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		// Same checks as the previous test, run on a different sample message.
		byte[] message = mtu.readFile("test/testData/openssl-interop/goodCType.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		Assert.assertEquals(2,mtu.getNumberOfPart(signed_mail));
		// Now if we take the content type we should get that it is
		// multipart/signed.
		String ctype = signed_mail.getContentType();
		Assert.assertNotNull(ctype);
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("multipart/signed", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("application/pkcs7-signature",
				ct.getParameter("protocol"));
		Assert.assertEquals("sha-1", ct.getParameter("micalg"));
	}

	@Test
	public void testSignWithHTMLMessage_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		// The HTML sample must also come out as a two-part multipart/signed message.
		byte[] message = mtu.readFile("test/testData/openssl-interop/melia.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		Assert.assertEquals(2,mtu.getNumberOfPart(signed_mail));
		// Now if we take the content type we should get that it is
		// multipart/signed.
		String ctype = signed_mail.getContentType();
		Assert.assertNotNull(ctype);
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("multipart/signed", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("application/pkcs7-signature",
				ct.getParameter("protocol"));
		Assert.assertEquals("sha-1", ct.getParameter("micalg"));
	}

	@Test
	public void testSignWithMultipartMessage_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		// A multipart input must still give exactly two parts, so the whole multipart goes into
		// the first part and is not merged with the signature.
		byte[] message = mtu.readFile("test/testData/openssl-interop/nancy.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		MimeMessage signed_mail = mail.sign();
		Assert.assertNotNull(signed_mail);
		Assert.assertEquals(2,mtu.getNumberOfPart(signed_mail));
		// Now if we take the content type we should get that it is
		// multipart/signed.
		String ctype = signed_mail.getContentType();
		Assert.assertNotNull(ctype);
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("multipart/signed", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("application/pkcs7-signature",
				ct.getParameter("protocol"));
		Assert.assertEquals("sha-1", ct.getParameter("micalg"));
	}

	@Test
	public void testEncrypt_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		byte[] message = mtu.readFile("test/testData/openssl-interop/goodCType.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		// The result of encrypt is a single pkcs7-mime body, so there is no part count to check
		// here.
		MimeMessage encrypted_mail = mail.encrypt();
		Assert.assertNotNull(encrypted_mail);
		// Now we take the Content Type to see if it is correct.
		String ctype = encrypted_mail.getContentType();
		Assert.assertNotNull(ctype);
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("application/pkcs7-mime", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("enveloped-data", ct.getParameter("smime-type"));

	}

	@Test
	public void testEncryptSignWithString_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		byte[] message = mtu.readFile("test/testData/openssl-interop/goodCType.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		// The signature is inside the encryption, so the outer type is application/pkcs7-mime with
		// enveloped-data, not multipart/signed.
		MimeMessage signed_mail = mail.signEncrypt();
		Assert.assertNotNull(signed_mail);
		// Now if we take the content type we should get that it is
		// application/pkcs7-mime.
		String ctype = signed_mail.getContentType();
		Assert.assertNotNull(ctype);
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("application/pkcs7-mime", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("enveloped-data", ct.getParameter("smime-type"));
	}

	@Test
	public void testTripleWrappingWithMultipartMessage_OnlyContentType() throws IOException, MessagingException, DirectMailException {
		byte[] message = mtu.readFile("test/testData/openssl-interop/nancy.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Rfc5751Email mail = new Rfc5751Email(mm, log, certs, key, cert, null);
		// The certs and key are passed again for the extra signing step, and the outermost layer
		// is a signature, so the checks match those of the sign tests.
		MimeMessage three_wrapped = mail.triple_wrapping(certs,key);
		Assert.assertNotNull(three_wrapped);
		Assert.assertEquals(2,mtu.getNumberOfPart(three_wrapped));
		String ctype = three_wrapped.getContentType();
		Assert.assertNotNull(ctype);
		ContentType ct = new ContentType(ctype);
		Assert.assertNotNull(ct);
		Assert.assertEquals("multipart/signed", ct.getPrimaryType() + "/"
				+ ct.getSubType());
		Assert.assertEquals("application/pkcs7-signature",
				ct.getParameter("protocol"));
		Assert.assertEquals("sha-1", ct.getParameter("micalg"));		
	}

}
