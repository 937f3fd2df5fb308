/*
 * Tests certificate and key lookup against one local JKS that serves as both key store and trust
 * store. The store is written once into a class-rule folder and holds direct.example.org without
 * an email address, bob, the local.example domain and the anchor CA. DNS and remote lookups are
 * switched off, so only the local store can answer. The tests cover user-then-domain resolution,
 * the RFC822-name check, validation against the store's anchors and private-key search.
 */
package com.lanbelor.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.direct.exceptions.TrustAnchorException;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Certificates and keys of the local store (one JKS as key store and trust store), the
 * RFC822-name check, and validation against the store's trust anchors.
 */
public class LocalTrustTest {

	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();
	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "local trust");
	private static final Properties PROP = new Properties();
	private static Identity ca;
	private static Identity bob;
	private static Identity domain;

	@BeforeClass
	public static void store() throws Exception {
		ca = TestPki.ca("Local Anchor");
		bob = TestPki.issue(ca, "bob", "bob@local.example");
		domain = TestPki.issue(ca, "local.example", "postmaster@local.example");
		final File jks = new File(TMP.getRoot(), "store.jks");
		// The direct.example.org identity is issued with a null email, and the CA is stored under
		// the alias anchor so that it acts as a trust anchor.
		TestPki.keyStore(jks, Map.of("direct.example.org", TestPki.issue(ca, "direct.example.org", null),
				"bob.local.example", bob, "local.example", domain, "anchor", ca));
		PROP.load(new FileInputStream("remotehisp.properties"));
		PROP.setProperty("direct.client.keystore", jks.getPath());
		PROP.setProperty("direct.client.truststore", jks.getPath());
		PROP.setProperty("direct.cert.lookup.local", "true");
		PROP.setProperty("direct.cert.lookup.dns", "false");
		PROP.setProperty("direct.cert.lookup.remote", "false");
	}

	/**
	 * Copies the shared properties so that switching the RFC822-name check for one resolver cannot
	 * leak into PROP or into other tests.
	 */
	private static PublicX509Resolver resolver(final boolean checkRFC822name) {
		final Properties p = new Properties();
		p.putAll(PROP);
		p.setProperty("direct.cert.lookup.checkRFC822name", String.valueOf(checkRFC822name));
		return new PublicX509Resolver(LOG, p);
	}

	@Test
	public void resolvesUserThenDomainFromTheLocalStore() throws Exception {
		// bob has his own entry, carol gets the domain certificate, and an unknown domain gives
		// null instead of an exception.
		assertEquals(bob.cert, resolver(false).resolve("bob@local.example"));
		assertEquals(domain.cert, resolver(false).resolve("carol@local.example"));
		assertNull(resolver(false).resolve("dave@nowhere.example"));
	}

	@Test
	public void checkRFC822nameRejectsAnotherOrNoEmailAddress() {
		// the domain's certificate names postmaster, the own one no emailAddress at all
		assertThrows(DirectCommunicationException.class, () -> resolver(true).resolve("carol@local.example"));
		// The direct.example.org certificate has no emailAddress, so the check fails even though
		// the domain matches.
		assertThrows(DirectCommunicationException.class, () -> resolver(true).resolve("eve@direct.example.org"));
	}

	@Test
	public void validatesAgainstTheTrustAnchors() throws Exception {
		// The anchors come from the local store container, which holds the Local Anchor CA.
		final ValidateTrustAnchor vta = new ValidateTrustAnchor(LOG, PROP,
				LocalTrustContainer.getInstance(PROP).getTrustAnchors());
		vta.checkCertificateValidity(TestPki.issue(ca, "fresh", "fresh@local.example").cert);
		// This certificate is signed by an unrelated CA, so it has no path to the store's anchors.
		final Identity other = TestPki.issue(TestPki.ca("Other CA"), "other", "other@local.example");
		assertThrows(TrustAnchorException.class, () -> vta.checkCertificateValidity(other.cert));
		// The issuer is trusted here, so the expected rejection can only come from the validity
		// window given by the last two arguments.
		final Identity expired = TestPki.issue(ca, "old", "old@local.example", -30, -1);
		assertThrows(TrustAnchorException.class, () -> vta.checkCertificateValidity(expired.cert));
	}

	@Test
	public void searchKeyFallsBackToTheDomainKey() throws Exception {
		final DirectKeyUtils dku = new DirectKeyUtils(LOG);
		final LocalTrustContainer ltc = LocalTrustContainer.getInstance(PROP);
		// bob's key comes from his own entry and carol's falls back to the domain key, while an
		// unknown domain throws here instead of returning null as resolve does.
		assertEquals(bob.key, dku.searchKey(new Address[] {new InternetAddress("bob@local.example")}, ltc));
		assertEquals(domain.key, dku.searchKey(new Address[] {new InternetAddress("carol@local.example")}, ltc));
		assertThrows(DirectCommunicationException.class,
				() -> dku.searchKey(new Address[] {new InternetAddress("dave@nowhere.example")}, ltc));
	}
}
