package com.lanbelor.direct.utils;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public final class DirectUtils {

	private DirectUtils() {
	}

	/**
	 * Writes the whole message, headers and body, as it would go over the wire.
	 */
	public static void dumpMessage(final MimeMessage message, final OutputStream out)
			throws IOException, MessagingException {
		message.writeTo(out);
	}
}
