/*
 * Builds a small test PKI with Bouncy Castle: fresh 2048-bit RSA key pairs, X.509 v3 certificates
 * signed with SHA256withRSA, and JKS files that hold them. ca makes a self-signed authority. issue
 * and server sign a new key with the CA's private key and put the CA certificate after the leaf in
 * the chain. All three go through sign, which takes serials from one shared counter. keyStore and
 * trustStore write their stores through store, and PASS protects both the file and every key
 * entry.
 */
package com.lanbelor.direct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test certificates made with Bouncy Castle: certificate authorities, users and domains they
 * issue, and the JKS stores that hold them.
 */
public final class TestPki {

	/**
	 * Used both as the store password and as the password of each key entry, so readers of these
	 * stores need only this one value.
	 */
	public static final String PASS = "changeit";
	/**
	 * Milliseconds in a day, 86,400,000, as a long so that day counts times DAY stay in long: 3650
	 * * DAY is 315,360,000,000, far past the int range.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Seeded from the clock; incrementAndGet hands each certificate the next value, so no two
	 * certificates made in one run share a serial, even across threads.
	 */
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	static {
		// Registers the provider when the class is first used, so the "BC" provider name that
		// tests pass to setProvider resolves once any TestPki method has run.
		Security.addProvider(new BouncyCastleProvider());
	}

	/** A key and its certificate chain, the certificate first. */
	public static final class Identity {
		public final PrivateKey key;
		public final X509Certificate cert;
		/**
		 * The leaf certificate at index 0, then the issuers in the order the constructor got them.
		 */
		public final X509Certificate[] chain;

		Identity(final PrivateKey key, final X509Certificate cert, final X509Certificate... issuers) {
			this.key = key;
			this.cert = cert;
			// One slot more than the issuers; with no issuers, as for a CA, the chain holds the
			// certificate alone.
			this.chain = new X509Certificate[issuers.length + 1];
			chain[0] = cert;
			System.arraycopy(issuers, 0, chain, 1, issuers.length);
		}
	}

	private TestPki() {
	}

	public static Identity ca(final String cn) throws Exception {
		final KeyPair kp = keyPair();
		final X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn).build();
		// Subject and issuer are the same name and the key signs itself, with cA set, valid from
		// one day back to 3650 days ahead; the chain is just this certificate.
		return new Identity(kp.getPrivate(), sign(name, name, kp, kp.getPrivate(), true, -1, 3650, null));
	}

	/** A certificate valid from yesterday for a year; email null leaves out the emailAddress. */
	public static Identity issue(final Identity ca, final String cn, final String email) throws Exception {
		// The validity window runs from one day before now to 365 days after.
		return issue(ca, cn, email, -1, 365);
	}

	/**
	 * fromDays and toDays are day offsets from now, and a negative value lies in the past. The
	 * chain is the new certificate followed by the CA's, and the CA's key signs it.
	 */
	public static Identity issue(final Identity ca, final String cn, final String email,
			final int fromDays, final int toDays) throws Exception {
		final KeyPair kp = keyPair();
		final X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn);
		if (email != null)
			b.addRDN(BCStyle.EmailAddress, email);
		// Re-encoding the CA's own subject makes the issuer name match that subject exactly, which
		// chain building compares.
		final X500Name issuer = X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded());
		return new Identity(kp.getPrivate(), sign(b.build(), issuer, kp, ca.key, false, fromDays, toDays, null), ca.cert);
	}

	/** A TLS server certificate for an IP address, which it holds as CN and subjectAltName. */
	public static Identity server(final Identity ca, final String ip) throws Exception {
		final KeyPair kp = keyPair();
		final X500Name issuer = X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded());
		// The IP string goes both into the CN and, as an iPAddress GeneralName, into a
		// non-critical subjectAltName. The window is the same -1 to 365 days as issue.
		return new Identity(kp.getPrivate(), sign(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, ip).build(), issuer,
				kp, ca.key, false, -1, 365, new GeneralNames(new GeneralName(GeneralName.iPAddress, ip))), ca.cert);
	}

	/** Writes a JKS store with each identity's key and chain under its alias. */
	public static void keyStore(final File file, final Map<String, Identity> entries) throws Exception {
		final KeyStore ks = KeyStore.getInstance("JKS");
		// Loading with null initialises an empty store; setKeyEntry on a store that was never
		// loaded throws KeyStoreException.
		ks.load(null, null);
		for (final Map.Entry<String, Identity> e : entries.entrySet())
			ks.setKeyEntry(e.getKey(), e.getValue().key, PASS.toCharArray(), e.getValue().chain);
		store(ks, file);
	}

	/** Writes a JKS store of trusted certificates, aliases anchor0, anchor1... */
	public static void trustStore(final File file, final X509Certificate... anchors) throws Exception {
		final KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// Aliases follow array positions: two anchors are written as anchor0 and anchor1.
		for (int i = 0; i < anchors.length; i++)
			ks.setCertificateEntry("anchor" + i, anchors[i]);
		store(ks, file);
	}

	private static void store(final KeyStore ks, final File file) throws Exception {
		// Creates any missing parent directories, so a store can be written into a new folder.
		file.getParentFile().mkdirs();
		// try-with-resources closes the file even when store throws.
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, PASS.toCharArray());
		}
	}

	private static KeyPair keyPair() throws Exception {
		final KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// Each call makes a new pair, so no two identities share a key.
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * Sets the window from now + fromDays days to now + toDays days. With issue's defaults -1 and
	 * 365 that is 86,400,000 ms before now to 31,536,000,000 ms after. It marks basicConstraints
	 * critical with the cA flag and adds the subjectAltName only when san is given. It puts kp's
	 * public key in the certificate and signs with signer, which is kp's own private key only for
	 * a CA.
	 */
	private static X509Certificate sign(final X500Name subject, final X500Name issuer, final KeyPair kp,
			final PrivateKey signer, final boolean isCa, final int fromDays, final int toDays, final GeneralNames san)
			throws Exception {
		// Read once so both dates use the same instant.
		final long now = System.currentTimeMillis();
		final JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer,
				BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now + fromDays * DAY),
				new Date(now + toDays * DAY), subject, kp.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
		if (san != null)
			b.addExtension(Extension.subjectAlternativeName, false, san);
		// Converts Bouncy Castle's certificate holder into a JCA X509Certificate, the type the key
		// stores accept.
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}
}
