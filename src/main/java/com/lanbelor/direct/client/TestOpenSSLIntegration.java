/*
 * Checks that S/MIME messages pass both ways between the Rfc5751 classes and an openssl binary
 * kept in the test-data folder. before() runs ahead of each test and loads the shared fields: a
 * DER private key and certificate, a MailTestUtils helper, and the encryption algorithm name from
 * remotehisp.properties. In the inbound tests, files made by openssl are parsed into MimeMessages
 * and handed to Rfc5751Verifier. In the outbound tests, Rfc5751Email encrypts or signs, the result
 * is written to a file, and openssl is run on that file. All paths are relative, so the tests only
 * work when started from the project root.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.operator.OperatorCreationException;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestOpenSSLIntegration {

	/**
	 * Logging context handed to every Rfc5751Verifier and Rfc5751Email built here.
	 */
	private ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"),"Subject");
	
	private PrivateKey key;
	private X509Certificate cert;
	private MailTestUtils mtu;
	/**
	 * Passed as the last Rfc5751Email constructor argument in both outbound tests; it is null if
	 * the property is absent.
	 */
	private String enc_alg;

	@Before
	public void before() throws IOException, GeneralSecurityException {
		// Sets up log4j console output so the library's log lines show during the run.
		BasicConfigurator.configure();
		key = CertificateReader.readPrivateKey(new File(
				"test/testData/openssl-interop/key.der"));
		cert = CertificateReader.readX509(new File(
				"test/testData/openssl-interop/cert.der"));
		mtu = new MailTestUtils();
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(new File("remotehisp.properties"))) {
			prop.load(in);
		}
		enc_alg = prop.getProperty("direct.encryption.algorithm");  // AES256
	}

	@Test
	public void testEncryptedWithOpenSSL() throws IOException,
			DirectCommunicationException, MessagingException, DirectMailException {

		byte[] file = mtu
				.readFile("test/testData/openssl-interop/message.txt.encrypted");
		// Checks the fixture's digest against a fixed string before decrypting, so a changed input
		// file fails here rather than as a confusing decrypt error.
		String digest = mtu.doDigest(file);
		Assert.assertArrayEquals(
				"09b4fe507786cbfa87313b6430c60044".getBytes(),
				digest.getBytes());

		Rfc5751Verifier verifier = new Rfc5751Verifier(mtu.getMimeMessage(file),log);
		// Only the private key is set, which is all decipher needs to open the envelope.
		verifier.setMyCredentials(key);

		LinkedList<MimeBodyPart> back = verifier.decipher();
		// The openssl-encrypted fixture holds a single part, so exactly one decrypted body part is
		// expected.
		Assert.assertEquals(1, back.size());

		MimeBodyPart mbp = back.get(0);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// writeTo writes the part's headers as well as its body, so message.txt must hold the same
		// headers for the comparison below to match.
		mbp.writeTo(baos);

		digest = mtu.doDigest(baos.toByteArray());
		// trim drops leading and trailing whitespace, such as a final line break, that can differ
		// between the two serialisations; bytes are decoded with the platform charset.
		String s = new String(baos.toByteArray()).trim();
		String i_expect_this = new String(mtu
				.readFile("test/testData/openssl-interop/message.txt")).trim();
		Assert.assertEquals(s, i_expect_this);
	}

	@Test
	public void testSignedWithOpenssl() throws IOException,
			OperatorCreationException, CertificateException,
			MessagingException, CMSException, SMIMEException, DirectCommunicationException, DirectMailException {
		Assert.fail("This is not working because of a bug of openssl");
		byte[] file = mtu
				.readFile("test/testData/openssl-interop/message.txt.signed");
		String digest = mtu.doDigest(file);
		Assert.assertArrayEquals(
				"22c57c46eb7254ad13ee112f8e41a9a3".getBytes(),
				digest.getBytes());

		MimeBodyPart mbp = mtu.getMimeBodyPart(file);
		mbp.writeTo(System.out);

		Assert.assertTrue(mbp.getContent() instanceof MimeMultipart);

		Rfc5751Verifier verifier = new Rfc5751Verifier(mtu.getMimeMessage(file),log);
		verifier.verify();
	}

	@Test
	public void testEncryptedTOOpenSSL() throws FileNotFoundException,
			IOException, CertificateEncodingException, IllegalArgumentException,
			OperatorCreationException, SMIMEException, CMSException,
			MessagingException, InterruptedException, DirectMailException {
	
		byte[] file = mtu.readFile("test/testData/openssl-interop/message.txt");

		// The same certificate is the only recipient and also the signer, so openssl can decrypt
		// with the matching key.pem and cert.pem below.
		Rfc5751Email mail = new Rfc5751Email(mtu.getMimeMessage(file), log, new X509Certificate[] { cert },
				key, cert, enc_alg);

		MimeMessage back = mail.encrypt();
		// Overwrites any output from an earlier run; openssl reads this file next.
		FileOutputStream fos = new FileOutputStream(
				"test/testData/openssl-interop/TestEncryptedTOOpenssl");
		back.writeTo(fos);
		fos.close();

		// Runtime.exec(String) splits the command on whitespace, so none of these paths may
		// contain spaces.
		final String command = "test/testData/openssl-interop/openssl smime -decrypt -in test/testData/openssl-interop/TestEncryptedTOOpenssl -out test/testData/openssl-interop/TestEncryptedTOOpenssl.decrypted -recip test/testData/openssl-interop/cert.pem -inkey test/testData/openssl-interop/key.pem";
		System.out.println(command);
		Runtime rt = Runtime.getRuntime();
		Process pr = rt.exec(command);
		// Blocks until openssl exits; the only pass condition is exit status 0, and the decrypted
		// file's content is not compared.
		int retval = pr.waitFor();
		if (0 != retval) {
			throw new IllegalStateException("Wrong exit value (should be 0): "+retval);
		}
	}

	@Test
	public void testSignTOOpenSSL() throws FileNotFoundException, IOException,
			CertificateEncodingException, CertificateParsingException,
			OperatorCreationException, NoSuchAlgorithmException, SMIMEException,
			MessagingException, DirectMailException, InterruptedException {
		byte[] eml = mtu.readFile("test/testData/openssl-interop/Ciao.eml");

		Rfc5751Email signer = new Rfc5751Email(mtu.getMimeMessage(eml), log, new X509Certificate[] { cert },
				key, cert, enc_alg);

		// sign() returns a new MimeMessage; the parsed Ciao.eml is the content that gets signed.
		MimeMessage back = signer.sign();
		FileOutputStream fos = new FileOutputStream(
				"test/testData/openssl-interop/TestSignedTOOpenssl");
		back.writeTo(fos);
		fos.close();

		// -verify checks the signature chain against cacert.pem, and -text strips text headers
		// from the output; the test passes only on exit status 0.
		final String command = "test/testData/openssl-interop/openssl smime -verify -text -CAfile test/testData/openssl-interop/cacert.pem -in test/testData/openssl-interop/TestSignedTOOpenssl";
		System.out.println(command);
		Runtime rt = Runtime.getRuntime();
		Process pr = rt.exec(command);
		int retval = pr.waitFor();
		if (0 != retval) {
			throw new IllegalStateException("Wrong exit value (should be 0): "+retval);
		}
	}
	
	public void testWrongSignature() {
		Assert.fail("Not implemented. Implement whenever the signature works");
	}

}
