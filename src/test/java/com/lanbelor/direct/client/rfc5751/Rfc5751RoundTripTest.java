package com.lanbelor.direct.client.rfc5751;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.direct.TestPki;
import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.util.LinkedList;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.junit.BeforeClass;
import org.junit.Test;

public class Rfc5751RoundTripTest {

	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "rfc5751");
	private static Identity sender;
	private static Identity recipient;

	@BeforeClass
	public static void certificates() throws Exception {
		final Identity ca = TestPki.ca("Test CA");
		sender = TestPki.issue(ca, "sender", "sender@a.example.org");
		recipient = TestPki.issue(ca, "recipient", "recipient@b.example.org");
	}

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

	/** Deciphers with the recipient's key and gives the signed mail back. */
	private static MimeMessage decipher(final MimeMessage encrypted) throws Exception {
		final Rfc5751Verifier decryptor = new Rfc5751Verifier(encrypted, LOG);
		decryptor.setMyCredentials(recipient.key);
		final LinkedList<MimeBodyPart> back = decryptor.decipher();
		assertEquals(1, back.size());
		final MimeMessage signed = new MimeMessage(Session.getInstance(new Properties()));
		signed.setContent(back.get(0).getContent(), back.get(0).getContentType());
		signed.saveChanges();
		return signed;
	}

	private static MimeMessage signEncrypt() throws Exception {
		return new Rfc5751Email(twoPartMail(), LOG, sender.chain, sender.key, recipient.cert, null).signEncrypt();
	}

	@Test
	public void signEncryptDecipherVerify() throws Exception {
		final MimeMessage encrypted = signEncrypt();
		assertEquals("application/pkcs7-mime", encrypted.getContentType().split(";")[0].trim());

		final MimeMessage signed = decipher(encrypted);
		final LinkedList<X509CertificateHolder> signers = new Rfc5751Verifier(signed, LOG).verify();
		assertEquals(1, signers.size());
		assertEquals(sender.cert.getSerialNumber(), signers.get(0).getSerialNumber());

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
		content.setText("changed on the way");
		final MimeMultipart tampered = new MimeMultipart();
		tampered.addBodyPart(content);
		tampered.addBodyPart(multi.getBodyPart(1));
		signed.setContent(tampered, multi.getContentType());
		try {
			new Rfc5751Verifier(signed, LOG).verify();
			fail("a changed part must not verify");
		} catch (final DirectCommunicationException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof CMSSignerDigestMismatchException);
		}
	}

	@Test(expected = DirectMailException.class)
	public void decipherOfAMailNeverEncryptedThrows() throws Exception {
		final Rfc5751Verifier verifier = new Rfc5751Verifier(twoPartMail(), LOG);
		verifier.setMyCredentials(recipient.key);
		verifier.decipher();
	}
}
