/*
 * Sends one signed and encrypted message with a PDF attachment through a configured mail relay. A
 * one-time setup reads the local certificate and private key, the remote certificate and a CA
 * certificate from DER files into static fields. The main test builds an unsigned multipart/mixed
 * message with prepareBareMetal and reads the attachment bytes with readFile. It then has
 * Rfc5751Email sign and encrypt that message, and passes the result to a DirectEmail sender
 * configured from a properties file plus overrides. A second test, ignored by JUnit, writes a JKS
 * keystore holding a key entry with its certificate chain.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.utils.AttachmentContainer;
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
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.BasicConfigurator;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * 
 * Shows how to use the DirectMessage with the underlaying DirectEmail object.
 * 
 * @see DirectMessage , DirectEmail
 *
 */
public class IntegrationTestWithLocalHisp {
	private static X509Certificate localcert;
	private static PrivateKey localkey;
	private static X509Certificate remotecert;
	private static X509Certificate cacert;

	@BeforeClass
	public static void log4jConfiguration() throws IOException, GeneralSecurityException {
		// Attaches a console appender to the log4j root logger, so log output from the mail
		// classes shows during the run.
		BasicConfigurator.configure();

		localcert = CertificateReader
				.readX509(new File("test/testData/Maryland/jdoe.direct.example.pem.der"));
		localkey = CertificateReader.readPrivateKey(new File("test/testData/Maryland/jdoe.direct.example.key.der"));
		remotecert = CertificateReader.readX509(new File("test/testData/Local_Hisp_Test/hisp.example.cert.der"));
		cacert = CertificateReader.readX509(new File("test/testData/Maryland/cacert.der"));
	}

	@Test
	public void test() throws Exception {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Send mail"), "Send Mail", "Mailer");
		Properties prop = new Properties();
		// The file is loaded first, so the setProperty calls below override any keys with the same
		// names that the file also sets.
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		prop.setProperty("mail.smtp.host", "10.10.10.30");
		prop.setProperty("mail.smtp.port", "25");
		prop.setProperty("direct.email.user", "jdoe");
		prop.setProperty("direct.email.password", "<password>");

		// This DirectEmail is built with the properties and does the sending; the one inside
		// prepareBareMetal is built with a log only and just builds the message.
		DirectMessage de = new DirectEmail(log, prop);
		File pdf = new File("test/testData/690212.pdf");
		byte[] pdfBa = readFile(pdf);
		AttachmentContainer ac = new AttachmentContainer();
		ac.addAttachment(pdfBa, "application/pdf", pdf.getName());
		// replyTo and text are null, so the message carries only the PDF part.
		MimeMessage original = prepareBareMetal("Jane Doe <jdoe@direct.example>","<jdoe@hisp.example>", "This is a DIRECT message", null, null, ac);
		// The local certificate array and key sign the message, the remote certificate is the
		// encryption recipient, and the last argument is null.
		Rfc5751Email encipher = new Rfc5751Email(original, log, new X509Certificate[] { localcert }, localkey, remotecert,null);
		MimeMessage back = encipher.signEncrypt();
		de.send(back);
	}

	@Ignore
	@Test
	public void testCreateCertificates() throws Exception {
		X509Certificate ehrcert = CertificateReader.readX509(new File("test/testData/Local_Hisp_Test/direct.example.cert.der"));
		PrivateKey ehrkey = CertificateReader.readPrivateKey(new File("test/testData/Local_Hisp_Test/direct.example.key.der"));
		// Loading with a null stream creates an empty keystore, which is stored to the file and
		// then reloaded from it before the key entry is added.
		KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null,"<keystore-password>".toCharArray());
		try (FileOutputStream out = new FileOutputStream("direct_example.jks")) {
			keystore.store(out, "<keystore-password>".toCharArray());
		}
		try (FileInputStream in = new FileInputStream("direct_example.jks")) {
			keystore.load(in, "<keystore-password>".toCharArray());
		}
		// The chain is stored leaf first, then the CA certificate, so cacert must already be
		// loaded by the @BeforeClass method; the final store writes the file with this entry.
		keystore.setKeyEntry("direct.example", ehrkey, "<keystore-password>".toCharArray(), new X509Certificate[]{ehrcert,cacert});
		try (FileOutputStream out = new FileOutputStream("direct_example.jks")) {
			keystore.store(out, "<keystore-password>".toCharArray());
		}
	}
	
	private byte[] readFile(File f) throws IOException {
		
		FileInputStream fismime = new FileInputStream(f);
		// The buffer is sized from the file length, and the loop below fills it.
		byte[] bytesdocmime = new byte[(int) f.length()];

		int offsetdocmime = 0;
		int numReaddocmime = 0;
		// read may return fewer bytes than asked, so the loop keeps reading at the current offset
		// until the buffer is full or read returns -1; a 10-byte file read as 6 then 4 bytes ends
		// with offset 10.
		while (offsetdocmime < bytesdocmime.length
				&& (numReaddocmime = fismime.read(bytesdocmime, offsetdocmime,
						bytesdocmime.length - offsetdocmime)) >= 0) {
			offsetdocmime += numReaddocmime;
		}

		fismime.close();
		// The offset stays short only if the stream ended before the expected length, and in that
		// case no partial array is returned.
		if (offsetdocmime < bytesdocmime.length) {
			throw new IOException("Could not completely read file "
					+ f.getName());
		}

		fismime.close();

		return bytesdocmime;

	}
	
	/**
	 * Builds the unsigned message with a DirectEmail that needs only a log: the headers come from
	 * createMimeMessage, the body is a multipart/mixed built from the attachments, and saveChanges
	 * updates the headers to match that content before the caller signs it.
	 */
	public MimeMessage prepareBareMetal(String from, String to, String subject, String[] replyTo, String text, AttachmentContainer ac) throws Exception {
		ArchiveLogMessage l = new ArchiveLogMessage(new Action("Ciao"),"Ciao", "Ciao");
			DirectEmail de = new DirectEmail(l);
			MimeMessage mm = de.createMimeMessage(from, to, subject, replyTo, true);
			MimeMultipart mmulti = de.prepareMultipartMixed(ac);
			mm.setContent(mmulti);
			mm.saveChanges();
			return mm;
	}
}
