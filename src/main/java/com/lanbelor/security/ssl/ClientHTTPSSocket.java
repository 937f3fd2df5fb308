/*
 * Keeps a registry of named HTTPS client setups. initSSLHandler builds an SSLContext from key and
 * trust managers and stores an SSLHandler under a name, getSSLHandler looks it up, and the
 * handler's Connect makes URLs whose connections are routed back through that handler. Each
 * connection is an ordinary HttpsURLConnection whose socket factory is swapped for a Sockets
 * wrapper, which limits every socket to the single configured protocol and cipher suite. The
 * static map is shared and guarded by the class lock, so a handler must be initialised before it
 * is looked up.
 */
package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Named SSL handlers for HTTPS clients. Each handler holds its own keys, trust, cipher suite and
 * protocol, and makes URLs whose connections use them, leaving the JVM's defaults alone.
 */
public final class ClientHTTPSSocket {

	/**
	 * Registering under an existing name replaces the entry, but URLs already made keep the old
	 * handler because they hold the handler object itself.
	 */
	private static final Map<String, SSLHandler> HANDLERS = new HashMap<String, SSLHandler>();

	private ClientHTTPSSocket() {
	}

	/**
	 * Throws a checked exception instead of returning null when the name was never initialised.
	 */
	public static synchronized SSLHandler getSSLHandler(final String name) throws SSLHandlerNotFoundException {
		final SSLHandler handler = HANDLERS.get(name);
		if (handler == null)
			throw new SSLHandlerNotFoundException("No SSL handler named " + name);
		return handler;
	}

	/**
	 * Sets up the handler under the name.
	 */
	public static synchronized void initSSLHandler(final String name, final KeyManager[] km, final TrustManager[] tm,
			final SecureRandom random, final String cipherSuite, final String protocol) throws GeneralSecurityException {
		// The same protocol string picks the context algorithm here and becomes the only enabled
		// protocol on each socket, so it must be valid for both uses, for example TLSv1.2.
		final SSLContext context = SSLContext.getInstance(protocol);
		// Null managers or a null random make JSSE use its default ones.
		context.init(km, tm, random);
		HANDLERS.put(name, new SSLHandler(context.getSocketFactory(), cipherSuite, protocol));
	}

	public static final class SSLHandler extends URLStreamHandler {

		private final SSLSocketFactory factory;

		private SSLHandler(final SSLSocketFactory factory, final String cipherSuite, final String protocol) {
			// The context's factory is wrapped once here, so every connection opened through this
			// handler shares the restricted factory.
			this.factory = new Sockets(factory, cipherSuite, protocol);
		}

		/** An https URL whose connections use this handler. */
		public URL Connect(final String url) throws MalformedURLException {
			// Passing this as the handler makes the URL call openConnection below instead of the
			// JVM's registered https handler.
			return new URL(null, url, this);
		}

		@Override
		protected URLConnection openConnection(final URL u) throws IOException {
			// A handler-less URL is built from the text form so that the platform's https handler
			// opens the real connection, and only its socket factory is replaced. A URL that is
			// not https makes this cast fail.
			final HttpsURLConnection connection = (HttpsURLConnection) new URL(u.toExternalForm()).openConnection();
			connection.setSSLSocketFactory(factory);
			return connection;
		}
	}

	/** Hands out the sockets of a factory with the cipher suite and protocol set. */
	private static final class Sockets extends SSLSocketFactory {

		private final SSLSocketFactory factory;
		private final String cipherSuite;
		private final String protocol;

		Sockets(final SSLSocketFactory factory, final String cipherSuite, final String protocol) {
			this.factory = factory;
			this.cipherSuite = cipherSuite;
			this.protocol = protocol;
		}

		/**
		 * Each socket gets exactly one protocol and one cipher suite, so a peer that supports
		 * neither fails the handshake instead of falling back to other options.
		 */
		private Socket set(final Socket socket) {
			final SSLSocket ssl = (SSLSocket) socket;
			ssl.setEnabledProtocols(new String[] { protocol });
			ssl.setEnabledCipherSuites(new String[] { cipherSuite });
			return ssl;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			// Reports only the configured suite as the default, which matches what set enables.
			return new String[] { cipherSuite };
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return factory.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket() throws IOException {
			// For an unconnected socket the restriction is applied before connect, so the later
			// handshake already uses it.
			return set(factory.createSocket());
		}

		@Override
		public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
			// For a layer over an existing socket, as when tunnelling through a proxy, the same
			// restriction applies.
			return set(factory.createSocket(s, host, port, autoClose));
		}

		@Override
		public Socket createSocket(final String host, final int port) throws IOException {
			return set(factory.createSocket(host, port));
		}

		@Override
		public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
			return set(factory.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(final InetAddress host, final int port) throws IOException {
			return set(factory.createSocket(host, port));
		}

		@Override
		public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
			return set(factory.createSocket(address, port, localAddress, localPort));
		}
	}
}
