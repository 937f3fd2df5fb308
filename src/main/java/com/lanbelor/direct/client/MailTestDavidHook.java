/*
 * Standalone program that reads a raw MIME body part from a file and encrypts it as S/MIME
 * enveloped data for one recipient certificate, using AES-256-CBC through the Bouncy Castle
 * provider, then writes the resulting part to a file. The provider is registered first because
 * both the certificate parsing and the encryption look it up by the name "BC".
 */
package com.lanbelor.direct.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;

public class MailTestDavidHook {
  /**
   * Copies one byte at a time into a growing buffer until read returns -1, so the file size need
   * not be known in advance.
   */
  private static byte[] readFile(File f) throws Exception {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		
		FileInputStream fIn = new FileInputStream(f);
		
		int ch;

		while ((ch = fIn.read()) >= 0) {
			bOut.write(ch);
		}

		fIn.close();
		return bOut.toByteArray();
	}
  
  private static X509Certificate loadCert(String name)
      throws Exception
  {
      try (FileInputStream in = new FileInputStream(name)) {
          // Looking up the "BC" provider by name works only after main has registered
          // BouncyCastleProvider.
          return (X509Certificate)CertificateFactory.getInstance("X.509", "BC").generateCertificate(in);
      }
  }
	public static void main(String[] args) throws Exception {
		   Security.addProvider(new BouncyCastleProvider());
	      File f = new File("test/testData/openssl/baremetal.msg");
	      byte[] myfile = readFile(f);
	      // The file must hold a complete MIME part with its own headers, because the bytes are
	      // parsed as one.
	      MimeBodyPart mbp = new MimeBodyPart(new ByteArrayInputStream(myfile));
	      SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
	      gen.setBerEncodeRecipients(true);
	      gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
				loadCert("test/testData/openssl/cert.pem"))
	              .setProvider("BC"));
	      // The output part is the encrypted form of mbp, addressed to the key-transport recipient
	      // added above, and writeTo writes its headers and body.
	      MimeBodyPart mp = gen.generate(mbp, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC)
	              .setProvider("BC").build());
	      try (FileOutputStream out = new FileOutputStream("/Users/jdoe/Prova/test.enc")) {
	          mp.writeTo(out);
	      }
		}
	   
   
}
