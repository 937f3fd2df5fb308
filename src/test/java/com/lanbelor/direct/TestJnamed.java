/*
 * Runs dnsjava's jnamed in a separate JVM for tests. start writes a zone file and a config into a
 * temporary folder, launches jnamed from the dnsjava jar on the test classpath, and polls for the
 * zone's MX record. stop ends the process, and cert formats CERT record lines to pass in as extra
 * records.
 */
package com.lanbelor.direct;

import com.lanbelor.direct.dns.DnsLookup;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.rules.TemporaryFolder;
import org.xbill.DNS.Lookup;

/**
 * jnamed of dnsjava 2.1.9 on 127.0.0.1 port 53, serving one zone (SOA, NS, an MX, then the
 * records given) written into a temporary folder.
 */
public final class TestJnamed {

	private TestJnamed() {
	}

	/** The CERT record (PKIX) of owner holding the certificate. */
	public static String cert(final String owner, final X509Certificate c) throws Exception {
		// The record line is type PKIX with key tag 0 and algorithm 0, followed by the Base64 DER
		// certificate. The owner is relative to the zone origin, and @ means the apex.
		return owner + " IN CERT PKIX 0 0 " + Base64.getEncoder().encodeToString(c.getEncoded());
	}

	/** Starts jnamed and returns once it answers for the zone. */
	public static Process start(final TemporaryFolder tmp, final String zone, final String... records) throws Exception {
		// The fixed records give the zone an SOA, an NS at ns and an MX 10 at mx, both resolving
		// to 127.0.0.1. The MX is what start polls for, and all TTLs are 60 seconds.
		final List<String> lines = new ArrayList<>(List.of("$ORIGIN " + zone + ".", "$TTL 60",
				"@ IN SOA ns hostmaster 1 3600 600 86400 60", "@ IN NS ns", "@ IN MX 10 mx",
				"ns IN A 127.0.0.1", "mx IN A 127.0.0.1"));
		lines.addAll(Arrays.asList(records));
		final File zoneFile = tmp.newFile(zone + ".zone");
		Files.write(zoneFile.toPath(), lines);
		final File conf = tmp.newFile("jnamed.conf");
		// The primary directive loads the zone file, and the address and port lines bind jnamed to
		// the loopback address only.
		Files.write(conf.toPath(), List.of("primary " + zone + " " + zoneFile.getPath(), "address 127.0.0.1", "port 53"));
		// The jar is located through a dnsjava class, so jnamed runs the same dnsjava that the
		// tests use.
		final String jar = new File(Lookup.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The child uses the test's own java binary and writes its output and errors to jnamed.log
		// in the folder.
		final Process jnamed = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar, "jnamed", conf.getPath())
				.redirectErrorStream(true).redirectOutput(tmp.newFile("jnamed.log")).start();
		final Properties prop = new Properties();
		prop.setProperty("direct.dns.servers", "127.0.0.1");
		final DnsLookup dns = new DnsLookup(new ArchiveLogMessage(new Action("test"), "jnamed"), prop);
		// Polls up to 50 times with 200 ms pauses, about 10 seconds in all. If jnamed never
		// answers, start still returns the process and the tests fail later on their own lookups.
		for (int i = 0; i < 50 && dns.getMXRecord(zone) == null; i++)
			Thread.sleep(200);
		return jnamed;
	}

	public static void stop(final Process jnamed) throws Exception {
		// Waiting for the process to exit makes sure the port has been released before a later
		// start.
		jnamed.destroy();
		jnamed.waitFor();
	}
}
