/*
 * Checks X.509 certificates against a fixed set of trust anchors given at construction, either as
 * TrustAnchorAlias entries or as a ready array. Each public checkCertificateValidity call runs
 * validate() on every certificate in turn. validate() first checks the date window and then runs
 * CertificateValidator2 configured with the anchors and the certificate. Any failure reaches the
 * caller as TrustAnchorException.
 */
package com.lanbelor.direct;

import com.lanbelor.direct.exceptions.TrustAnchorException;
import com.lanbelor.security.certificate.CertificateValidator2;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;

public class ValidateTrustAnchor 
{
	private final Properties prop;
	private final ArchiveLogMessage log;
	private final X509Certificate[] certs;
	
	/**
	 * 
	 * @param log
	 * @param properties
	 * @param certs
	 */
	public ValidateTrustAnchor(final ArchiveLogMessage log, final Properties properties, List<TrustAnchorAlias> certs) {
		this.log = log;
		this.prop = properties;
		
		// Copies each alias's certificate into the array in list order.
		final int size = certs.size();
		this.certs = new X509Certificate[size];
		for (int i = 0; i < size; i++) {
			this.certs[i] = certs.get(i).getCert();
		}
		
	}
	
	public ValidateTrustAnchor(final ArchiveLogMessage log, final Properties properties, X509Certificate[] certs) {
		this.prop = properties;
		this.certs = certs;
		this.log = log;
	}
	
	/**
	 * 
	 * @param cert
	 * @throws CertificateNotYetValidException 
	 * @throws CertificateExpiredException 
	 * @throws TrustAnchorException 
	 */
	private void validate(X509Certificate cert) throws CertificateExpiredException,
	CertificateNotYetValidException, TrustAnchorException
	{
		log.addFinest("ValidateTrustAnchor: validating " + cert.getSubjectDN() + " issued by " + cert.getIssuerDN());
		// Rejects a certificate outside its validity window at the current time before any path
		// checking starts.
		cert.checkValidity();
		log.addFinest("ValidateTrustAnchor: starting CertificateValidator2");
		final CertificateValidator2 val = new CertificateValidator2();
		log.addFinest("ValidateTrustAnchor: Starting the full verification");
		log.addFinest("ValidateTrustAnchor: checking if the certificate is expired");
		// These calls select the checks; the anchors and the certificate are set next, and
		// validateAll() runs them.
		val.checkIfCertificateIsExpired();
		log.addFinest("ValidateTrustAnchor: checking the certificate path");
		val.doCheckCertificatePath();
		val.setTrustAnchors(this.certs);
		val.setCertificate(cert);
		// This property only changes which message is logged; the validation steps are the same
		// either way.
		final boolean validate_ocsp_crl = Boolean.valueOf(this.prop.getProperty("direct.validate.trust.anchor"));
		if (validate_ocsp_crl) {
			log.addWarn("************************* TODO: OCSP and CRL validation ");
		}  else {
			log.addFinest("ValidateTrustAnchor: not checking OCSP and CRL");
		}
		try {
			log.addFinest("ValidateTrustAnchor: Starting process validation");
			val.validateAll();
			log.addFinest("ValidateTrustAnchor: Validated");
		} catch (Exception e) {
			log.addError("Unable to validate the certificate: " + e.getMessage(), e);
			throw new TrustAnchorException(e);
		}
	}

	public void checkCertificateValidity(X509Certificate[] myCertificates) 
	throws TrustAnchorException {
		// A null array gives IllegalArgumentException rather than TrustAnchorException.
		if (myCertificates == null) {
			throw new IllegalArgumentException("No certificates was passed");
		}
		
		// Stops at the first certificate that fails, so every earlier certificate has passed.
		for (int i = 0; i < myCertificates.length; i++)
		{
			final X509Certificate cert = myCertificates[i];
			try{
				this.validate(cert);
			} catch (Exception e ){
				throw new TrustAnchorException(e);
			}
		}
	}
	
	public void checkCertificateValidity(X509Certificate remotecert) 
	throws TrustAnchorException  {
		// A single certificate is checked as a one-element array.
		this.checkCertificateValidity(new X509Certificate[] {remotecert});
	}
}
