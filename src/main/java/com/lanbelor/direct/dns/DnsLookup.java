/*
 * Looks up a domain in DNS through dnsjava, for CERT records holding X.509 certificates or for MX
 * records. It uses the servers listed in the inherited properties, or the library's default
 * resolver. getCertificates consults the inherited cache first and queries DNS only on a miss, and
 * each certificate found is cached under the queried name. Every failure is logged and returned as
 * null instead of thrown.
 */
package com.lanbelor.direct.dns;

import com.lanbelor.direct.CertificateLookup;
import com.lanbelor.direct.exceptions.TrustAnchorException;
import com.lanbelor.security.certificate.CertificateReader;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.xbill.DNS.CERTRecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Type;

/**
 * Queries the DNS for getting a certificate for a given domain in the CERT
 * record type. It caches these results in a local certificate repository so to
 * avoid performing several DNS Lookups for the same domain.
 */
public class DnsLookup extends CertificateLookup {

    public DnsLookup(ArchiveLogMessage l, Properties prop) {
        super(l, prop);
    }

    /**
     * Returns null when the query fails, and also when it succeeds but holds no MX record.
     */
    public String getMXRecord(String domain) {
        DNSRecordEntry dre = this.doDnsQuery(domain, Type.MX);
        if(dre != null) {
            return dre.getMXRecord();
        }
        return null;
    }

    /**
     * Parses the records of the requested type into one DNSRecordEntry. When several records of
     * one kind arrive, the last one overwrites the earlier ones, so MX preference order is not
     * considered. Any exception, including a null name or an unsuccessful lookup, is logged and
     * gives null.
     */
    private DNSRecordEntry doDnsQuery(String name, int type) {
        try {
            if (name == null)
                throw new TrustAnchorException("No string passed to query the DNS for!");

            DNSRecordEntry dre = new DNSRecordEntry();
            
            Lookup lookup = new Lookup(name, type);

            // This is a comma-separated server list, such as two resolver hosts giving a
            // two-element array. When the property is missing, the Lookup keeps its default
            // resolver.
            String dnsServers = properties.getProperty("direct.dns.servers");
            String[] dnsServerToUse = null;
            
            if(dnsServers != null)
            	dnsServerToUse = dnsServers.split(",");
            
            if(dnsServerToUse != null) {
            	Resolver r = new ExtendedResolver(dnsServerToUse);
            	// Boolean.valueOf gives true only for "true" in any letter case, so a missing
            	// property means false.
            	r.setTCP(Boolean.valueOf(properties.getProperty("direct.dns.useTCP")));
            	lookup.setResolver(r);
            }
            
            Record[] records = lookup.run();
            // Any result other than SUCCESSFUL, such as an unknown host or no data of this type,
            // is thrown and then caught below as a null return.
            if (lookup.getResult() != Lookup.SUCCESSFUL) {
                throw new TrustAnchorException("Unable to query the dns: "+lookup.getErrorString());
            } else {
                for (int i = 0; i < records.length; i++) {
                    Object o = records[i];

                    if(o instanceof CERTRecord) {
                        CERTRecord rec = (CERTRecord) o;

                        //TODO we use just X509 certificate encoded certificates
                        //at the moment we do not check the array and the type
                        //because it is stated so

                        X509Certificate cert = CertificateReader.readX509(new ByteArrayInputStream(rec.getCert()));
                        // Each CERT record is cached under the queried name as it is parsed,
                        // before the entry is returned.
                        this.insertInCache(cert, name);
                        dre.setCertificate(cert);
                    }
                    
                    if(o instanceof MXRecord) {
                    	MXRecord rec = (MXRecord)o;
                    	// The target host name is stored as text; only the last MX record seen is
                    	// kept.
                    	dre.setMX(rec.getTarget().toString());
                    }
                }
            }
            return dre;
        } catch (Exception e) {
            // Both lookup errors and certificate parsing errors end here, so callers cannot tell
            // them apart from a missing record.
            l.addError("Unable to discover", e);
            return null;
        }
    }

    @Override
    public X509Certificate getCertificates(String name) {
        // A cache hit skips DNS entirely. A miss returns null if the query failed or found no CERT
        // record.
        X509Certificate cert = this.checkIsInCache(name);
        if( cert == null) {
            DNSRecordEntry rec = this.doDnsQuery(name, Type.CERT);
            if (rec != null)
                return rec.getCertificate();
            return null;
        }
        return cert;
    }
}
