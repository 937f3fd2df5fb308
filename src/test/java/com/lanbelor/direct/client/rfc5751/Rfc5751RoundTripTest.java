/*
 * Runs S/MIME round trips through Rfc5751Email (sign, encrypt, signEncrypt and triple_wrapping)
 * and back through Rfc5751Verifier (decipher and verify), with keys that one TestPki CA issues.
 * reparse writes a part out and parses it again, so checks see the message as it would come off
 * the wire. decipher opens an envelope with the recipient's key and rebuilds the single deciphered
 * part as a message that can be verified. The tests cover tampering, mail that was never
 * encrypted, single-part text and binary bodies, an envelope with several recipients, and a fixed
 * remote key.
 */
package com.lanbelor.direct.client.rfc5751;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.direct.TestPki;
import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;

import javax.activation.DataHandler;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.util.io.Streams;
import org.junit.BeforeClass;
import org.junit.Test;

public class Rfc5751RoundTripTest {

	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "rfc5751");
	private static Identity sender;
	private static Identity recipient;
	/**
	 * Its emailAddress is a domain, not a mailbox; it signs the outer layer of the triple wrap.
	 */
	private static Identity hisp;

	@BeforeClass
	public static void certificates() throws Exception {
		final Identity ca = TestPki.ca("Test CA");
		sender = TestPki.issue(ca, "sender", "sender@a.example.org");
		recipient = TestPki.issue(ca, "recipient", "recipient@b.example.org");
		hisp = TestPki.issue(ca, "hisp", "a.example.org");
	}

	/**
	 * A multipart with a text part and an XML attachment named ccd.xml; saveChanges sets the
	 * headers before signing reads them.
	 */
	private static MimeMessage twoPartMail() throws Exception {
		final MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
		mail.setFrom(new InternetAddress("sender@a.example.org"));
		mail.setSubject("two parts");
		final MimeMultipart multi = new MimeMultipart();
		final MimeBodyPart text = new MimeBodyPart();
		text.setText("Hello Direct");
		multi.addBodyPart(text);
		final MimeBodyPart attachment = new MimeBodyPart();
		attachment.setContent("<ClinicalDocument/>", "text/xml");
		attachment.setFileName("ccd.xml");
		multi.addBodyPart(attachment);
		mail.setContent(multi);
		mail.saveChanges();
		return mail;
	}

	/** The part as sent and parsed again from its bytes. */
	private static MimeMessage reparse(final Part part) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		part.writeTo(out);
		// Parsed with a fresh empty session, so no test properties affect parsing.
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(out.toByteArray()));
	}

	/** Deciphers with the recipient's key and gives the signed mail back. */
	private static MimeMessage decipher(final MimeMessage encrypted) throws Exception {
		final Rfc5751Verifier decryptor = new Rfc5751Verifier(encrypted, LOG);
		decryptor.setMyCredentials(recipient.key);
		final LinkedList<MimeBodyPart> back = decryptor.decipher();
		// The recipient's key must yield exactly one part.
		assertEquals(1, back.size());
		final MimeMessage signed = new MimeMessage(Session.getInstance(new Properties()));
		// Content and type are copied into a new message so that a multipart/signed result can be
		// passed to Rfc5751Verifier, which takes a MimeMessage.
		signed.setContent(back.get(0).getContent(), back.get(0).getContentType());
		signed.saveChanges();
		return signed;
	}

	private static MimeMessage signEncrypt() throws Exception {
		// Signed with the sender's chain and key, encrypted for the recipient.
		return new Rfc5751Email(twoPartMail(), LOG, sender.chain, sender.key, recipient.cert, null).signEncrypt();
	}

	@Test
	public void signEncryptDecipherVerify() throws Exception {
		final MimeMessage encrypted = signEncrypt();
		// Only the media type is compared; parameters after ';' are dropped.
		assertEquals("application/pkcs7-mime", encrypted.getContentType().split(";")[0].trim());

		final MimeMessage signed = decipher(encrypted);
		// verify returns the holders of the signer certificates; one signer is expected,
		// identified by serial.
		final LinkedList<X509CertificateHolder> signers = new Rfc5751Verifier(signed, LOG).verify();
		assertEquals(1, signers.size());
		assertEquals(sender.cert.getSerialNumber(), signers.get(0).getSerialNumber());

		// Part 0 of the signed multipart is the original content, the two-part mail; its text and
		// attachment must come back as sent.
		final MimeMultipart inner = (MimeMultipart) ((MimeBodyPart) ((MimeMultipart) signed.getContent())
				.getBodyPart(0)).getContent();
		assertEquals(2, inner.getCount());
		assertEquals("Hello Direct", inner.getBodyPart(0).getContent());
		assertEquals("ccd.xml", inner.getBodyPart(1).getFileName());
	}

	@Test
	public void partChangedAfterSigningFailsVerify() throws Exception {
		final MimeMessage signed = decipher(signEncrypt());
		final MimeMultipart multi = (MimeMultipart) signed.getContent();
		final MimeBodyPart content = (MimeBodyPart) multi.getBodyPart(0);
		// Changing the signed content after signing makes its digest differ from the one in the
		// signature.
		content.setText("changed on the way");
		final MimeMultipart tampered = new MimeMultipart();
		tampered.addBodyPart(content);
		tampered.addBodyPart(multi.getBodyPart(1));
		// The new multipart keeps the original signature part and content type, so only the
		// changed content differs.
		signed.setContent(tampered, multi.getContentType());
		try {
			new Rfc5751Verifier(signed, LOG).verify();
			fail("a changed part must not verify");
		} catch (final DirectCommunicationException e) {
			// The verifier is expected to wrap the digest mismatch as the direct cause.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof CMSSignerDigestMismatchException);
		}
	}

	@Test(expected = DirectMailException.class)
	public void decipherOfAMailNeverEncryptedThrows() throws Exception {
		// The mail has no envelope, so decipher must throw DirectMailException.
		final Rfc5751Verifier verifier = new Rfc5751Verifier(twoPartMail(), LOG);
		verifier.setMyCredentials(recipient.key);
		verifier.decipher();
	}

	@Test
	public void tripleWrapDeciphersAndVerifiesBack() throws Exception {
		// The outer signature is made with the HISP key over the encrypted mail; reparse gives its
		// wire form.
		final MimeMessage wrapped = reparse(new Rfc5751Email(twoPartMail(), LOG, sender.chain, sender.key, recipient.cert, null)
				.triple_wrapping(hisp.chain, hisp.key));
		assertEquals(hisp.cert.getSerialNumber(), new Rfc5751Verifier(wrapped, LOG).verify().get(0).getSerialNumber());

		// Part 0 of the outer multipart is the inner encrypted message; it is reparsed before
		// deciphering.
		final MimeMessage signed = decipher(reparse(((MimeMultipart) wrapped.getContent()).getBodyPart(0)));
		assertEquals(sender.cert.getSerialNumber(), new Rfc5751Verifier(signed, LOG).verify().get(0).getSerialNumber());
		final MimeMultipart inner = (MimeMultipart) ((MimeMultipart) signed.getContent()).getBodyPart(0).getContent();
		assertEquals("Hello Direct", inner.getBodyPart(0).getContent());
	}

	@Test
	public void singlePartMailsComeBackUnchanged() throws Exception {
		// Non-ASCII text in UTF-8 must come back character for character.
		final String text = "f\u00fcr Bob \u2013 Gr\u00fc\u00dfe, \u00c6r\u00f8.";
		final MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
		mail.setText(text, "UTF-8");
		mail.saveChanges();
		final MimeMessage signed = decipher(new Rfc5751Email(mail, LOG, sender.chain, sender.key, recipient.cert, null).signEncrypt());
		assertEquals(text, ((MimeMultipart) signed.getContent()).getBodyPart(0).getContent());

		// 2016 bytes from a fixed seed, so the data are the same on every run; the first 8 bytes
		// are then set to a PDF header.
		final byte[] pdf = new byte[2016];
		new Random(5751).nextBytes(pdf);
		System.arraycopy("%PDF-1.4".getBytes("US-ASCII"), 0, pdf, 0, 8);
		final MimeMessage pdfMail = new MimeMessage(Session.getInstance(new Properties()));
		pdfMail.setDataHandler(new DataHandler(new ByteArrayDataSource(pdf, "application/pdf")));
		pdfMail.saveChanges();

		final Rfc5751Verifier decryptor = new Rfc5751Verifier(
				new Rfc5751Email(reparse(pdfMail), LOG, sender.chain, sender.key, recipient.cert, null).encrypt(), LOG);
		decryptor.setMyCredentials(recipient.key);
		assertArrayEquals(pdf, Streams.readAll(decryptor.decipher().get(0).getInputStream()));

		// Signing alone, with no recipient certificate; part 0 of the signed multipart must give
		// back the same bytes.
		final MimeMessage pdfSigned = reparse(new Rfc5751Email(reparse(pdfMail), LOG, sender.chain, sender.key, null, null).sign());
		new Rfc5751Verifier(pdfSigned, LOG).verify();
		assertArrayEquals(pdf, Streams.readAll(((MimeMultipart) pdfSigned.getContent()).getBodyPart(0).getInputStream()));
	}

	@Test
	public void envelopeForSeveralDeciphersWithTheLastKey() throws Exception {
		// One envelope with three recipient entries: first an unknown 3072-bit key under a made-up
		// key identifier, then the sender, and last the recipient, whose key decipher uses.
		final SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
		// a longer key than ours: its entry always fails our RSA key's length check
		final KeyPairGenerator longer = KeyPairGenerator.getInstance("RSA");
		longer.initialize(3072);
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(new byte[] {1}, longer.generateKeyPair().getPublic()).setProvider("BC"));
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(sender.cert).setProvider("BC"));
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient.cert).setProvider("BC"));
		final MimeBodyPart part = new MimeBodyPart();
		part.setText("for two");
		final MimeMessage signed = decipher(reparse(gen.generate(part,
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider("BC").build())));
		// The deciphered part is the plain "for two" text, so the verifier has to get past the two
		// entries before the recipient's.
		assertEquals("for two", signed.getContent());
	}

	@Test
	public void remoteKeyVerifiesItsSignerAndRefusesAnother() throws Exception {
		final MimeMessage signed = reparse(new Rfc5751Email(twoPartMail(), LOG, sender.chain, sender.key, null, null).sign());
		final Rfc5751Verifier verifier = new Rfc5751Verifier(signed, LOG);
		// A fixed remote certificate. The sender's must verify and give its own serial back; the
		// recipient's must be refused with DirectCommunicationException.
		verifier.setRemoteKey(sender.cert);
		assertEquals(sender.cert.getSerialNumber(), verifier.verify().get(0).getSerialNumber());

		final Rfc5751Verifier other = new Rfc5751Verifier(signed, LOG);
		other.setRemoteKey(recipient.cert);
		try {
			other.verify();
			fail("another certificate must not verify the signer");
		} catch (final DirectCommunicationException e) {
			// refused
		}
	}
}
