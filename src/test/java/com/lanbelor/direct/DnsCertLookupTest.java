package com.lanbelor.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.dns.DnsLookup;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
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

	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();
	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "dns");
	private static final Properties PROP = new Properties();
	private static Identity bob;
	private static Identity domain;
	private static Process jnamed;

	private static String cert(final String owner, final X509Certificate c) throws Exception {
		return owner + " IN CERT PKIX 0 0 " + Base64.getEncoder().encodeToString(c.getEncoded());
	}

	@BeforeClass
	public static void startJnamed() throws Exception {
		final Identity ca = TestPki.ca("DNS CA");
		bob = TestPki.issue(ca, "bob", "bob@dns.example");
		domain = TestPki.issue(ca, "dns.example", "postmaster@dns.example");
		final File zone = TMP.newFile("dns.example.zone");
		Files.write(zone.toPath(), List.of("$ORIGIN dns.example.", "$TTL 60",
				"@ IN SOA ns hostmaster 1 3600 600 86400 60", "@ IN NS ns", "@ IN MX 10 mx",
				"ns IN A 127.0.0.1", "mx IN A 127.0.0.1", cert("bob", bob.cert), cert("@", domain.cert)));
		final File conf = TMP.newFile("jnamed.conf");
		Files.write(conf.toPath(), List.of("primary dns.example " + zone.getPath(), "address 127.0.0.1", "port 53"));
		final String jar = new File(Lookup.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		jnamed = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar, "jnamed", conf.getPath())
				.redirectErrorStream(true).redirectOutput(TMP.newFile("jnamed.log")).start();
		PROP.load(new FileInputStream("remotehisp.properties"));
		PROP.setProperty("direct.cert.lookup.local", "false");
		PROP.setProperty("direct.cert.lookup.dns", "true");
		PROP.setProperty("direct.cert.lookup.remote", "false");
		PROP.setProperty("direct.cert.lookup.usecache", "true");
		PROP.setProperty("direct.dns.servers", "127.0.0.1");
		for (int i = 0; i < 50 && new DnsLookup(LOG, PROP).getMXRecord("dns.example") == null; i++)
			Thread.sleep(200);
	}

	@AfterClass
	public static void stopJnamed() throws Exception {
		jnamed.destroy();
		jnamed.waitFor();
	}

	@Test
	public void mxRecordOfTheZone() {
		assertEquals("mx.dns.example.", new DnsLookup(LOG, PROP).getMXRecord("dns.example"));
	}

	@Test
	public void resolvesCertRecordOfUserThenOfDomain() throws Exception {
		assertEquals(bob.cert, new PublicX509Resolver(LOG, PROP).resolve("bob@dns.example"));
		assertEquals(domain.cert, new PublicX509Resolver(LOG, PROP).resolve("alice@dns.example"));
	}

	@Test
	public void stoppedJnamedLeavesTheCacheToAnswer() throws Exception {
		assertNotNull(new PublicX509Resolver(LOG, PROP).resolve("carol@dns.example"));
		stopJnamed();
		// dnsjava's own cache must not answer either
		Lookup.getDefaultCache(DClass.IN).clearCache();
		assertNull(new DnsLookup(LOG, PROP).getMXRecord("dns.example"));
		assertEquals(domain.cert, new PublicX509Resolver(LOG, PROP).resolve("carol@dns.example"));
	}
}
