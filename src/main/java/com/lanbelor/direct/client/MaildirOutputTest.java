/*
 * Loads a stored email and delivers it into a maildir with MaildirStore. localDelivery takes the
 * transport name from local.mail.mailbox_transport and delivers only when it is "maildir". In that
 * case it takes the user from the local part of the first TO recipient, puts it into the path
 * template from direct.maildir.prefix, opens the store's default folder read-write and appends the
 * message. Any other transport value ends in an IllegalStateException.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.server.maildir.storage.maildir.MaildirStore;
import com.lanbelor.direct.utils.MailTestUtils;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.Test;

public class MaildirOutputTest {

	@Test
	public void test() throws MessagingException, IOException {
		BasicConfigurator.configure();
		MailTestUtils mtu = new MailTestUtils();
		byte[] message = mtu.readFile("test/testData/openssl-interop/melia.eml");
		MimeMessage mm = mtu.getMimeMessage(message);
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		// The ArchiveLogMessage with an empty action and subject serves only as the logger for the
		// delivery steps.
		this.localDelivery(mm, new ArchiveLogMessage(new Action(""),""), prop);
		Assert.fail("Not yet implemented");
	}
	
	private void localDelivery(MimeMessage mm,ArchiveLogMessage log, Properties prop) throws MessagingException {
		log.finest("Doing local delivery");

		// If the key is missing, transport is null and the equals call below throws a
		// NullPointerException.
		String transport = prop.getProperty("local.mail.mailbox_transport");

		log.finest("transport is: " + transport);

		String user = ((InternetAddress) mm.getRecipients(Message.RecipientType.TO)[0])
				.getAddress().split("@")[0];

		log.finest("The user is: " + user);

		boolean delivered = false;

		if (transport.equals("maildir")) {
			log.finest("Delivering to maildir");

			String maildirpath = prop.getProperty("direct.maildir.prefix");

			// Every literal "$user" in the template is replaced, so "maildir:/home/$user/Maildir"
			// with user u1 becomes "maildir:/home/u1/Maildir".
			String newmaildirpath = maildirpath.replace("$user", user);

			log.finest("Delivering " + user + " to " + newmaildirpath);

			Properties props = new Properties();
			// This session is built from its own property set, not from prop, so only this setting
			// reaches the store.
			props.put("mail.store.maildir.autocreatedir", "true");

			Session session = Session.getInstance(props, null);
			// Boolean.valueOf returns false for a missing key, so debug output is off unless the
			// property says "true".
			session.setDebug(Boolean.valueOf(prop.getProperty("direct.email.debug")));

			log.finest("Instantiating the store");

			URLName url_name_mail_dir = new URLName(newmaildirpath);
			// This check prints whether a fixed directory exists and does not affect the delivery.
			File f = new File("/Users/jdoe/Maildir/.");
			System.out.println(f.isDirectory());
			MaildirStore store = new MaildirStore(session, url_name_mail_dir,log);

			log.finest("Opening the inbox: " + url_name_mail_dir.getFile() + ":"
					+ url_name_mail_dir.toString());
			log.finest("Default folder is: " + store.getDefaultFolder());
			// The message is appended to the default folder; the "INBOX" folder is fetched only to
			// log its counts next to the default folder's.
			Folder inbox = store.getDefaultFolder();
			Folder fake_inbox = store.getFolder("INBOX");
			log.finest("MARKER: " + inbox.getMessageCount() + "/"
					+ inbox.getUnreadMessageCount() + "/" + inbox.getURLName());
			log.finest("MARKER: "+fake_inbox.getMessageCount() + "/"
					+ fake_inbox.getUnreadMessageCount() + "/"
					+ fake_inbox.getURLName());

			log.finest("Opening it READ_WRITE");
			inbox.open(Folder.READ_WRITE);

			log.finest("Folder name: " + inbox.getFullName() + ": "
					+ inbox.getURLName().toString() + "\n\t Unread Messages: "
					+ inbox.getUnreadMessageCount());
			log.finest("\t: Total Messages: "+inbox.getMessageCount());
			log.finest("Appending");

			// The finally block closes the folder without expunging and closes the store even when
			// the append throws.
			try {
				inbox.appendMessages(new Message[] { mm });
			} finally {
				inbox.close(false);
				store.close();
			}
			log.finest("Delivered to maildir");
			delivered = true;
		}

		// delivered is still false only when the transport was not "maildir".
		if (!delivered) {
			throw new IllegalStateException(
					"Unable to deliver the mail using the transport: "
							+ transport);
		}
	}

}
