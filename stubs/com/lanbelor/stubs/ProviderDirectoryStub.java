/*
 * start loads the three JKS stores with one password, builds a TLS context that demands a client
 * certificate, and mounts a single handler at the root path, so every path on the server gets the
 * same lookup. handle parses the request, searches the directory keystore alias by alias, and
 * writes either a response envelope with the Base64 certificate or a fault.
 */
package com.lanbelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the provider directory service (SOAP 1.2 over HTTPS), which can't be had here.
 * An HTTPS server on 127.0.0.1 that requires a client certificate trusted by its trust store,
 * reads each SOAP request and answers getSMIMECertificateByDirectEmailAddress with the
 * certificate its directory keystore holds for that address: the one whose emailAddress (subject
 * or rfc822Name) equals it, '@' and '.' alike, since callers may ask in the DNS form
 * (alice.example.org). No such certificate, or any other request, gets a SOAP fault.
 * JDK only; all stores are JKS with one password:
 *
 *   java stubs/com/lanbelor/stubs/ProviderDirectoryStub.java \
 *       PORT SERVER.jks TRUST.jks DIRECTORY.jks [PASSWORD]
 */
public final class ProviderDirectoryStub implements HttpHandler {

	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String SERVICE = "http://search.providerdirectory.direct.hie.orchestral.com/";
	private static final String OPERATION = "getSMIMECertificateByDirectEmailAddress";

	private final KeyStore directory;

	private ProviderDirectoryStub(final KeyStore directory) {
		this.directory = directory;
	}

	public static void main(final String[] args) throws Exception {
		final HttpsServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), new File(args[3]),
				(args.length > 4 ? args[4] : "changeit").toCharArray());
		System.out.println("Provider directory stand-in on https://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free one); stop it with stop(0). */
	public static HttpsServer start(final int port, final File serverKeys, final File trust, final File directory,
			final char[] pass) throws Exception {
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(serverKeys, pass), pass);
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(trust, pass));
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		final HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(final HttpsParameters params) {
				final SSLParameters p = getSSLContext().getDefaultSSLParameters();
				p.setNeedClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		server.createContext("/", new ProviderDirectoryStub(load(directory, pass)));
		server.start();
		return server;
	}

	@Override
	public void handle(final HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			final String address = emailAddress(exchange.getRequestBody());
			final X509Certificate cert = find(address);
			if (cert == null)
				throw new IllegalArgumentException("No certificate for " + address);
			answer = envelope("<ns2:" + OPERATION + "Response xmlns:ns2=\"" + SERVICE + "\"><return>"
					+ Base64.getEncoder().encodeToString(cert.getEncoded()) + "</return></ns2:" + OPERATION + "Response>");
		} catch (final Exception e) {
			// faults travel with status 500, as JAX-WS services send them
			status = 500;
			answer = envelope("<env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code><env:Reason>"
					+ "<env:Text xml:lang=\"en\">" + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
					+ "</env:Text></env:Reason></env:Fault>");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The emailAddress of a SOAP 1.2 getSMIMECertificateByDirectEmailAddress request. */
	private static String emailAddress(final InputStream request) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		final NodeList bodies = factory.newDocumentBuilder().parse(request).getElementsByTagNameNS(SOAP12, "Body");
		final NodeList ops = bodies.getLength() == 0 ? bodies : ((Element) bodies.item(0)).getElementsByTagNameNS(SERVICE, OPERATION);
		final NodeList email = ops.getLength() == 0 ? ops : ((Element) ops.item(0)).getElementsByTagNameNS("*", "emailAddress");
		if (email.getLength() == 0)
			throw new IllegalArgumentException("Not a SOAP 1.2 " + OPERATION + " request with an emailAddress");
		return email.item(0).getTextContent().trim();
	}

	private X509Certificate find(final String address) throws Exception {
		final String wanted = address.replace('@', '.');
		for (final String alias : Collections.list(directory.aliases())) {
			final Certificate c = directory.getCertificate(alias);
			if (c instanceof X509Certificate && holds((X509Certificate) c, wanted))
				return (X509Certificate) c;
		}
		return null;
	}

	private static boolean holds(final X509Certificate cert, final String wanted) throws Exception {
		final String subject = cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
				Map.of("1.2.840.113549.1.9.1", "EMAILADDRESS"));
		for (final Rdn rdn : new LdapName(subject).getRdns())
			if (rdn.getType().equalsIgnoreCase("EMAILADDRESS") && wanted.equalsIgnoreCase(rdn.getValue().toString().replace('@', '.')))
				return true;
		if (cert.getSubjectAlternativeNames() != null)
			for (final List<?> san : cert.getSubjectAlternativeNames())
				if (Integer.valueOf(1).equals(san.get(0)) && wanted.equalsIgnoreCase(san.get(1).toString().replace('@', '.')))
					return true;
		return false;
	}

	private static byte[] envelope(final String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + SOAP12 + "\"><env:Body>" + body
				+ "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static KeyStore load(final File file, final char[] pass) throws Exception {
		final KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, pass);
		}
		return store;
	}
}
