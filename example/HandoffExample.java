import com.lanbelor.direct.SMIMEServerMessageHandler;
import com.lanbelor.direct.client.DirectEmail;
import com.lanbelor.direct.client.SMIMEClientMessageHandler;
import com.lanbelor.direct.utils.AttachmentContainer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * Alice of direct.example.org sends Bob a mail with an attachment through the library: the
 * client hand-off prepares the signed and encrypted copy, the server receipt deciphers,
 * verifies and delivers it. MDNs and the plain mail go to the SMTP server of
 * remotehisp.properties; the audit records are printed. Run it from the repository root.
 */
public class HandoffExample {

	public static void main(final String[] args) throws Exception {
		Logger.getLogger("HISP").addAppender(new ConsoleAppender(new SimpleLayout()));
		final ArchiveLogMessage log = new ArchiveLogMessage(new Action("example"), "HandoffExample");
		final Properties prop = new Properties();
		try (InputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}

		final DirectEmail de = new DirectEmail(log, prop);
		final MimeMessage mail = de.createMimeMessage("alice@direct.example.org", "bob@direct.example.org", "Referral", null, true);
		final AttachmentContainer ac = new AttachmentContainer();
		ac.addAttachment("Please see the patient.".getBytes(), "text/plain", "note.txt");
		ac.addAttachment("<ClinicalDocument/>".getBytes(), "text/xml", "ccd.xml");
		mail.setContent(de.prepareMultipartMixed(ac));
		mail.saveChanges();
		System.out.println("composed:  " + mail.getMessageID() + ", " + mail.getContentType().replaceAll("\\s+", " "));

		// the handler reads remotehisp.properties itself and answers with a "received" MDN
		final SMIMEClientMessageHandler client = new SMIMEClientMessageHandler(log, mail, "127.0.0.1");
		System.out.println("handed off: \"received\" MDN sent to " + mail.getHeader("Disposition-Notification-To", null));
		final MimeMessage[] prepared = client.prepare();
		System.out.println("prepared:  " + prepared.length + " message(s); the first to " + Arrays.toString(prepared[0].getAllRecipients())
				+ ", " + prepared[0].getContentType().replaceAll("\\s+", " "));

		new SMIMEServerMessageHandler(prepared[0], log, prop, "127.0.0.1").process();
		System.out.println("processed: deciphered, verified, delivered to " + Arrays.toString(prepared[0].getAllRecipients())
				+ "; \"processed\" and \"displayed\" MDNs sent");
	}
}
