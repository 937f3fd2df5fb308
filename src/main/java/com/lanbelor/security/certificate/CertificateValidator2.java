/*
 * Validates one certificate after setup: call the enabling methods and the setters, then
 * validateAll, which runs the date check, the PKIX path check, or both. The flags stay set after
 * validateAll, so one instance can check several certificates by setting a new certificate between
 * calls.
 */
package com.lanbelor.security.certificate;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Validates a certificate with the checks switched on: its validity dates, and a PKIX path to
 * one of the trust anchors (revocation is not checked).
 */
public class CertificateValidator2 {

	/**
	 * Both flags start false, and with neither set validateAll does nothing and accepts any
	 * certificate.
	 */
	private boolean checkExpired;
	private boolean checkPath;
	private X509Certificate[] trustAnchors;
	private X509Certificate certificate;

	public void checkIfCertificateIsExpired() {
		checkExpired = true;
	}

	public void doCheckCertificatePath() {
		checkPath = true;
	}

	public void setTrustAnchors(final X509Certificate[] trustAnchors) {
		this.trustAnchors = trustAnchors;
	}

	public void setCertificate(final X509Certificate certificate) {
		this.certificate = certificate;
	}

	public void validateAll() throws GeneralSecurityException {
		if (checkExpired)
			certificate.checkValidity();
		if (checkPath) {
			// Each anchor becomes a TrustAnchor without name constraints, and the path holds only
			// the target certificate, so the target must be signed directly by one of the anchors.
			final Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			for (final X509Certificate anchor : trustAnchors)
				anchors.add(new TrustAnchor(anchor, null));
			// PKIXParameters rejects an empty anchor set with InvalidAlgorithmParameterException,
			// so trustAnchors must hold at least one certificate when checkPath is on.
			final PKIXParameters params = new PKIXParameters(anchors);
			// With revocation checking off, validation makes no CRL or OCSP lookups.
			params.setRevocationEnabled(false);
			CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509")
					.generateCertPath(Collections.singletonList(certificate)), params);
		}
	}
}
