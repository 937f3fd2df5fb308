/*
 * Resolves a recipient address to an X.509 certificate by trying, as configured, the local trust
 * store, then DNS, then a pluggable remote lookup, each only if the earlier ones found nothing.
 * When all of them miss, the leftmost label is dropped and the loop retries with the shorter name,
 * so a personal address falls back to its domain and then to parent domains. A found certificate
 * can optionally be checked against the original recipient through the subject's emailAddress
 * attribute. The remote source is a RemoteLookup subclass named in the properties and created by
 * reflection with the same log and properties.
 */
package com.lanbelor.direct;

import com.lanbelor.direct.dns.DnsLookup;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 *
 * This class resolves the addresses by querying the local trust store
 * as well as the DNS and potentially a configurable remote lookup
 */
public class PublicX509Resolver {
	private ArchiveLogMessage l;
	private Properties prop;
	
	public PublicX509Resolver(final ArchiveLogMessage l,
								final Properties prop){
		this.l = l;
		this.prop = prop;
	}
	
	/**
	 * Resolve the certificate for a given address
	 * 
	 * @param address
	 * @return the certificate found, or null
	 * @throws DirectCommunicationException
	 * @throws AddressException
	 */
	public X509Certificate resolve(final Address address) throws DirectCommunicationException,
																	AddressException {
		l.addFinest("PublicX509Resolver: resolving the address " + address.toString() + ". Calling the " +
				"method resolve(address.toString())");
		// The string form of an InternetAddress may include a personal name; the string overload
		// strips it by reparsing and keeping only getAddress().
		return resolve(address.toString());
	}

	/**
	 * Resolve the certificate for a given name
	 * @param to
	 * @return the certificate found, or null
	 * @throws DirectCommunicationException 	
	 * @throws AddressException 	
	 */
	public X509Certificate resolve(final String to) throws DirectCommunicationException, 
																AddressException {
		
		// Kept because temp_to is shortened on every miss, while the RFC822 check must compare
		// against the full recipient.
		final String original_to = to;
		l.addFinest("PublicX509Resolver: main iterative procedure to resolve a certificate for: <" + to + ">");
		
		String temp_to = to;
		
		// Each pass either returns a certificate or removes one label; once no labels remain,
		// temp_to is empty and the loop ends with null.
		while(temp_to!=null && temp_to.length()!=0){
			l.addFinest("PublicX509Resolver: converting to InternetAddress");
			// Reparsing on every pass normalises the name; if the string does not parse as an
			// address, AddressException propagates to the caller.
			InternetAddress toAddress = new InternetAddress(temp_to);
			temp_to = toAddress.getAddress();
			l.addFinest("PublicX509Resolver: After passing thru InternetAddress: " + temp_to);

			temp_to = temp_to.replace("@", ".");
			l.addFinest("PublicX509Resolver: Resolving certificate for (replaced, maybe): " + temp_to);
			
			X509Certificate temp = null;
			CertificateLookup lookup = null;
			
			// A missing property gives false, so each source is skipped unless its flag is set to
			// true.
			final boolean search_local = Boolean.valueOf(prop.getProperty("direct.cert.lookup.local"));
			// searching in the local store
			if( search_local ){
				l.addFinest("PublicX509Resolver: Searching in the local truststore, using LocalLookup");
				// A new lookup object is built for each source on each pass; cached entries
				// survive because the cache lives in the shared CacheManager.
				lookup = new LocalLookup(l, prop);
				l.addFinest("PublicX509Resolver: Instantiated the LocalLookup");
				temp = lookup.getCertificates(temp_to);
				if(temp!=null)
					l.addFinest("PublicX509Resolver: the ceritificate is returned by the LocalLookup" + temp);
				else
					l.addFinest("PublicX509Resolver: the certificate is not found " + "in the LocalLookup");
			} else
				l.addFinest("PublicX509Resolver: local search is turned off by system configuration");
			
			final boolean search_dns = Boolean.valueOf(prop.getProperty("direct.cert.lookup.dns"));
					
			// only Searching in DNS if LocalLookup found nothing
			if( temp==null ){
				l.addFinest("PublicX509Resolver: certificate from LocalLookup is null, checking whether to search DNS");
			
				if(search_dns){
					l.addFinest("PublicX509Resolver: Searching DNS");
					lookup = new DnsLookup(l, prop);
					l.addFinest("PublicX509Resolver: Instantiated DNS search");
					temp = lookup.getCertificates(temp_to);
					if(temp!=null)
						l.addFinest("PublicX509Resolver: the ceritificate is returned by the DnsLookup" + temp);
					else
						l.addFinest("PublicX509Resolver: the certificate is not found in the DnsLookup");
				} else
					l.addFinest("PublicX509Resolver: DNS search is turned off by system configuration");
			}
			
			final boolean remote = Boolean.valueOf(prop.getProperty("direct.cert.lookup.remote"));
			
			if( temp==null ){
				l.addFinest("PublicX509Resolver: certificate from DnsLookup or LocalLookup" + 
						" is null, checking whether to search REMOTE");
				if(remote){
					l.addFinest("PublicX509Resolver: Searching remote");

					// some drop-in engine is needed here
					try {
						l.addFinest("PublicX509Resolver: instantiating " + prop.getProperty("direct.remotelookup.implementation.class"));
						// Any failure here, including a configured class that is not a
						// RemoteLookup (ClassCastException), is wrapped into
						// DirectCommunicationException and ends the whole resolution.
						lookup = instantiate(prop.getProperty("direct.remotelookup.implementation.class"));
						l.addFinest("PublicX509Resolver: instantiated the class");
					} catch (final Exception e) {
						l.addError("PublicX509Resolver: unable to instantiate " + prop.getProperty("direct.remotelookup.implementation.class")
								+ ": " + e.getMessage(), e);
						throw new DirectCommunicationException("Unable to instantiate the remote lookup " + prop.getProperty("direct.remotelookup.implementation.class"), e);
					} 
					
					l.addFinest("PublicX509Resolver: looking up the certificates using remote");
					// The configured class must override getCertificates; the base RemoteLookup
					// throws IllegalStateException, which is not caught here.
					temp = lookup.getCertificates(temp_to);
					
					l.addFinest("PublicX509Resolver: the certificate returned by " + 
							prop.getProperty("direct.remotelookup.implementation.class") + " is: " + temp);
					
				} else {
					l.addFinest("PublicX509Resolver: NOT searching remote, turned off by configuration");
				}
			} 
			
			//check the name individually
			if( temp == null ){
				l.addFinest("PublicX509Resolver: Certificate is still null, let me try to reduce the scope");
				
				l.addFinest("PublicX509Resolver: temporary to is: " + temp_to + ". Now splitting.");
				// Trace: bob.example.org splits into bob, example and org and is rebuilt from
				// index 1 as example.org; a single label such as org gives an empty string.
				final String[] t = temp_to.split("\\.");
				l.addFinest("PublicX509Resolver: found " + t.length + " dotted values. Iterating and building the new string");
				String newString = "";
				for(int i=1; i<t.length; i++){
					if(i==t.length - 1)
						newString += t[i];
					else
						newString += t[i] + '.';
				}
				l.addFinest("PublicX509Resolver: Searching now to: " + newString);
				temp_to = newString;
			}
			
			l.addFinest("PublicX509Resolver: outside the loop");

			if(temp!=null){
				l.addFinest("PublicX509Resolver: found a certificate!");
				
				// Applies to any hit, including one found for a shortened domain name, so such a
				// certificate passes only if its subject email equals the original recipient.
				final boolean checkRFC822name = Boolean.valueOf(prop.getProperty("direct.cert.lookup.checkRFC822name"));
				if(checkRFC822name){
					l.addFinest("PublicX509Resolver: checking if the emailAddress field in the certificate is the " +
							"RFC822 name for: "+ original_to);
					 X500Name x500name = null;
					try {
						x500name = new JcaX509CertificateHolder(temp).getSubject();
					} catch (final CertificateEncodingException e) {
						throw new DirectCommunicationException("The certificate contains a wrong subject DN: " + temp.getSubjectDN().getName());
					}
					
					// Only the first emailAddress RDN of the subject is compared; subject
					// alternative names are not consulted.
					final RDN[] emailRdns = x500name.getRDNs(BCStyle.EmailAddress);
					final RDN emailRdn = emailRdns.length > 0 ? emailRdns[0] : null;
					if( emailRdn == null )
						throw new DirectCommunicationException("The certificate for the subject DN " + temp.getSubjectDN().getName() + 
								" does not contain any emailAddress (NULL), " +
								"and checkRFC8222name is true");
					final String email = IETFUtils.valueToString(emailRdn.getFirst().getValue());
					/* We should iterate over the certificates to check the SubjectAlternativeNames, but we don't support that so far */
					
					l.warn("TO implement the SubjectAlternativeNames");
					final InternetAddress original_to_address = new InternetAddress(original_to);
					final InternetAddress emailAddress = new InternetAddress(email);
					
					// Both sides are reduced to bare addresses and compared with String.equals, so
					// the match is case-sensitive.
					if(!emailAddress.getAddress().equals(original_to_address.getAddress()))
						throw new DirectCommunicationException("The subject DN: " + temp.getSubjectDN().getName() + " is " +
								"not corresponding to the recipient: " + original_to + "" +
								" Note that checkRFC822name is true");
				}
				
				return temp;
			}
		}
		
		// By this point temp_to has been shortened until the loop stopped, so it no longer holds
		// the original recipient.
		l.addWarn("PublicX509Resolver: Unable to find a certificate for " + temp_to + 
				". Returning null");
		return null;
	}
	
	/**
	 * The named class needs a public constructor taking (ArchiveLogMessage, Properties) and must
	 * extend RemoteLookup for the final cast to succeed.
	 */
	private RemoteLookup  instantiate(final String property) throws ClassNotFoundException,
														 SecurityException,
														 NoSuchMethodException,
														 IllegalArgumentException,
														 InstantiationException,
														 IllegalAccessException,
														 InvocationTargetException{
		
		l.addFinest("PublicX509Resolver: in instantiate() Instantiating: " + property);
		
		final Class<?> clazz = Class.forName(property);
		final Constructor<?> constructor = clazz.getConstructor(new Class[] {ArchiveLogMessage.class, Properties.class});
		final Object t = constructor.newInstance(l,
												prop);
		l.addFinest("PublicX509Resolver: in instantiate() Instantiated " + t.getClass().getName());
		return (RemoteLookup) t;
	}
}
