/*
 * Sends Direct mail through the GreenMail server that the TestSmtp class rule starts, and reads it
 * back with smtp.take, which also empties the mailboxes. All tests build DirectEmail from prop,
 * which is the rule's own Properties object and carries extra headers added once before the tests.
 * The tests check headers, multipart parts and file names, a closed connection seen in a log4j
 * trace, SMTP login with the direct.email.user and direct.email.password properties, and the audit
 * records that HISPAuditHandler writes to the "HISP" logger.
 */
package com.lanbelor.direct.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.direct.TestSmtp;
import com.lanbelor.direct.utils.AttachmentContainer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.StringWriter;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Direct mail composed from the shipped remotehisp.properties and sent through GreenMail; the
 * audit records of a hand-off.
 */
public class DirectEmailTest {

	/**
	 * Passed to every DirectEmail and audit call so their messages go through one
	 * ArchiveLogMessage.
	 */
	private static final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "DirectEmailTest");
	@ClassRule
	public static final TestSmtp smtp = new TestSmtp();
	private static Properties prop;

	@BeforeClass
	public static void headers() {
		// A reference, not a copy: the header setting below, and anything else set on prop, also
		// changes smtp.properties.
		prop = smtp.properties;
		// The second pair has a space after its colon; the assertions below expect both values
		// without it, 1.0 and 42.
		prop.setProperty("direct.additionalHeaders", "X-Direct-Version:1.0, X-Case: 42");
	}

	@Test
	public void mailWithAttachmentsArrivesWithItsHeadersPartsAndNames() throws Exception {
		final DirectEmail de = new DirectEmail(log, prop);
		final AttachmentContainer ac = new AttachmentContainer();
		// The carriage returns stay inside the bytes, which are compared byte for byte after
		// transport.
		final byte[] hl7 = "MSH|^~\\&|CLINIC|||\rPID|1||42\r".getBytes();
		ac.addAttachment("<ClinicalDocument/>".getBytes(), "text/xml", "ccd.xml");
		ac.addAttachment(new byte[] {1, 2, 3}, "application/pdf", "lab results.pdf");
		ac.addAttachment(hl7, "application/hl7-v2", "adt.hl7");
		// Two To addresses and one Reply-To. With the last argument true, the assertions below
		// expect Disposition-Notification-To to equal the From address and a Direct final-delivery
		// option.
		final MimeMessage m = de.createMimeMessage("Alice <alice@sender.test>", "bob@hisp.test, carol@hisp.test",
				"Referral", new String[] {"desk@sender.test"}, true);
		m.setContent(de.prepareMultipartMixed(ac));
		// saveChanges updates the message headers, such as Content-Type for the multipart, before
		// the message is sent.
		m.saveChanges();
		de.send(m);

		final MimeMessage[] received = smtp.take();
		// GreenMail keeps one copy for each recipient, so two To addresses give two messages;
		// checking the first copy is enough.
		assertEquals(2, received.length);
		final MimeMessage got = received[0];
		assertEquals(2, got.getRecipients(Message.RecipientType.TO).length);
		assertEquals("desk@sender.test", got.getReplyTo()[0].toString());
		assertEquals("Alice <alice@sender.test>", got.getHeader("Disposition-Notification-To", null));
		assertEquals("X-DIRECT-FINAL-DESTINATION-DELIVERY=optional,true", got.getHeader("Disposition-Notification-Options", null));
		assertEquals("Direct HISP", got.getHeader("X-Mailer", null));
		assertEquals("Normal", got.getHeader("Importance", null));
		assertEquals("1.0", got.getHeader("X-Direct-Version", null));
		assertEquals("42", got.getHeader("X-Case", null));
		final MimeMultipart mp = (MimeMultipart) got.getContent();
		assertEquals(3, mp.getCount());
		assertEquals("ccd.xml", mp.getBodyPart(0).getFileName());
		assertEquals("lab results.pdf", mp.getBodyPart(1).getFileName());
		assertTrue(mp.getBodyPart(1).isMimeType("application/pdf"));
		// The PDF part must give back exactly the three bytes that were attached.
		assertArrayEquals(new byte[] {1, 2, 3}, mp.getBodyPart(1).getInputStream().readAllBytes());
		assertEquals("adt.hl7", mp.getBodyPart(2).getFileName());
		assertArrayEquals(hl7, mp.getBodyPart(2).getInputStream().readAllBytes());
	}

	@Test
	public void sendClosesItsConnection() throws Exception {
		final StringWriter trace = new StringWriter();
		final WriterAppender appender = new WriterAppender(new SimpleLayout(), trace);
		final Logger logger = Logger.getLogger(ArchiveLogMessage.class);
		logger.addAppender(appender);
		// TRACE is needed for the connection events to be written into trace.
		logger.setLevel(Level.TRACE);
		final DirectEmail de = new DirectEmail(log, prop);
		final MimeMessage m = de.createMimeMessage("alice@sender.test", "bob@hisp.test", "Referral", null, false);
		m.setText("Please see the patient.");
		de.send(m);
		// the connection events reach the listeners from JavaMail's event thread
		for (int i = 0; i < 50 && !trace.toString().contains("Connection event CLOSED"); i++)
			Thread.sleep(100);
		// The loop above waits at most 50 × 100 ms, 5 s. Resetting the level to null makes the
		// logger inherit again, and removing the appender stops later tests from writing into
		// trace.
		logger.setLevel(null);
		logger.removeAppender(appender);
		assertEquals(1, smtp.take().length);
		assertTrue(trace.toString().contains("Connection event CLOSED"));
	}

	@Test
	public void sendAuthenticatesAsDirectEmailUser() throws Exception {
		smtp.server.setUser("hisp@hisp.test", "hisp", "secret");
		final Properties auth = new Properties();
		// A copy, so that auth and user settings do not reach the shared prop or the other tests.
		auth.putAll(prop);
		auth.setProperty("mail.smtp.auth", "true");
		auth.setProperty("direct.email.user", "hisp");
		auth.setProperty("direct.email.password", "wrong");
		// The message is built on one DirectEmail's session and sent through another; the first
		// send uses the wrong password and must throw AuthenticationFailedException.
		final MimeMessage m = new MimeMessage(new DirectEmail(log, auth).session);
		m.setFrom("bob@hisp.test");
		m.setRecipients(Message.RecipientType.TO, "alice@sender.test");
		m.setText("Results attached");
		try {
			new DirectEmail(log, auth).send(m);
			fail("a wrong password must be refused");
		} catch (final AuthenticationFailedException e) {
			// expected
		}
		// The same message m is sent again, now with the right password, after the refused
		// attempt.
		auth.setProperty("direct.email.password", "secret");
		final DirectEmail de = new DirectEmail(log, auth);
		// addDirectHeader returns the message it changed; the test expects it to add
		// Disposition-Notification-To from the From address.
		de.send(de.addDirectHeader(m));

		final MimeMessage got = smtp.take()[0];
		assertEquals("bob@hisp.test", got.getHeader("Disposition-Notification-To", null));
		assertEquals("Results attached", got.getContent());
	}

	@Test
	public void auditRecordsOfAGoodAndABadHandOff() throws Exception {
		final StringWriter out = new StringWriter();
		// SimpleLayout writes each audit record as one "LEVEL - message" line into out.
		Logger.getLogger("HISP").addAppender(new WriterAppender(new SimpleLayout(), out));
		final MimeMessage m = new DirectEmail(log, prop).createMimeMessage("alice@sender.test", "bob@hisp.test", "Referral", null, false);
		final HISPAuditHandler audit = new HISPAuditHandler();
		audit.sendGoodAudit(m, prop, log);
		audit.logBadHandoffMDN(m, "No certificate for bob@hisp.test", prop, log);
		audit.logNoMDNError(m, new MessagingException("SMTP refused"), prop, log);

		// \R splits on any line break, so the record count does not depend on the platform's line
		// separator.
		final String[] records = out.toString().split("\\R");
		assertEquals(3, records.length);
		// The good hand-off is expected to log outcome 0 and a null error, and both failures
		// outcome 8 with their own message.
		final String[][] expected = {{"outcome=0", "error=null"}, {"outcome=8", "error=No certificate for bob@hisp.test"},
				{"outcome=8", "error=SMTP refused"}};
		// Each record must hold its outcome and error, the bracketed sender and recipient lists,
		// and the message's Message-ID.
		for (int i = 0; i < records.length; i++)
			for (final String value : new String[] {expected[i][0], expected[i][1], "[alice@sender.test]", "[bob@hisp.test]", m.getMessageID()})
				assertTrue(records[i], records[i].contains(value));
	}
}
