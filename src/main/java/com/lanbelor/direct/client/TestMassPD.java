/*
 * Asks MassachussetsProviderDirectory twice for the certificate of one domain and checks that both
 * lookups return a non-null, equal certificate.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.massproviderdirectory.MassachussetsProviderDirectory;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.security.cert.X509Certificate;

import junit.framework.Assert;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;

public class TestMassPD
{
	@Test
	public void test() throws Exception
	{
		BasicConfigurator.configure();
		
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Send mail"), "Send Mail", "Mailer");
		
		try
		{
			// The second constructor argument is passed as null.
			MassachussetsProviderDirectory directory = new MassachussetsProviderDirectory(log, null);

			X509Certificate back = directory.getCertificates("provider.example");

			Assert.assertNotNull(back);

			X509Certificate back1 = directory.getCertificates("provider.example");

			Assert.assertNotNull(back1);

			// Certificate equality compares the encoded forms, so both lookups must return the
			// same certificate.
			Assert.assertEquals(back, back1);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			
			throw e;
		}
	}

}
