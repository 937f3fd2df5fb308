/*
 * Static helpers that load one X.509 certificate from a stream or file through the platform's
 * X.509 CertificateFactory, and an RSA private key from a file. The file variant of readX509 opens
 * the file and hands the stream to the stream variant.
 */
package com.lanbelor.security.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Reads X.509 certificates (DER or PEM) and RSA private keys (DER, PKCS#8).
 */
public final class CertificateReader {

	private CertificateReader() {
	}

	public static X509Certificate readX509(final InputStream in) throws CertificateException {
		// Only one certificate is read from the stream, and the cast holds because the X.509
		// factory produces X509Certificate objects.
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	public static X509Certificate readX509(final File file) throws IOException, CertificateException {
		final InputStream in = new FileInputStream(file);
		final X509Certificate cert = readX509(in);
		in.close();
		return cert;
	}

	public static PrivateKey readPrivateKey(final File file) throws IOException, GeneralSecurityException {
		// The whole file is read into memory and parsed as raw PKCS#8 DER bytes, so PEM text or a
		// non-RSA key fails with a GeneralSecurityException.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(file.toPath())));
	}
}
