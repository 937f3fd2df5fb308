/*
 * setUp builds the certificates, writes the two JKS files into a temporary folder and starts
 * jnamed to serve dns.test. It then points prop at the stores with DNS lookup on and builds
 * LocalTrustContainer from that prop. Before each test the mailbox and the audit buffer are
 * emptied, so each test sees only its own mails and records. mail builds Alice's message. decipher
 * opens an envelope with one private key. dispositions reads the disposition word from each MDN
 * sent to Alice. find searches a part tree by file name. The tests drive SMIMEClientMessageHandler
 * and SMIMEServerMessageHandler through hand-off, receipt, property switches and refusals.
 */
package com.lanbelor.direct.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanbelor.direct.LocalTrustContainer;
import com.lanbelor.direct.SMIMEServerMessageHandler;
import com.lanbelor.direct.TestJnamed;
import com.lanbelor.direct.TestPki;
import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.TestSmtp;
import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.client.rfc5751.Rfc5751Verifier;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.direct.exceptions.TrustAnchorException;
import com.lanbelor.direct.utils.AttachmentContainer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Alice of our HISP (direct.example.org) hands off a mail for Bob of hisp.test and Dave of
 * dns.test: the client handler answers with MDNs and prepares one signed and encrypted copy each;
 * the server handler receives both. The key store holds our domain key and the recipients' keys
 * (address with '.' for '@'); the trust store the CA, our and Bob's certificates. Dave's
 * certificate is only in DNS (jnamed).
 */
public class SMIMEMessageHandlerTest {

	/**
	 * Creates the folder before the class's tests and deletes it afterwards.
	 */
	@ClassRule
	public static final TemporaryFolder tmp = new TemporaryFolder();
	@ClassRule
	public static final TestSmtp smtp = new TestSmtp();
	private static final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "SMIMEMessageHandlerTest");
	/**
	 * Filled by the "HISP" logger through the appender added in setUp; empty() clears it before
	 * each test.
	 */
	private static final StringWriter audit = new StringWriter();
	/**
	 * Captures the word after the semicolon; "MDN-sent-automatically;processed" gives "processed".
	 */
	private static final Pattern DISPOSITION = Pattern.compile("MDN-sent-automatically;(\\w+)");
	private static Identity ours, bob, dave;
	private static Properties prop;
	/**
	 * Started in setUp and stopped in stopJnamed after all tests.
	 */
	private static Process jnamed;

	@BeforeClass
	public static void setUp() throws Exception {
		final Identity ca = TestPki.ca("Test CA");
		ours = TestPki.issue(ca, "direct.example.org", "postmaster@direct.example.org");
		bob = TestPki.issue(ca, "Bob", "bob@hisp.test");
		dave = TestPki.issue(ca, "Dave", "dave@dns.test");
		final File jks = new File(tmp.getRoot(), "hisp.jks");
		final File trust = new File(tmp.getRoot(), "trust.jks");
		// Aliases are addresses with '.' for '@'. The key store also holds Bob's and Dave's keys,
		// which the tests' decipher calls use.
		TestPki.keyStore(jks, Map.of("direct.example.org", ours, "bob.hisp.test", bob, "dave.dns.test", dave));
		// Dave is left out here, so his certificate has to be found through DNS.
		TestPki.keyStore(trust, Map.of("direct.example.org", ours, "bob.hisp.test", bob, "anchor", ca));
		jnamed = TestJnamed.start(tmp, "dns.test", TestJnamed.cert("dave", dave.cert));
		prop = smtp.properties;
		prop.setProperty("direct.client.keystore", jks.getPath());
		prop.setProperty("direct.client.truststore", trust.getPath());
		prop.setProperty("direct.cert.lookup.dns", "true");
		// Runs only after the store paths and DNS switch are set on prop.
		LocalTrustContainer.getInstance(prop);
		Logger.getLogger("HISP").addAppender(new WriterAppender(new SimpleLayout(), audit));
	}

	@AfterClass
	public static void stopJnamed() throws Exception {
		TestJnamed.stop(jnamed);
	}

	@Before
	public void empty() throws Exception {
		// Discards mails left over from earlier tests; setLength(0) clears the audit text in
		// place, since the appender keeps the same writer.
		smtp.take();
		audit.getBuffer().setLength(0);
	}

	/** Alice's mail: a line of text and a PDF. */
	private static MimeMessage mail(final String to) throws Exception {
		final DirectEmail de = new DirectEmail(log, prop);
		// With the last argument true, this asks for a notification, as in DirectEmailTest; the
		// message gets a text and a PDF part.
		final MimeMessage m = de.createMimeMessage("alice@direct.example.org", to, "Referral", null, true);
		final AttachmentContainer ac = new AttachmentContainer();
		ac.addAttachment("Please see the patient.".getBytes(), "text/plain", "note.txt");
		ac.addAttachment(new byte[] {1, 2, 3}, "application/pdf", "report.pdf");
		m.setContent(de.prepareMultipartMixed(ac));
		// saveChanges assigns the Message-ID, which some tests then remove on purpose.
		m.saveChanges();
		return m;
	}

	/**
	 * Returns the first deciphered part. The tests expect DirectMailException when the key does
	 * not belong to any recipient of the envelope.
	 */
	private static MimeBodyPart decipher(final MimeMessage m, final PrivateKey key) throws Exception {
		final Rfc5751Verifier v = new Rfc5751Verifier(m, log);
		v.setMyCredentials(key);
		return v.decipher().get(0);
	}

	/** The dispositions of the MDNs Alice got, in order; they are encrypted for our domain. */
	private static List<String> dispositions(final MimeMessage[] got) throws Exception {
		// Skips mails not addressed to Alice, such as the plain copies delivered to Bob or Dave.
		// Each MDN is deciphered with our domain key, and null is added when no disposition is
		// found, so positions still match the order of arrival.
		final List<String> back = new ArrayList<>();
		for (final MimeMessage m : got) {
			if (!m.getAllRecipients()[0].toString().equals("alice@direct.example.org"))
				continue;
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			decipher(m, ours.key).writeTo(out);
			final Matcher d = DISPOSITION.matcher(out.toString());
			back.add(d.find() ? d.group(1) : null);
		}
		return back;
	}

	/**
	 * Depth-first and in part order; returns the first part with that file name, or null when
	 * neither this part nor any nested multipart has it.
	 */
	private static Part find(final Part p, final String fileName) throws Exception {
		if (fileName.equals(p.getFileName()))
			return p;
		if (p.isMimeType("multipart/*")) {
			final Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				final Part found = find(mp.getBodyPart(i), fileName);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void handOffToTwoRecipientsThenReceiptOfEachCopy() throws Exception {
		// One prepared copy for each recipient, in address order: index 0 is Bob's and index 1 is
		// Dave's.
		final MimeMessage[] prepared = new SMIMEClientMessageHandler(log, mail("bob@hisp.test, dave@dns.test"), prop, "127.0.0.1").prepare();
		assertEquals(2, prepared.length);
		decipher(prepared[0], bob.key);
		decipher(prepared[1], dave.key);
		// Each copy must be readable only with its own recipient's key.
		assertThrows(DirectMailException.class, () -> decipher(prepared[0], dave.key));
		assertThrows(DirectMailException.class, () -> decipher(prepared[1], bob.key));
		// Expected from the client handler: one "received" MDN for the hand-off, then one
		// "processed" for each of the two recipients.
		assertEquals(List.of("received", "processed", "processed"), dispositions(smtp.take()));

		// Bob's copy as an MTA hands it over, Dave's as a MimeMessage
		final ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// Bob's copy is serialized so the server handler is driven from raw bytes, as an MTA hands
		// them over.
		prepared[0].writeTo(wire);
		new SMIMEServerMessageHandler(new ByteArrayInputStream(wire.toByteArray()), log, prop, "127.0.0.1").process();
		new SMIMEServerMessageHandler(prepared[1], log, prop, "127.0.0.1").process();
		final MimeMessage[] got = smtp.take();
		// Each received copy is expected to produce a "processed" and a "displayed" MDN, four in
		// all.
		assertEquals(List.of("processed", "displayed", "processed", "displayed"), dispositions(got));
		// each copy delivered in plain, once, to its own recipient
		final List<String> delivered = new ArrayList<>();
		// The MDNs to Alice arrive encrypted, so only the plain delivered copies show report.pdf.
		for (final MimeMessage m : got)
			if (find(m, "report.pdf") != null) {
				delivered.add(Arrays.toString(m.getAllRecipients()));
				assertArrayEquals(new byte[] {1, 2, 3}, find(m, "report.pdf").getInputStream().readAllBytes());
			}
		assertEquals(List.of("[bob@hisp.test]", "[dave@dns.test]"), delivered);

		// Four audit records, two for each copy, all with outcome 0 and Alice as sender.
		final String[] records = audit.toString().split("\\R");
		assertEquals(4, records.length);
		for (final String r : records)
			assertTrue(r, r.startsWith("INFO - outcome=0 from=[alice@direct.example.org]"));
	}

	@Test
	public void withDecryptionOffTheMailIsDeliveredAsReceived() throws Exception {
		// A copy of prop, so turning decryption off does not affect the other tests.
		final Properties plain = new Properties();
		plain.putAll(prop);
		plain.setProperty("direct.server.needDecrypt", "false");
		// Alice's plain mail goes straight to the server handler without being encrypted first.
		new SMIMEServerMessageHandler(mail("bob@hisp.test"), log, plain, "127.0.0.1").process();
		final MimeMessage[] got = smtp.take();
		assertEquals(List.of("processed", "displayed"), dispositions(got));
		Part pdf = null;
		// Keeps the first report.pdf found across all received mails.
		for (final MimeMessage m : got)
			if (pdf == null)
				pdf = find(m, "report.pdf");
		assertArrayEquals(new byte[] {1, 2, 3}, pdf.getInputStream().readAllBytes());
	}

	@Test
	public void handOffMdnsPutTheSignEncryptFlagBackAsItWas() throws Exception {
		// absent: the "received" MDN goes out plain, alone, and the flag stays absent
		final Properties absent = new Properties();
		// A copy, so removing the flag does not affect the shared prop.
		absent.putAll(prop);
		absent.remove("direct.sign.encrypt.mdn");
		// The constructor alone already sends the hand-off MDN; prepare is never called.
		new SMIMEClientMessageHandler(log, mail("bob@hisp.test"), absent, "127.0.0.1");
		assertEquals(1, smtp.take().length);
		assertNull(absent.getProperty("direct.sign.encrypt.mdn"));

		// switched off for unsigned hand-off MDNs, and on again after a failed one
		final Properties unsigned = new Properties();
		unsigned.putAll(prop);
		unsigned.setProperty("direct.sign.encrypt.handoff", "false");
		// A mail without Message-ID takes the failure path, as mailWithoutMessageIdGetsAFailureMdn
		// shows.
		final MimeMessage noId = mail("bob@hisp.test");
		noId.removeHeader("Message-ID");
		new SMIMEClientMessageHandler(log, noId, unsigned, "127.0.0.1");
		assertEquals("true", unsigned.getProperty("direct.sign.encrypt.mdn"));
	}

	@Test
	public void recipientWithoutCertificateAnywhereStopsPrepare() throws Exception {
		final HispDirectAddressing[] to = {new HispDirectAddressing("nobody@nowhere.test", "alice@direct.example.org")};
		final SMIMEClientMessageHandler client = new SMIMEClientMessageHandler(log, mail("bob@hisp.test"), prop, to, "127.0.0.1");
		assertThrows(DirectCommunicationException.class, client::prepare);
	}

	@Test
	public void signerFromAnotherCaIsRefusedAndAudited() throws Exception {
		// A certificate with Alice's address, issued by a CA that is not in our trust store.
		final Identity mallory = TestPki.issue(TestPki.ca("Other CA"), "Mallory", "alice@direct.example.org");
		final MimeMessage signed = new Rfc5751Email(mail("bob@hisp.test"), log, mallory.chain, mallory.key, bob.cert, null).signEncrypt();
		final SMIMEServerMessageHandler server = new SMIMEServerMessageHandler(signed, log, prop, "127.0.0.1");
		final DirectCommunicationException e = assertThrows(DirectCommunicationException.class, server::process);
		// The trust failure is expected two causes deep under the handler's exception.
		assertTrue(e.toString(), e.getCause().getCause() instanceof TrustAnchorException);
		// Nothing may be delivered or answered for a refused signer, and the audit must show
		// outcome 12.
		assertEquals(0, smtp.take().length);
		assertTrue(audit.toString(), audit.toString().startsWith("INFO - outcome=12 from=[alice@direct.example.org]"));
	}

	@Test
	public void mailWithoutMessageIdGetsAFailureMdn() throws Exception {
		final MimeMessage mail = mail("bob@hisp.test");
		// Without Message-ID the hand-off is expected to answer with a single "failed" MDN and
		// audit outcome 8.
		mail.removeHeader("Message-ID");
		new SMIMEClientMessageHandler(log, mail, prop, "127.0.0.1");
		assertEquals(List.of("failed"), dispositions(smtp.take()));
		assertTrue(audit.toString(), audit.toString().startsWith("INFO - outcome=8 from=[alice@direct.example.org]"));

		// from a sender without a certificate the failure MDN fails too: only the audit record is left
		audit.getBuffer().setLength(0);
		mail.setFrom("eve@nowhere.test");
		mail.removeHeader("Disposition-Notification-To");
		// This constructor takes no properties. With an unknown sender and no
		// Disposition-Notification-To, the failure MDN cannot be sent either, so the constructor
		// throws.
		assertThrows(DirectCommunicationException.class, () -> new SMIMEClientMessageHandler(log, mail, "127.0.0.1"));
		// Exactly one line: outcome 8, the new sender and a non-empty error.
		assertTrue(audit.toString(), audit.toString().matches("INFO - outcome=8 from=\\[eve@nowhere.test\\] .* error=.+\\R"));
	}
}
