/*
 * Round-trips messages from the S/MIME client handler to the server handler entirely in memory,
 * using a keystore built from test-data certificates. setup() creates one shared log message per
 * class. Each test builds a plain message with createMime, points the properties at sunny.jks with
 * alias a3, and calls SMIMEClientMessageHandler.prepare, which returns one outgoing message per
 * listed recipient, duplicates included. The first message is serialised by mockChannel and fed to
 * SMIMEServerMessageHandler.process. The test passes when no exception is thrown.
 * setupCertificates has no @Test annotation; it writes the three JKS files that the tests read, so
 * sunny.jks must already exist when they run.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.SMIMEServerMessageHandler;
import com.lanbelor.direct.utils.AttachmentContainer;
import com.lanbelor.security.certificate.CertificateReader;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestTestingGuidesOfficial {

	private static ArchiveLogMessage l;

	@BeforeClass
	public static void setup() {
		BasicConfigurator.configure();
		l = new ArchiveLogMessage(new Action("TestingGuides"), "TestingGuides","TestingGuides");
	}

	@Test
	public void testSameAddressOrganizationalCertificate() throws Exception {
		// Message from user1 at sunny to itself.
		MimeMessage user1_at_sunny = createMime("user1@sunny.example","user1@sunny.example","Test Email","Sample content");
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		// These two overrides make the client sign with the a3 entry that setupCertificates stores
		// in sunny.jks.
		prop.setProperty("direct.client.keystore", "test/testData/TestingGuides/sunny.jks");
		prop.setProperty("direct.client.keystore.alias", "a3");
		SMIMEClientMessageHandler client_handler = new SMIMEClientMessageHandler(l, user1_at_sunny, prop, "127.0.0.1");
		// prepare returns the outgoing messages; one recipient gives one message.
		MimeMessage[] messages = client_handler.prepare();

		Assert.assertEquals(1, messages.length);
		InputStream bais = mockChannel(messages[0]);
		SMIMEServerMessageHandler server_handler = new SMIMEServerMessageHandler(bais, l, prop,"127.0.0.1");
		// No assertion follows, so the test fails only if process throws.
		server_handler.process();
	}

	@Test
	public void testSameAddressOrganizationalCertificateMultipleRecipients() throws Exception {
		// Message from user1 at sunny to itself, listed twice.
		MimeMessage user1_at_sunny = createMime("user1@sunny.example","<user1@sunny.example>,<user1@sunny.example>","Test Email","Sample content");
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		prop.setProperty("direct.client.keystore", "test/testData/TestingGuides/sunny.jks");
		prop.setProperty("direct.client.keystore.alias", "a3");
		SMIMEClientMessageHandler client_handler = new SMIMEClientMessageHandler(l, user1_at_sunny, prop, "127.0.0.1");
		MimeMessage[] messages = client_handler.prepare();

		// The same address listed twice still yields two messages, one per entry, but only the
		// first one is sent through the server.
		Assert.assertEquals(2, messages.length);
		InputStream bais = mockChannel(messages[0]);
		SMIMEServerMessageHandler server_handler = new SMIMEServerMessageHandler(bais, l, prop,"127.0.0.1");
		server_handler.process();
	}

	private MimeMessage createMime(String from, String to, String subject,
			String content) {
		try {
			DirectEmail de = new DirectEmail(l);
			AttachmentContainer ac = new AttachmentContainer();
			// The text becomes a single text/plain attachment in the multipart/mixed body built
			// next.
			ac.addAttachment(content.getBytes(), "text/plain", null);
			MimeMultipart mp = de.prepareMultipartMixed(ac);
			MimeMessage mm = de.createMimeMessage(from, to, subject, null, false);
			mm.setContent(mp);
			// saveChanges updates the derived headers, such as Content-Type, before the message is
			// serialised or handed to the client handler.
			mm.saveChanges();
			return mm;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Serialises the message to bytes and returns them as a stream, giving the server handler the
	 * same input it would read from a connection.
	 */
	private InputStream mockChannel(MimeMessage message) throws IOException,
			MessagingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		message.writeTo(baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public void setupCertificates() throws IOException, GeneralSecurityException {
		String dir = "test/testData/TestingGuides/";
		X509Certificate a0 = CertificateReader.readX509(new File(dir+"A0/demoCA/cacert.der"));
		X509Certificate a1 = CertificateReader.readX509(new File(dir+"A1/demoCA/cacert.der"));
		X509Certificate b0 = CertificateReader.readX509(new File(dir+"B0/demoCA/cacert.der"));
		KeyStore sunny = KeyStore.getInstance("JKS");
		// load(null, null) initialises an empty keystore, which setKeyEntry requires before use.
		sunny.load(null, null);
		PrivateKey a3key = CertificateReader.readPrivateKey(new File(dir+"A0/A3.key.der"));
		X509Certificate a3cert = CertificateReader.readX509(new File(dir+"A0/A3.cert.der"));
		// Each key entry stores its certificate chain leaf first: here A3 signed by A0; below, A2
		// through intermediate A1 to A0, and B1 under B0.
		sunny.setKeyEntry("a3", a3key, "spirit".toCharArray(),new X509Certificate[] { a3cert, a0 });
		// Overwrites any existing sunny.jks; each entry uses the same password as its store.
		try (FileOutputStream out = new FileOutputStream(dir+"sunny.jks")) {
			sunny.store(out, "spirit".toCharArray());
		}

		KeyStore happy = KeyStore.getInstance("JKS");
		happy.load(null, null);
		PrivateKey a2key = CertificateReader.readPrivateKey(new File(dir+"A1/A2.key.der"));
		X509Certificate a2cert = CertificateReader.readX509(new File(dir+"A1/A2.cert.der"));
		happy.setKeyEntry("a2", a2key, "spirit".toCharArray(),new X509Certificate[] { a2cert, a1, a0 });
		try (FileOutputStream out = new FileOutputStream(dir+"happy.jks")) {
			happy.store(out, "spirit".toCharArray());
		}

		KeyStore valley = KeyStore.getInstance("JKS");
		valley.load(null, null);
		PrivateKey b1key = CertificateReader.readPrivateKey(new File(dir+"B0/B1.key.der"));
		X509Certificate b1cert = CertificateReader.readX509(new File(dir+"B0/B1.cert.der"));
		valley.setKeyEntry("b1", b1key, "spirit".toCharArray(),new X509Certificate[] { b1cert, b0 });
		try (FileOutputStream out = new FileOutputStream(dir+"valley.jks")) {
			valley.store(out, "spirit".toCharArray());
		}
	}

}
