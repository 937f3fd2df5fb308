/*
 * setUp issues Bob's and Alice's certificates from one test CA and writes one key store with both
 * keys. It writes a trust store by hand with the CA and Alice's certificate, points prop at both
 * with Bob's alias, and sends Alice's mail through GreenMail, keeping the copy that arrives as
 * received. Each test then answers received and reads the answer back from the wire. The success
 * MDN is sent signed and encrypted and parsed with ProcessMDN. The failure MDN and delivery status
 * are sent plain and checked by assertReport.
 */
package com.lanbelor.direct.client.mdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.direct.TestPki;
import com.lanbelor.direct.TestSmtp;
import com.lanbelor.direct.client.DirectEmail;
import com.lanbelor.direct.server.mdn.MDNMessage;
import com.lanbelor.direct.server.mdn.ProcessMDN;
import com.lanbelor.direct.server.mdn.SuccessMDN;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Alice (sender.test) mails Bob at our HISP (hisp.test) through GreenMail; the HISP answers with
 * MDNs, and the signed and encrypted one is parsed back as Alice's side gets it. One keystore
 * holds both keys, under the aliases the code looks up (address with '.' for '@').
 */
public class MdnTest {

	@ClassRule
	public static final TemporaryFolder tmp = new TemporaryFolder();
	private static final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "MdnTest");
	@ClassRule
	public static final TestSmtp smtp = new TestSmtp();
	private static Properties prop;
	/** Alice's mail as it reached Bob. */
	private static MimeMessage received;

	@BeforeClass
	public static void setUp() throws Exception {
		final TestPki.Identity ca = TestPki.ca("Test CA");
		final TestPki.Identity bob = TestPki.issue(ca, "Bob", "bob@hisp.test");
		final TestPki.Identity alice = TestPki.issue(ca, "Alice", "alice@sender.test");
		// LinkedHashMap keeps insertion order, so the entries are written Bob first, then Alice.
		final Map<String, TestPki.Identity> keys = new LinkedHashMap<>();
		keys.put("bob.hisp.test", bob);
		keys.put("alice.sender.test", alice);
		final File keyStore = new File(tmp.getRoot(), "keys.jks");
		TestPki.keyStore(keyStore, keys);
		// Built by hand rather than with TestPki.keyStore so that the CA and Alice's certificate
		// are stored as trusted-certificate entries without keys.
		final KeyStore ts = KeyStore.getInstance("JKS");
		// An empty store must be initialised this way before entries can be set.
		ts.load(null, null);
		ts.setCertificateEntry("ca", ca.cert);
		ts.setCertificateEntry("alice.sender.test", alice.cert);
		final File trustStore = new File(tmp.getRoot(), "trust.jks");
		try (OutputStream out = new FileOutputStream(trustStore)) {
			ts.store(out, TestPki.PASS.toCharArray());
		}

		prop = smtp.properties;
		prop.setProperty("direct.client.keystore", keyStore.getPath());
		prop.setProperty("direct.client.truststore", trustStore.getPath());
		// Picks Bob's key from keys.jks for signing the MDNs.
		prop.setProperty("direct.client.keystore.alias", "bob.hisp.test");
		// MDNs come from Bob, signed with his own key
		prop.setProperty("direct.mdn.use.mailer.daemon", "false");

		final DirectEmail de = new DirectEmail(log, prop);
		final MimeMessage m = de.createMimeMessage("alice@sender.test", "bob@hisp.test", "Referral", null, true);
		m.setText("Please see the patient.");
		m.saveChanges();
		de.send(m);
		// The only mail sent, so index 0 is Alice's message to Bob.
		received = smtp.take()[0];
	}

	@Test
	public void signedAndEncryptedSuccessMdnIsParsedBackFromTheWire() throws Exception {
		final MDNSuccessResponse mdn = new MDNSuccessResponse(log, prop);
		// prepare is given the received mail, the remote address and the disposition word; send
		// delivers the MDN to Alice.
		mdn.send(mdn.prepare(received, "127.0.0.1", "processed"));
		final MimeMessage wire = smtp.take()[0];
		// A signed and encrypted MDN arrives as application/pkcs7-mime.
		assertTrue(wire.isMimeType("application/pkcs7-mime"));

		final ProcessMDN processor = new ProcessMDN(log, prop);
		final MDNMessage parsed = processor.parse(wire);
		assertTrue(parsed instanceof SuccessMDN);
		assertEquals("processed", parsed.getDispositionAction());
		assertEquals(received.getMessageID(), parsed.getOriginal_message_id());
		// The remote address given to prepare comes back as the Received-From value, prefixed
		// "DNS; ".
		assertEquals("DNS; 127.0.0.1", parsed.getReceived_from());
		// without the pre-2012 fallback an MDN with no Action line is still an MDN
		final Properties noFallback = new Properties();
		noFallback.putAll(prop);
		noFallback.remove("direct.support.pre2012.specification.noaction");
		// The same wire MDN must parse with or without the pre-2012 property.
		assertEquals("processed", new ProcessMDN(log, noFallback).parse(wire).getDispositionAction());
		// Alice's ordinary mail is not an MDN, and parse returns null for it.
		assertNull(processor.parse(received));
	}

	@Test
	public void failureMdnAndDeliveryStatusCarryTheErrorAndTheirReportType() throws Exception {
		final Properties plain = new Properties();
		plain.putAll(prop);
		// A copy with signing and encryption off, so both reports arrive readable and the shared
		// prop stays unchanged.
		plain.setProperty("direct.sign.encrypt.mdn", "false");
		final MDNFailureResponse failure = new MDNFailureResponse(log, plain);
		failure.send(failure.prepare(received, "No certificate for bob@hisp.test", "127.0.0.1", "failed"));
		final DispositionNotificationStatus dsn = new DispositionNotificationStatus(log, plain);
		dsn.send(dsn.prepare(received, "Mailbox unavailable", "127.0.0.1", "failed"));

		// Both reports, in the order they were sent.
		final MimeMessage[] wire = smtp.take();
		assertEquals(2, wire.length);
		assertReport(wire[0], "No certificate for bob@hisp.test");
		assertReport(wire[1], "Mailbox unavailable");
	}

	/**
	 * Each report must go to Alice, be a multipart/report of report-type delivery-status, and
	 * carry the error in its human-readable first part. It must also carry the error as an SMTP
	 * Diagnostic-Code line, ended by CRLF, in its second part.
	 */
	private static void assertReport(final MimeMessage m, final String error) throws Exception {
		assertEquals("alice@sender.test", m.getAllRecipients()[0].toString());
		assertEquals("delivery-status", new ContentType(m.getContentType()).getParameter("report-type"));
		final MimeMultipart mp = (MimeMultipart) m.getContent();
		assertTrue(((String) mp.getBodyPart(0).getContent()).contains(error));
		// The test expects the status part's content as a raw InputStream, decoded here with the
		// default charset.
		final String report = new String(((InputStream) mp.getBodyPart(1).getContent()).readAllBytes());
		assertTrue(report, report.contains("Diagnostic-Code: SMTP; " + error + "\r\n"));
	}
}
