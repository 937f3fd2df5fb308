/*
 * Builds one Direct mail in the class setup, with a single text attachment and a
 * Disposition-Notification-To header. MDNSuccessResponse then prepares a "received" notification
 * for that mail. The test checks that the notification is a two-part multipart/report, that it
 * goes to the requested address, and what ProcessMDN reads from its machine-readable part. Two
 * small split helpers take header values apart for the assertions.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.mdn.MDNSuccessResponse;
import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.server.mdn.MDNMessage;
import com.lanbelor.direct.server.mdn.ProcessMDN;
import com.lanbelor.direct.utils.AttachmentContainer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestMDNMessages
{
	private static ArchiveLogMessage log;
	/**
	 * Built once in createTestMessage and read by the tests as the mail being acknowledged.
	 */
	private static MimeMessage message;
	private static Properties properties;
	
	/**
	 * 
	 * @throws Exception
	 */
	@BeforeClass
	public static void createTestMessage() throws Exception
	{
		properties = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			properties.load(in);
		}

		// Set after load, so these test values override the file's entries for MDN signing and the
		// client keys.
		properties.setProperty("direct.sign.encrypt.mdn", "true");
		properties.setProperty("direct.client.keystore",     "test/testData/Maryland/ehr_client_keystore.jks");
		properties.setProperty("direct.client.truststore",   "test/testData/Maryland/truststore.jks");
		properties.setProperty("direct.client.keystore.pass", "KEYSTORE_PASSWORD");
		properties.setProperty("direct.client.keystore.alias", "a3");
		properties.setProperty("direct.client.keystore.key.pass", "KEY_PASSWORD");
		properties.setProperty("direct.client.truststore.pass", "TRUSTSTORE_PASSWORD");
		properties.setProperty("direct.mdn.attach.original.mail", "false");
		
		BasicConfigurator.configure();
		
		log = new ArchiveLogMessage(new Action("MDN"), "MDN", "MDN");
		
		/* Build an email to a correspondent */
		DirectEmail dm = new DirectEmail(log, properties);
		
		AttachmentContainer ac = new AttachmentContainer();
		
		ac.addAttachment("Test attachment".getBytes(), "text/plain", null);
		
		MimeMultipart mp = dm.prepareMultipartMixed(ac);

		// The fifth argument is passed as true; the sender address given here later shows up as
		// the MDN's final recipient.
		message = dm.createMimeMessage(
			"Jane Doe <jane.doe@direct.vendor.example>",
			"<jane.doe@direct.vendor.example>",
			"Test email from Junit",
			new String [] {"john.roe@mail.example"},
			true
		);
		
		Assert.assertNotNull(message);
		
		// The notification is addressed here; testSuccessfullMDN asserts that this is its TO
		// recipient.
		message.setHeader("Disposition-Notification-To", "notify@disposition.example");
		
		// The multipart built from the attachment replaces the content, and saveChanges updates
		// the headers to match.
		message.setContent(mp);
		
		message.saveChanges();
	}
	
	/**
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws DirectMailException
	 * @throws MessagingException
	 */
	@Test
	public void testSuccessfullMDN() throws FileNotFoundException, IOException, DirectMailException, MessagingException
	{
		MDNSuccessResponse mdn = new MDNSuccessResponse (log, properties);

		MimeMessage mdn_processed = mdn.prepare(TestMDNMessages.message, "127.0.0.1", "received");
		
		Assert.assertNotNull(mdn_processed);
		
		mdn_processed.writeTo(System.out);
		
		// Splitting on ";" gives, e.g., "multipart/report; boundary=x;
		// report-type=disposition-notification" as three pieces; the next steps rely on
		// report-type being the third piece.
		String[] ctype = parseCType(mdn_processed.getContentType());
		
		Assert.assertEquals(ctype[0].trim(), "multipart/report");
		
		// parseParameter on " report-type=disposition-notification" gives [" report-type",
		// "disposition-notification"]; index 1 is the value.
		String reportType = parseParameter(ctype[2])[1];
		
		Assert.assertEquals(reportType.trim(), "disposition-notification");
		
		Object content = mdn_processed.getContent();
		
		Assert.assertTrue(content instanceof MimeMultipart);
		
		MimeMultipart mContent = (MimeMultipart) content;
		
		Assert.assertEquals(mContent.getCount(), 2);
		
		BodyPart human_readable = mContent.getBodyPart(0);
		BodyPart machine_readable = mContent.getBodyPart(1);
		
		Assert.assertEquals(parseCType(human_readable.getContentType())[0].trim(), "text/plain");
		// Exact equality, so this part's content type must carry no parameters.
		Assert.assertEquals(machine_readable.getContentType(), "message/disposition-notification");
		
		Assert.assertEquals(mdn_processed.getRecipients(Message.RecipientType.TO)[0].toString(), "notify@disposition.example");
		
		ProcessMDN processor = new ProcessMDN(log, properties);
		
		String temp_string = (String) machine_readable.getContent();
		
		// getBytes uses the platform default charset to rebuild a stream for a new body part.
		ByteArrayInputStream bais = new ByteArrayInputStream(temp_string.getBytes());
		
		MimeBodyPart temp_machine_readable = new MimeBodyPart();
		
		temp_machine_readable.setContent(bais, "message/disposition-notification");
		
		// The text is rewrapped in a fresh MimeBodyPart so that processMdnBody receives stream
		// content of the notification type.
		MDNMessage parsed = processor.processMdnBody(temp_machine_readable);
		
		Assert.assertNotNull(parsed.getReporting_UA());
		
		// Null is expected because the original mail sets no Original-Recipient.
		Assert.assertNull(parsed.getOriginal_recipient());
		
		Assert.assertEquals("RFC822; jane.doe@direct.vendor.example", parsed.getFinal_recipient());
		
		String disposition  = parsed.getDisposition();
		
		Assert.assertNotNull(disposition);
		
		// E.g. "automatic-action/MDN-sent-automatically;received" splits into two pieces; the
		// pieces are compared untrimmed, so no space may follow the ";".
		String[] dispositionCtype = parseCType(disposition);
		
		Assert.assertEquals(2, dispositionCtype.length);
		
		Assert.assertEquals("automatic-action/MDN-sent-automatically", dispositionCtype[0]);
		
		Assert.assertEquals("received", dispositionCtype[1]);
	}
	
	/**
	 * 
	 * @param ctype
	 * @return
	 */
	private String[] parseCType(String ctype)
	{
		// String.split drops trailing empty strings and does not trim, so callers trim where
		// spaces may appear.
		return ctype.split(";");
	}
	
	/**
	 * 
	 * @param param
	 * @return
	 */
	private String[] parseParameter(String param)
	{
		return param.split("=");
	}
	
	@Test
	public void testWithAnOriginalRecipient()
	{
		Assert.fail("Not yet implemented");
	}

}
