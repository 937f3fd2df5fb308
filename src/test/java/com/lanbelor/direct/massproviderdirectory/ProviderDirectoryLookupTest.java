/*
 * Checks that PublicX509Resolver, with only its remote lookup switched on and
 * MassachussetsProviderDirectory as the lookup class, gets certificates from a local HTTPS SOAP
 * server run by ProviderDirectoryStub. start() builds a small PKI under one CA and writes the
 * server, client, trust and directory key stores. It then starts the server on a free port, loads
 * remotehisp.properties and overrides the lookup settings to point at it. stop() shuts the server
 * down after the last test. The first two tests share the one resolver; the third builds its own
 * from a copy of the properties.
 */
package com.lanbelor.direct.massproviderdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lanbelor.direct.PublicX509Resolver;
import com.lanbelor.direct.TestPki;
import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.stubs.ProviderDirectoryStub;
import com.sun.net.httpserver.HttpsServer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote lookup of PublicX509Resolver, pointed at MassachussetsProviderDirectory, asks
 * the provider directory stand-in over SOAP 1.2 and HTTPS with a client certificate.
 */
public class ProviderDirectoryLookupTest {

	/**
	 * As a class rule, the folder exists before start() runs and is deleted after stop(), so the
	 * key store files last for every test.
	 */
	@ClassRule
	public static final TemporaryFolder DIR = new TemporaryFolder();
	private static final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "provider directory");
	private static HttpsServer directory;
	private static Identity alice;
	private static Properties prop;
	private static PublicX509Resolver resolver;

	@BeforeClass
	public static void start() throws Exception {
		final Identity ca = TestPki.ca("Test CA");
		alice = TestPki.issue(ca, "Alice", "alice@example.org");
		final File server = new File(DIR.getRoot(), "server.jks");
		final File client = new File(DIR.getRoot(), "client.jks");
		final File trust = new File(DIR.getRoot(), "trust.jks");
		final File held = new File(DIR.getRoot(), "directory.jks");
		TestPki.keyStore(server, Map.of("server", TestPki.server(ca, "127.0.0.1")));
		// The stub demands a client certificate its trust store accepts; this one is issued by the
		// same CA that trust.jks holds.
		TestPki.keyStore(client, Map.of("hisp", TestPki.issue(ca, "hisp.example.org", null)));
		TestPki.trustStore(trust, ca.cert);
		// Only Alice is held, so any other address, such as Bob's, has no certificate there.
		TestPki.keyStore(held, Map.of("alice", alice));
		// Port 0 takes a free port; the real one is read back from the server's address for the
		// URL.
		directory = ProviderDirectoryStub.start(0, server, trust, held, TestPki.PASS.toCharArray());

		prop = new Properties();
		try (InputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		// Local and DNS lookup are off, so a result can only come from the remote call.
		prop.setProperty("direct.cert.lookup.local", "false");
		prop.setProperty("direct.cert.lookup.dns", "false");
		prop.setProperty("direct.cert.lookup.remote", "true");
		prop.setProperty("direct.remotelookup.implementation.class", MassachussetsProviderDirectory.class.getName());
		prop.setProperty("direct.massachussets.url", "https://127.0.0.1:" + directory.getAddress().getPort() + "/ProviderDirectory/SearchService");
		prop.setProperty("direct.massachussets.keystore", client.getPath());
		prop.setProperty("direct.massachussets.truststore", trust.getPath());
		resolver = new PublicX509Resolver(log, prop);
	}

	@AfterClass
	public static void stop() {
		directory.stop(0);
	}

	@Test
	public void heldAddressResolvesToItsCertificate() throws Exception {
		assertEquals(alice.cert, resolver.resolve("alice@example.org"));
	}

	@Test
	public void addressNotHeldGivesNull() throws Exception {
		// The stub answers an address it lacks with a SOAP fault; the test expects the resolver to
		// turn that into null rather than throw.
		assertNull(resolver.resolve("bob@example.net"));
	}

	@Test
	public void remoteLookupClassThatCannotBeMadeFailsTheLookup() {
		// A copy keeps the shared prop unchanged for the other tests, whose order JUnit does not
		// fix.
		final Properties misnamed = new Properties();
		misnamed.putAll(prop);
		misnamed.setProperty("direct.remotelookup.implementation.class", "com.lanbelor.direct.NoSuchLookup");
		// The lambda covers both building the resolver and resolving, so the exception may come
		// from either step.
		assertThrows(DirectCommunicationException.class, () -> new PublicX509Resolver(log, misnamed).resolve("alice@example.org"));
	}
}
