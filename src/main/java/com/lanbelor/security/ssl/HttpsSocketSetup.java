/*
 * Shared instance that turns in-memory JKS bytes into key managers or trust managers using the
 * platform's default factory algorithms, in the form ClientHTTPSSocket.initSSLHandler takes. Each
 * call loads a fresh KeyStore from the bytes, and nothing is cached.
 */
package com.lanbelor.security.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Key and trust managers from JKS stores held in memory. The private keys must share the store's
 * password.
 */
public final class HttpsSocketSetup {

	private static final HttpsSocketSetup INSTANCE = new HttpsSocketSetup();

	private HttpsSocketSetup() {
	}

	public static HttpsSocketSetup getInstance() {
		return INSTANCE;
	}

	public KeyManager[] getPrivateKeyManager(final byte[] jks, final char[] pass) throws GeneralSecurityException, IOException {
		final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// One password opens the store and recovers every private key, so a key stored under a
		// different password makes init throw UnrecoverableKeyException.
		factory.init(load(jks, pass), pass);
		return factory.getKeyManagers();
	}

	public TrustManager[] getTrustedKeyManager(final byte[] jks, final char[] pass) throws GeneralSecurityException, IOException {
		final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Each trusted certificate entry in the store becomes an anchor, and here the password
		// only checks the store's integrity.
		factory.init(load(jks, pass));
		return factory.getTrustManagers();
	}

	private static KeyStore load(final byte[] jks, final char[] pass) throws GeneralSecurityException, IOException {
		final KeyStore store = KeyStore.getInstance("JKS");
		// A wrong password, or bytes that are not a JKS store, make load throw an IOException.
		store.load(new ByteArrayInputStream(jks), pass);
		return store;
	}
}
