/*
 * Integration tests for finding certificates through DNS. Before the tests, a zone with CERT
 * records for bob and for the domain apex is written into a class-rule folder and served by a
 * jnamed process. The properties enable only DNS lookup, with the cache on, and point it at
 * 127.0.0.1. Tests run in name order, which matters because the last one stops the server to show
 * that cached answers still come back.
 */
package com.lanbelor.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.dns.DnsLookup;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Lookup;

/**
 * Certificate discovery in DNS CERT records served by jnamed (dnsjava 2.1.9) on 127.0.0.1 port
 * 53, from a zone written here; the last test stops jnamed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DnsCertLookupTest {

	/**
	 * Class rules wrap the BeforeClass methods, so the folder exists before startJnamed writes the
	 * zone into it.
	 */
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();
	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "dns");
	private static final Properties PROP = new Properties();
	private static Identity bob;
	private static Identity domain;
	private static Process jnamed;

	@BeforeClass
	public static void startJnamed() throws Exception {
		final Identity ca = TestPki.ca("DNS CA");
		bob = TestPki.issue(ca, "bob", "bob@dns.example");
		domain = TestPki.issue(ca, "dns.example", "postmaster@dns.example");
		// bob's certificate sits at bob.dns.example and the domain certificate at the apex,
		// written as @.
		jnamed = TestJnamed.start(TMP, "dns.example", TestJnamed.cert("bob", bob.cert), TestJnamed.cert("@", domain.cert));
		// Base settings come from remotehisp.properties in the working directory, and the lines
		// below override the lookup switches.
		PROP.load(new FileInputStream("remotehisp.properties"));
		PROP.setProperty("direct.cert.lookup.local", "false");
		PROP.setProperty("direct.cert.lookup.dns", "true");
		PROP.setProperty("direct.cert.lookup.remote", "false");
		PROP.setProperty("direct.cert.lookup.usecache", "true");
		PROP.setProperty("direct.dns.servers", "127.0.0.1");
	}

	@AfterClass
	public static void stopJnamed() throws Exception {
		// This also runs after the last test has already stopped the process, which is harmless
		// because destroy and waitFor return at once on a finished process.
		TestJnamed.stop(jnamed);
	}

	@Test
	public void mxRecordOfTheZone() {
		assertEquals("mx.dns.example.", new DnsLookup(LOG, PROP).getMXRecord("dns.example"));
	}

	@Test
	public void resolvesCertRecordOfUserThenOfDomain() throws Exception {
		// bob matches his own record, while alice has none and is expected to get the domain's
		// certificate.
		assertEquals(bob.cert, new PublicX509Resolver(LOG, PROP).resolve("bob@dns.example"));
		assertEquals(domain.cert, new PublicX509Resolver(LOG, PROP).resolve("alice@dns.example"));
	}

	@Test
	public void stoppedJnamedLeavesTheCacheToAnswer() throws Exception {
		// This lookup for carol runs while jnamed is up, so its answer can fill the resolver's
		// cache.
		assertNotNull(new PublicX509Resolver(LOG, PROP).resolve("carol@dns.example"));
		stopJnamed();
		// dnsjava's own cache must not answer either
		Lookup.getDefaultCache(DClass.IN).clearCache();
		// A null MX answer shows the server is really gone, so the certificate below can only come
		// from the resolver's cache.
		assertNull(new DnsLookup(LOG, PROP).getMXRecord("dns.example"));
		assertEquals(domain.cert, new PublicX509Resolver(LOG, PROP).resolve("carol@dns.example"));
	}
}
