/*
 * Loads a stored MDN mail from test data and parses it with ProcessMDN, expecting an ErrorMDN
 * result. The same remotehisp.properties configure both the javax.mail Session and the processor.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.server.mdn.ErrorMDN;
import com.lanbelor.direct.server.mdn.MDNMessage;
import com.lanbelor.direct.server.mdn.ProcessMDN;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Security;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Assert;
import org.junit.Test;

public class TestMDNFromPartner
{

	@Test
	public void testMDNFromMicrosoft() throws MessagingException, IOException, DirectMailException
	{
		// Adding a provider that is already installed returns -1 and leaves the list unchanged, so
		// running this more than once is harmless.
		Security.addProvider(new BouncyCastleProvider());

		BasicConfigurator.configure();
		
		Properties properties = new Properties();

		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			properties.load(in);
		}

		Session session = Session.getInstance(properties);

		MimeMessage mdn;
		// Without a shared stream, the MimeMessage constructor reads the whole content, so closing
		// the file afterwards leaves the message usable.
		try (FileInputStream in = new FileInputStream(new File("test/testData/MS_MDN"))) {
			mdn = new MimeMessage (session, in);
		}
		
		Assert.assertNotNull(mdn);
		
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("action"), "subject");
		
		ProcessMDN mdn_processor = new ProcessMDN(log, properties);
		
		MDNMessage back = mdn_processor.parse(mdn);
		
		// The stored notification must come back as the error subtype of MDNMessage.
		Assert.assertTrue(back instanceof ErrorMDN);
		
	}

}
