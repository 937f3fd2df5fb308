package com.lanbelor.direct;

import com.tmed.archive.log.ArchiveLogMessage;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * 
 *	This class does not implement a real remote lookup
 *	
 *	But it provides a template to implement for a client providing
 *	such remote service.
 *	
 */
public class RemoteLookup extends CertificateLookup {

	public RemoteLookup(final ArchiveLogMessage l,
						final Properties prop) {
		super(l, prop);
	}

	@Override
	protected X509Certificate getCertificates(final String name) {
		// Any call that reaches this base method fails.
		throw new IllegalStateException("This class can't be called directly");
	}

}
