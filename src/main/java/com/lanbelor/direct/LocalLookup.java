/*
 * Finds a certificate by alias in the local trust store. It checks the inherited cache first and
 * falls back to the LocalTrustContainer singleton, and it caches only hits, so a miss is searched
 * again on every call.
 */
package com.lanbelor.direct;

import com.lanbelor.direct.exceptions.TrustAnchorException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * 
 * Looking up for a name in the local global trust store.
 *
 */
public class LocalLookup extends CertificateLookup {

	public LocalLookup(final ArchiveLogMessage l, 
						final Properties prop) {
		super(l, prop);
	}

	@Override
	protected X509Certificate getCertificates(final String name) {
		
		try {
			l.addFinest("LocalLookup: querying the local repository");
			
			// A null name, like any failure below, lands in the catch and yields null rather than
			// an exception.
			if( name == null )
				throw new TrustAnchorException(
					"No string passed to query the Local trust store for!");
			
			l.addFinest("LocalLookup: checking if the " + name + " is in cache");
			X509Certificate cert = checkIsInCache(name);
			
			if(cert==null) {
				l.addFinest("LocalLookup: the alias " + name + " is not in cache");
				// The singleton is built from the first properties ever passed, and later calls
				// get it regardless of prop. A failed load surfaces as IllegalStateException,
				// which the catch below turns into null.
				final LocalTrustContainer cont = LocalTrustContainer.getInstance(properties);
				l.addFinest("LocalLookup: checking if it is in the LocalTrustContainer");
				// Alias matching here ignores case, but the cache key is the name exactly as
				// given.
				cert = cont.getCertificateFromAlias(name);
				if(cert!=null){
					l.addFinest("LocalLookup: Inserted in cache");
					insertInCache(cert, name);
					l.addFinest("LocalLookup: Stored in cache");
				}
				return cert;
			} else {
				l.addFinest("LocalLookup: the certificate was found in cache");
				return cert;
			}
			
		} catch (final Exception e) {
			l.addWarn("Unable to loop over local truststores: " + e.getMessage(), e);
		}
		
		return null;
	}
}
