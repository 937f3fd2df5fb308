package com.lanbelor.direct;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

/**
 * This class implements the singleton pattern
 * It contains the main information about:
 * 	1) my certificates
 *  2) the trust anchors
 *  3) my private key
 *  4) potentially, additional private keys
 * 
 * It loads the information via properties:
 *    direct.client.keystore and direct.client.keystore.pass  (my keys)
 *    direct.client.truststore and direct.client.truststore.pass  (the trust anchors)
 *    direct.client.keystore.alias and direct.client.keystore.key.pass (my private key and its password)
 *    direct.keystore.default.password (the password to get the private keys from the key store)
 * 
 */
public class LocalTrustContainer {
	/**
	 * This is created once per class loader; later getInstance calls ignore their properties.
	 */
	private static LocalTrustContainer instance;
	private final Properties properties;
	private final PrivateKey myKey;
	private final X509Certificate[] x509CertChain;
	private final LinkedList<TrustAnchorAlias> certList;
	private final HashMap<String, PrivateKey> human_keys_map;
	
	/**
	 * If construction fails, instance stays null and the next call tries again.
	 */
	public static LocalTrustContainer getInstance(final Properties prop) {
		
		if ( instance == null )
			synchronized ( LocalTrustContainer.class ) {
				if ( instance == null )
					try {
						instance = new LocalTrustContainer(prop);
					} catch (final Exception e) {
						e.printStackTrace();
						throw new IllegalStateException("Unable to instantiate the " + 
								"LocalTrustContainer: " + e.getMessage(), e);
					}
			}
				
		return instance;
	}
	
	/**
	 * 
	 * @return the trust store
	 */
	public synchronized LinkedList<TrustAnchorAlias> getTruststore(){
		// This is the shared live list, not a copy; changes made by callers affect every later
		// lookup.
		return certList;
	}
	
	/**
	 * 
	 * @param alias
	 * @return the certificate found for the specified alias
	 */
	public synchronized X509Certificate getCertificateFromAlias(final String alias){
		// Aliases match case-insensitively, and the first match in truststore enumeration order
		// wins. A null alias throws NullPointerException.
		final int size = certList.size();
		for(int i=0; i<size; i++){
			final TrustAnchorAlias item = certList.get(i);
			if(alias.equalsIgnoreCase(item.getAlias()))
				return item.getCert();
		}
		return null;
	}
	
	/**
	 * 
	 * @param alias
	 * @return the private key for the specified, potential, alias, or null if no private key is found
	 */
	public synchronized PrivateKey getPrivateKeyForAlias(final String alias){
		// Keys are stored under upper-cased aliases, so lookup ignores case. A missing key gives
		// null, which the callers check for.
		return human_keys_map.get(alias.toUpperCase());
	}
	
	/**
	 * Construction is all-or-nothing: any failure in loading either store surfaces as
	 * IllegalStateException.
	 */
	private LocalTrustContainer(final Properties prop){
		if(prop!=null)
			this.properties = prop;
		else {
			this.properties = new Properties();
			try (FileInputStream in = new FileInputStream(new File("remotehisp.properties"))) {
				properties.load(in);
			} catch (final Throwable e) { throw new IllegalStateException(e); }
		}
		
		try {
			final KeyStore ks = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(new File(properties.getProperty("direct.client.keystore")))) {
				ks.load(in, properties.getProperty("direct.client.keystore.pass").toCharArray());
			}
			final String alias = properties.getProperty("direct.client.keystore.alias");
			// The own key uses its own password, unlike the other keystore entries read below.
			this.myKey = (PrivateKey) ks.getKey(alias, properties.getProperty("direct.client.keystore.key.pass").toCharArray());
			if( myKey == null )
					throw new IllegalArgumentException(
		            "The alias " + alias + " doesn't contain any key" );
				     
			// Load my certificate chain
			final Certificate[] cert_chain = ks.getCertificateChain( alias );
			// Every chain entry must be an X.509 certificate, or the cast fails and construction
			// aborts.
			this.x509CertChain = new X509Certificate[cert_chain.length];
			for(int i=0; i<cert_chain.length; i++) {
				this.x509CertChain[i] = (X509Certificate)cert_chain[i];
			}
			
			// now I also looks for trust anchors
			final KeyStore ts = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(new File(properties.getProperty("direct.client.truststore")))) {
				ts.load(in, properties.getProperty("direct.client.truststore.pass").toCharArray());
			}
			final Enumeration<String> enuAliases = ts.aliases();
		
			this.certList = new LinkedList<TrustAnchorAlias>();
			while (enuAliases.hasMoreElements()) {
				final String local_alias = enuAliases.nextElement();
				// Trust anchors are held in store enumeration order, which is the order
				// getCertificateFromAlias searches.
				final X509Certificate value = (X509Certificate) ts.getCertificate(local_alias);
				
				//store in the list
				final TrustAnchorAlias item = new TrustAnchorAlias();
				item.setAlias(local_alias);
				item.setCert(value);
				certList.add(item);
			}
			
			this.human_keys_map = new HashMap<String, PrivateKey>();
			final Enumeration<String> keystore_aliases =  ks.aliases();
			while(keystore_aliases.hasMoreElements()){
				final String local_alias = keystore_aliases.nextElement();
				// Every keystore entry is read with the single default password. A key entry with
				// another password makes getKey throw and aborts construction. Entries with no key
				// store a null value.
				final PrivateKey tKey =  (PrivateKey) ks.getKey(local_alias, 
							properties.getProperty("direct.keystore.default.password").toCharArray());
				// Aliases that differ only in case land on the same map key, and the later one
				// wins.
				human_keys_map.put(local_alias.toUpperCase(), tKey);
			}
			
		}
		catch( final Throwable e ) { throw new IllegalStateException(e); }
	}
	
	public synchronized PrivateKey getMyKey(){
		return myKey;
	}
	
	public synchronized X509Certificate[] getMyCertificates(){
		return x509CertChain;
	}
	
	/**
	 * This returns the same list as getTruststore().
	 */
	public synchronized LinkedList<TrustAnchorAlias> getTrustAnchors(){
		return certList;
	}
}
