package com.lanbelor.direct;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.rules.ExternalResource;

/**
 * A class rule: GreenMail's SMTP server on 127.0.0.1 and a free port, and the shipped
 * remotehisp.properties pointed at it.
 */
public final class TestSmtp extends ExternalResource {

	public GreenMail server;
	public Properties properties;

	@Override
	protected void before() throws Exception {
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		server.start();
		properties = new Properties();
		try (InputStream in = new FileInputStream("remotehisp.properties")) {
			properties.load(in);
		}
		properties.setProperty("mail.smtp.host", "127.0.0.1");
		properties.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The mails received since the last call, in the order they arrived. */
	public MimeMessage[] take() throws Exception {
		final MimeMessage[] received = server.getReceivedMessages();
		server.purgeEmailFromAllMailboxes();
		return received;
	}
}
