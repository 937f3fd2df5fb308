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
	
	public void setMX(String string) {
		this.mx = string;
	}
	
	public X509Certificate getCertificate() {
		return this.certificate;
	}
}
