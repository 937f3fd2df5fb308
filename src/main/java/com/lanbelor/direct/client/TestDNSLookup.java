/*
 * Runs live DNS lookups through DnsLookup for one domain: it fetches the certificate twice and
 * checks both results are equal, then checks the MX host name that comes back.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.dns.DnsLookup;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.security.cert.X509Certificate;

import junit.framework.Assert;

import org.apache.log4j.BasicConfigurator;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestDNSLookup {
    
    @BeforeClass
    public static void beforeClass (){
        BasicConfigurator.configure();
    }
    
    @Test
    public void test() throws Exception {
        ArchiveLogMessage log = new ArchiveLogMessage(new Action("Send mail"), "Send Mail", "Mailer");

        try {
            DnsLookup lookup = new DnsLookup(log, null);
            X509Certificate back = lookup.getCertificates("mail-domain.example");
            Assert.assertNotNull(back);
            
            X509Certificate back1 = lookup.getCertificates("mail-domain.example");
            Assert.assertNotNull(back1);
            // X509Certificate equality compares the encoded forms, so two separately fetched
            // copies of the same certificate are equal.
            Assert.assertEquals(back, back1);
            
            String mx = lookup.getMXRecord("mail-domain.example");
            // The expected name keeps the trailing root dot of a fully qualified DNS name.
            Assert.assertEquals("mx.mail-domain.example.", mx);
        }
        catch (Exception e) {
            // Prints the trace and rethrows, so the failure still fails the test.
            e.printStackTrace();
            throw e;
        }
    }
}
