/*
 * A mutable holder for one DNS query's results: at most one X.509 certificate and one MX target
 * name. Each stays null until it is set.
 */
package com.lanbelor.direct.dns;

import java.security.cert.X509Certificate;

public class DNSRecordEntry {
	
	private X509Certificate certificate;
	private String mx;
	
	public void setCertificate(X509Certificate cert) {
		this.certificate = cert;
	}
	
	public String getMXRecord() {
		return this.mx;
	}
	
	public void setMX(String mx) {
		this.mx = mx;
	}
	
	public X509Certificate getCertificate() {
		return this.certificate;
	}
}
