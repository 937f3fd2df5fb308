/*
 * Reads and writes whole files and parses raw bytes into MIME messages and parts for tests, plus a
 * part count and an MD5 hex digest for comparing contents.
 */
package com.lanbelor.direct.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

/**
 * File and mail helpers for the tests.
 */
public class MailTestUtils {

	public byte[] readFile(final String filename) throws IOException {
		return Files.readAllBytes(Paths.get(filename));
	}

	public void writeFile(final byte[] data, final String filename) throws IOException {
		Files.write(Paths.get(filename), data);
	}

	public MimeMessage getMimeMessage(final byte[] message) throws MessagingException {
		// Uses the JVM-wide default session, created with these empty properties on first call and
		// reused afterwards.
		return new MimeMessage(Session.getDefaultInstance(new Properties()), new ByteArrayInputStream(message));
	}

	public MimeBodyPart getMimeBodyPart(final byte[] part) throws MessagingException {
		return new MimeBodyPart(new ByteArrayInputStream(part));
	}

	/**
	 * @return the number of parts of a multipart message
	 */
	public int getNumberOfPart(final MimeMessage message) throws IOException, MessagingException {
		// Throws ClassCastException when the content is not a multipart.
		return ((Multipart) message.getContent()).getCount();
	}

	/**
	 * @return the MD5 digest of the data as 32 lower-case hex digits
	 */
	public String doDigest(final byte[] data) {
		try {
			// Signum 1 reads the digest as unsigned, and %032x restores leading zeros that
			// BigInteger drops.
			return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (final NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so this is not expected; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
