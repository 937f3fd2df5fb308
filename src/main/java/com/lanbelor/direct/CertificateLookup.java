/*
 * Provides the shared caching layer for certificate lookups. Subclasses implement getCertificates
 * and call checkIsInCache before searching and insertInCache after a successful find. The
 * constructor reads its configuration from the given Properties or, when none are given, from
 * remotehisp.properties. It then uses direct.cert.lookup.usecache to decide whether to attach to a
 * named Ehcache cache. The CacheManager is the process-wide singleton and the cache is found by
 * name, so every lookup instance configured with the same cache name shares one store of entries,
 * even when new instances are created for each query.
 */
package com.lanbelor.direct;

import com.tmed.archive.log.ArchiveLogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 *
 * Base class for certificate lookups, with an optional in-memory
 * Ehcache cache of the certificates already found.
 * 
 */
public abstract class CertificateLookup {
	protected final Properties properties;
	/**
	 * CacheManager.create() returns the same singleton manager to every instance, which is what
	 * lets a freshly built lookup see entries stored by earlier ones.
	 */
	private final CacheManager singletonManager = CacheManager.create();
	/**
	 * Stays null when caching is off; both cache methods test usecache before touching it.
	 */
	protected Cache memoryOnlyCache;
	protected final ArchiveLogMessage l;
	
	/**
	 * Boolean.valueOf gives false for a missing value or any text other than "true" (ignoring
	 * case), so caching is off unless it is explicitly enabled.
	 */
	private Boolean usecache;
	
	public CertificateLookup(final ArchiveLogMessage l,
								final Properties prop){
		this.l = l;
		if(prop!=null)
			this.properties = prop;
		else {
			properties = new Properties();
			// This is a relative path, so it resolves against the process working directory. A
			// missing or unreadable file becomes an IllegalArgumentException, and the object is
			// not built.
			try (FileInputStream in = new FileInputStream(new File("remotehisp.properties"))) {
				properties.load(in);
			} catch (final Exception e) { e.printStackTrace(); throw new IllegalArgumentException(e); }
		}
		
		usecache = Boolean.valueOf(properties.getProperty("direct.cert.lookup.usecache"));
		startCache();
	}
	
	private void startCache(){
		if(usecache){
			l.addFinest("CertificateLookup: Starting cache manager");
				// Create a singleton CacheManager using defaults
			if(!singletonManager.cacheExists(properties.getProperty("direct.certificate.cache.name"))){
				l.addFinest("CertificateLookup: The cache does not exists. Starting a singleton CacheManager using " +
						"defaults");
				// This is a memory-only, non-eternal cache: the two false flags turn off disk
				// overflow and eternal entries, so entries expire after secondsToLive or after
				// secondsToIdle without access. Each numeric property must be present and parse,
				// or valueOf throws and construction fails.
				memoryOnlyCache = new Cache (properties.getProperty("direct.certificate.cache.name"),
							Integer.valueOf(properties.getProperty("direct.certificate.cache.maxElements")),
							false, false,
							Long.valueOf(properties.getProperty("direct.certificate.cache.secondsToLive")),
							Long.valueOf(properties.getProperty("direct.certificate.cache.secondsToIdle")));
				singletonManager.addCache(memoryOnlyCache);
				l.addFinest("CertificateLookup: Started the in-memory only cache. Setting statistics");
			
				l.addFinest("CertificateLookup: Started statistics accuracy");
			}
			else {
				l.addFinest("CertificateLookup: the cache already exists. Getting it fromt the singleton manager");
				memoryOnlyCache = singletonManager.getCache(properties.getProperty("direct.certificate.cache.name"));
			}
			
		} else 
			l.addInfo("CertificateLookup: No using a cache");
	}
	
	/**
	 * 
	 * @param name
	 * @return the certificate, if any, cached under the name. null is returned otherwise
	 */
	protected X509Certificate checkIsInCache(final String name){
		if(this.usecache){
			l.addFinest("CertificateLookup: checking whether the " +  name + " is in cache");
			final Element el = memoryOnlyCache.get(name);
			if(el==null){
				l.addFinest("CertificateLookup: The item " +  name + " is not in memory, returning null");
				return null;
			} else {
				l.addFinest("CertificateLookup: the element " +  name + " is in memory. Returning");
				// Entries are only ever put by insertInCache with an X509Certificate value, which
				// makes this cast hold.
				return (X509Certificate)el.getObjectValue();
			}
		}	else {
			l.addFinest("CertificateLookup: Not using cache, returning null");
			return null;
		}
	}
	
	/**
	 * 
	 * @param cert
	 * @param name
	 */
	protected void insertInCache(final X509Certificate cert,
									final String name){
		if(this.usecache){

			l.addFinest("CertificateLookup: inserting " + name + " in cache");
			final Element cacheElement = new Element(name,
					cert);
			// An entry already held in memory is left untouched rather than replaced with the new
			// element.
			if(memoryOnlyCache.isElementInMemory(name)){
				l.addWarn("CertificateLookup: Certificate " + name + " was already in cache");
			}
			else {
				memoryOnlyCache.put(cacheElement);
				l.addFinest("CertificateLookup: Inserted: " + name + " in memory cache");
				l.addFinest("CertificateLookup: Size of DNS cache: " +  memoryOnlyCache.getSize());
				l.addFinest("CertificateLookup: Size of the memory store: " +  memoryOnlyCache.getMemoryStoreSize());
			}
		}
		else
			l.addFinest("CertificateLookup: Not inserting in cache");
	}
	
	protected abstract X509Certificate getCertificates(final String name);
}
