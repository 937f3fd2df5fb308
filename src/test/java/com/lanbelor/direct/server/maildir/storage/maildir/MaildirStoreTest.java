/*
 * Tests mail storage in maildir form in three cases. The first delivers to a recipient's own
 * maildir through the private localDelivery of MaildirOutputTest. The second has MaildirStore
 * append a batch and read it back in order. The third opens a maildir that does not exist. mail()
 * builds the small message the first two tests send, and subjectsIn() reads delivered files back
 * from new/.
 */
package com.lanbelor.direct.server.maildir.storage.maildir;

import static org.junit.Assert.assertEquals;

import com.lanbelor.direct.client.MaildirOutputTest;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaildirStoreTest {

	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "maildir");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static MimeMessage mail(String subject) throws Exception {
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
		mail.setFrom(new InternetAddress("sender@a.example.org"));
		mail.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("jdoe@b.example.org"));
		mail.setSubject(subject);
		mail.setText("Hello Direct");
		// saveChanges updates the message headers before the message is written out.
		mail.saveChanges();
		return mail;
	}

	/** The subjects of the mail files in new/, sorted. */
	private static String[] subjectsIn(File maildir) throws Exception {
		// listFiles gives null when new/ is missing, so a failed delivery ends in a
		// NullPointerException here rather than an assertion failure.
		File[] files = new File(maildir, "new").listFiles();
		String[] subjects = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			try (InputStream in = new FileInputStream(files[i])) {
				subjects[i] = new MimeMessage(null, in).getSubject();
			}
		}
		// Sorting makes the result independent of the order in which the file system lists the
		// files.
		Arrays.sort(subjects);
		return subjects;
	}

	@Test
	public void localDeliveryWritesToTheRecipientsMaildir() throws Exception {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		prop.setProperty("direct.maildir.prefix", tmp.getRoot() + "/$user/Maildir");
		// The method is private, so it is found by its exact parameter types and made accessible
		// before the call.
		Method localDelivery = MaildirOutputTest.class.getDeclaredMethod("localDelivery",
				MimeMessage.class, ArchiveLogMessage.class, Properties.class);
		localDelivery.setAccessible(true);
		localDelivery.invoke(new MaildirOutputTest(), mail("for jdoe"), LOG, prop);
		assertEquals(Arrays.asList("for jdoe"), Arrays.asList(subjectsIn(new File(tmp.getRoot(), "jdoe/Maildir"))));
	}

	@Test
	public void appendedMailsReadBackInDeliveryOrder() throws Exception {
		File dir = new File(tmp.getRoot(), "Maildir");
		Properties props = new Properties();
		// With autocreatedir the store makes the missing maildir on append; the last test runs
		// without it and expects a failure.
		props.put("mail.store.maildir.autocreatedir", "true");
		Folder inbox = new MaildirStore(Session.getInstance(props), new URLName(dir.getPath()), LOG).getFolder("INBOX");
		MimeMessage[] mails = new MimeMessage[12];
		for (int i = 0; i < mails.length; i++) {
			mails[i] = mail("n" + (i + 1));
		}
		inbox.appendMessages(mails);
		// An empty tmp/ after the append shows that each message was moved out of tmp/ once
		// written.
		assertEquals(0, new File(dir, "tmp").list().length);
		inbox.open(Folder.READ_ONLY);
		assertEquals(12, inbox.getMessageCount());
		for (int i = 0; i < mails.length; i++) {
			// Message numbers start at 1, so message i+1 must carry subject n(i+1), the order of
			// appending.
			assertEquals("n" + (i + 1), inbox.getMessage(i + 1).getSubject());
		}
		inbox.close(false);
	}

	@Test(expected = FolderNotFoundException.class)
	public void missingMaildirWithoutAutocreateFails() throws Exception {
		URLName url = new URLName(new File(tmp.getRoot(), "none").getPath());
		// Without autocreatedir and with no directory at that path, opening the default folder
		// throws FolderNotFoundException.
		new MaildirStore(Session.getInstance(new Properties()), url, LOG).getDefaultFolder().open(Folder.READ_WRITE);
	}
}
