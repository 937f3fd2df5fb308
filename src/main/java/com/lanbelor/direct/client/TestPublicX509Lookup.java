/*
 * Runs PublicX509Resolver against live certificate lookups for a fixed set of addresses and checks
 * whether a certificate comes back. Each test loads remotehisp.properties, sometimes overrides one
 * key, builds a resolver with a fresh log message, and resolves a stub Address. The results depend
 * on the configured properties and on network access to the lookup services, so they can change
 * with the environment. Tests asserting null expect the lookup to find nothing.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.PublicX509Resolver;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.internet.AddressException;

import junit.framework.Assert;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;

public class TestPublicX509Lookup {

	@Test
	public void test() throws FileNotFoundException, IOException, DirectCommunicationException, AddressException {
		// Resolver settings come from this file, so the test must run from the directory that
		// holds it.
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		BasicConfigurator.configure();
		// This three-argument log constructor is used by every test here.
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"), "Subject", "Useless");
		PublicX509Resolver res = new PublicX509Resolver(log,prop);
		// The stub Address carries the address only in toString; getType returns null, and equals
		// returns false for every object, itself included.
		X509Certificate cert = res.resolve(new Address(){

			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return "bob@valley.example";
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public boolean equals(Object arg0) {
				return false;
			}});
		// A certificate is required here, so resolving this address must succeed with the file's
		// settings.
		Assert.assertNotNull(cert);
	}

	@Test
	public void removeUsernameWithDots1() throws FileNotFoundException, IOException, DirectCommunicationException, AddressException {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		// Turns DNS certificate lookup off for this resolver only; with it off, no certificate is
		// expected for this address.
		prop.setProperty("direct.cert.lookup.dns", "false");
		BasicConfigurator.configure();
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"), "Subject", "Useless");
		PublicX509Resolver res = new PublicX509Resolver(log,prop);
		X509Certificate cert = res.resolve(new Address(){

			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return "ttt@ttt.transport-testing.org";
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public boolean equals(Object arg0) {
				return false;
			}});
		// Null is the expected result, not a failure of the lookup.
		Assert.assertNull(cert);
	}

	@Test
	public void removeUsernameWithDots() throws FileNotFoundException, IOException, DirectCommunicationException, AddressException {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		BasicConfigurator.configure();
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"), "Subject", "Useless");
		// Same setup as test(), but the address has a dotted local part and a multi-label domain.
		PublicX509Resolver res = new PublicX509Resolver(log,prop);
		X509Certificate cert = res.resolve(new Address(){

			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return "bob.bob@a.b.c.example";
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public boolean equals(Object arg0) {
				return false;
			}});
		// Here no certificate is expected even with the unchanged properties.
		Assert.assertNull(cert);
	}
	
	@Test
	public void testUser1() throws FileNotFoundException, IOException, DirectCommunicationException, AddressException {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		BasicConfigurator.configure();
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"), "Subject", "Useless");
		// Same flow as test(), with a different address that must resolve to a certificate.
		PublicX509Resolver res = new PublicX509Resolver(log,prop);
		X509Certificate cert = res.resolve(new Address(){

			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return "user1@sunny.example";
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public boolean equals(Object arg0) {
				return false;
			}});
		Assert.assertNotNull(cert);
	}

	@Test
	public void testObtainMS() throws FileNotFoundException, IOException, DirectCommunicationException, AddressException {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		BasicConfigurator.configure();
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"), "Subject", "Useless");
		// This address must also resolve, under the unchanged properties from
		// remotehisp.properties.
		PublicX509Resolver res = new PublicX509Resolver(log,prop);
		X509Certificate cert = res.resolve(new Address(){

			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return "YYY@ca.direct.healthvault-ppe.com";
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public boolean equals(Object arg0) {
				return false;
			}});
		Assert.assertNotNull(cert);
	}
	
	
	@Test
	public void test2275() throws FileNotFoundException, IOException, DirectCommunicationException, AddressException {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
			prop.load(in);
		}
		BasicConfigurator.configure();
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("Action"), "Subject", "Useless");
		// Same unchanged setup again; only the address differs, and a certificate must come back.
		PublicX509Resolver res = new PublicX509Resolver(log,prop);
		X509Certificate cert = res.resolve(new Address(){

			private static final long serialVersionUID = 1L;
			
			@Override
			public String toString() {
				return "imaptest2@test.directaddress.net";
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public boolean equals(Object arg0) {
				return false;
			}});
		// Passes only if the lookup returns a certificate.
		Assert.assertNotNull(cert);
	}
}
