/*
 * Parses a stored, encrypted MDN email into a MimeMessage and passes it to ProcessMDN.parse, then
 * prints the class name of the MDNMessage it returns. The Bouncy Castle providers are registered
 * first, and the same properties file configures both the mail session and ProcessMDN.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.server.mdn.MDNMessage;
import com.lanbelor.direct.server.mdn.ProcessMDN;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Security;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.jcajce.provider.BouncyCastlePQCProvider;
import org.junit.Test;

public class ProcessMDNTest {

	@Test
	public void test() throws IOException, MessagingException {
		// Both providers are registered before ProcessMDN is created and parse is called, so they
		// are in place for that call.
		Security.addProvider(new BouncyCastlePQCProvider());
		Security.addProvider(new BouncyCastleProvider());
		byte[] file = this.readFile("test/testData/Maryland/MDNenc.eml");
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		// The session built from these properties is used only to parse the raw bytes into a
		// MimeMessage.
		Session s = Session.getInstance(prop);
		ProcessMDN p = new ProcessMDN(new ArchiveLogMessage(new Action("action"), "subject"), prop);
		ByteArrayInputStream bais = new ByteArrayInputStream(file);
		MimeMessage m = new MimeMessage(s, bais);
		MDNMessage back = p.parse(m);
		System.out.println(back.getClass().getName());
	}

	/**
	 * Reads the whole file into an array sized from its length; the loop handles short reads, and
	 * the check below throws if the stream ends early.
	 */
	public byte[] readFile(String file) throws IOException {

		File f = new File(file);
		FileInputStream fis = new FileInputStream(f);
		byte[] bytes = new byte[(int) f.length()];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// The stream is closed before the exception too, so neither exit path leaves it open.
			fis.close();
			throw new IOException("Could not completely read file "
					+ f.getName());
		}

		fis.close();
		return bytes;
	}

}
