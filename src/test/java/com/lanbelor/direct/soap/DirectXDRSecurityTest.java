/*
 * Tests DirectXDRSecurity's WS-Security handling of an XDR SOAP message with an attachment,
 * secured with processOutgoing and opened with processIncoming in the same process. stores() runs
 * once and writes four things: a CA, a key for direct.clinic.example used by both client and
 * server, an anchor store with that CA, and a second anchor store from an unrelated CA. PROP is
 * shared by every test. outgoing() secures the test envelope of TestDirectXDRSecurity for
 * RECIPIENT, and roundTrip() checks that body and attachment come back intact. The failure tests
 * read the WSSecurityException error code carried as the cause.
 */
package com.lanbelor.direct.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lanbelor.direct.TestPki;
import com.lanbelor.direct.TestPki.Identity;
import com.lanbelor.direct.client.TestDirectXDRSecurity;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Properties;

import javax.xml.soap.SOAPMessage;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.junit.BeforeClass;
import org.junit.Test;

/** One key serves both sides, as in TestDirectXDRSecurity: its certificate is found under the recipient's domain. */
public class DirectXDRSecurityTest {

	private static final ArchiveLogMessage LOG = new ArchiveLogMessage(new Action("test"), "xdr");
	private static final String RECIPIENT = "recipient@direct.clinic.example";
	private static final Properties PROP = new Properties();
	/**
	 * This store holds only a CA that issued none of the keys used here, so a signature checked
	 * against it cannot be anchored.
	 */
	private static final File OTHER_ANCHORS = new File("target/xdr/other-anchors.jks");

	@BeforeClass
	public static void stores() throws Exception {
		final Identity ca = TestPki.ca("XDR CA");
		final File keys = new File("target/xdr/keys.jks");
		final File anchors = new File("target/xdr/anchors.jks");
		TestPki.keyStore(keys, Collections.singletonMap("direct.clinic.example",
				TestPki.issue(ca, "direct.clinic.example", null)));
		TestPki.trustStore(anchors, ca.cert);
		TestPki.trustStore(OTHER_ANCHORS, TestPki.ca("Other CA").cert);
		PROP.load(new FileInputStream("remotehisp.properties"));
		// Both sides use the same key and alias, so a message signed and encrypted with these
		// properties can be verified and decrypted with them too.
		for (final String side : new String[] { "client", "server" }) {
			PROP.setProperty("direct." + side + ".keystore", keys.getPath());
			PROP.setProperty("direct." + side + ".keystore.alias", "direct.clinic.example");
		}
		PROP.setProperty("direct.client.truststore", keys.getPath());
		// The server side trusts only the XDR CA; signerOutsideTheAnchorsFails swaps this entry on
		// a copy.
		PROP.setProperty("direct.server.truststore", anchors.getPath());
	}

	private static SOAPMessage outgoing(final boolean encryptBeforeSign) throws Exception {
		final DirectXDRSecurity sec = new DirectXDRSecurity(
				new TestDirectXDRSecurity().createSoapEnvelopeWithAttachments(), LOG, PROP);
		// The field is set directly; the two round trips cover both orders of signing and
		// encrypting.
		sec.isEncryptBeforeSign = encryptBeforeSign;
		final SOAPMessage secured = sec.processOutgoing(RECIPIENT);
		// Ciao is the body text of the test envelope, so finding it here would mean the body went
		// out in clear.
		assertFalse(secured.getSOAPBody().getTextContent().contains("Ciao"));
		return secured;
	}

	private static void roundTrip(final boolean encryptBeforeSign) throws Exception {
		final SOAPMessage back = new DirectXDRSecurity(outgoing(encryptBeforeSign), LOG, PROP).processIncoming();
		// The decrypted body's first child is expected to be the element holding the original
		// text.
		assertEquals("Ciao", back.getSOAPBody().getFirstChild().getTextContent());
		assertEquals(1, back.countAttachments());
		assertEquals("This is an attachment", back.getAttachments().next().getContent());
	}

	@Test
	public void signThenEncryptComesBack() throws Exception {
		roundTrip(false);
	}

	@Test
	public void encryptThenSignComesBack() throws Exception {
		roundTrip(true);
	}

	@Test
	public void bodyChangedAfterSigningFails() throws Exception {
		final SOAPMessage secured = outgoing(false);
		secured.getSOAPBody().addChildElement("JUNIT_TEST").setTextContent("Changed");
		// saveChanges brings the message up to date after the added element; the signed content
		// then no longer matches, and FAILED_CHECK is expected.
		secured.saveChanges();
		try {
			new DirectXDRSecurity(secured, LOG, PROP).processIncoming();
			fail("a changed body must not verify");
		} catch (final DirectCommunicationException e) {
			// A cause of any other type throws ClassCastException here and fails the test.
			assertEquals(WSSecurityException.ErrorCode.FAILED_CHECK, ((WSSecurityException) e.getCause()).getErrorCode());
		}
	}

	@Test(expected = DirectCommunicationException.class)
	public void messageWithoutSecurityHeaderFails() throws Exception {
		// The plain envelope has no security header, and the test expects processIncoming to
		// reject it.
		new DirectXDRSecurity(new TestDirectXDRSecurity().createSoapEnvelopeWithAttachments(), LOG, PROP).processIncoming();
	}

	@Test
	public void signerOutsideTheAnchorsFails() throws Exception {
		final Properties other = new Properties();
		other.putAll(PROP);
		// Only the Other CA is trusted, so the signer fails authentication, not the integrity
		// check, since the signature itself is intact.
		other.setProperty("direct.server.truststore", OTHER_ANCHORS.getPath());
		try {
			new DirectXDRSecurity(outgoing(false), LOG, other).processIncoming();
			fail("a signer no anchor issued must not be accepted");
		} catch (final DirectCommunicationException e) {
			assertEquals(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, ((WSSecurityException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void recipientWithoutCertificateFails() throws Exception {
		try {
			// keys.jks holds nothing for elsewhere.example, so no recipient certificate can be
			// found.
			new DirectXDRSecurity(new TestDirectXDRSecurity().createSoapEnvelopeWithAttachments(), LOG, PROP)
					.processOutgoing("nobody@elsewhere.example");
			fail("no certificate, no message");
		} catch (final DirectCommunicationException e) {
			assertEquals("No certificate found for the recipient nobody@elsewhere.example", e.getMessage());
		}
	}
}
