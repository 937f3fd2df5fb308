package com.lanbelor.direct;

import java.security.cert.X509Certificate;

/**
 * A trust anchor of the local trust store and the alias it is stored under.
 */
public class TrustAnchorAlias {

	private String alias;
	private X509Certificate cert;

	public String getAlias() {
		return alias;
	}

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(final X509Certificate cert) {
		this.cert = cert;
	}
}
