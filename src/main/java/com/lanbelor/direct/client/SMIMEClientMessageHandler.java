/*
 * Handles a mail handed to the HISP. Construction at once sends a "received" handoff MDN to the
 * sender, and prepare() then builds one signed and encrypted message per recipient. For each
 * recipient it resolves the remote certificate and validates it against the local trust anchors,
 * normalises the mail to CRLF line endings, may replace the subject, signs with our key and
 * encrypts for the recipient through Rfc5751Email, then adds Direct headers, sends a "processed"
 * MDN and writes an audit record. The properties object is shared state: each MDN helper sets
 * direct.sign.encrypt.mdn from direct.sign.encrypt.handoff and restores it in a finally block. If
 * the received MDN fails, a failure MDN is tried, and if that fails too the error is audited and
 * thrown.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.DirectKeyUtils;
import com.lanbelor.direct.LocalTrustContainer;
import com.lanbelor.direct.PublicX509Resolver;
import com.lanbelor.direct.ValidateTrustAnchor;
import com.lanbelor.direct.client.mdn.MDNFailureResponse;
import com.lanbelor.direct.client.mdn.MDNSuccessResponse;
import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.client.rfc5751.Rfc5751Email;
import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.direct.exceptions.TrustAnchorException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.util.CRLFOutputStream;

public class SMIMEClientMessageHandler {

    /**
     * Configuration read by every helper; the direct.sign.encrypt.mdn entry inside it is changed
     * and restored around each MDN.
     */
    private final Properties properties;
    private final ArchiveLogMessage l;
    private final MimeMessage mail;
    /**
     * Explicit recipients; only the first constructor sets this, otherwise prepare() falls back to
     * the mail's own recipients.
     */
    private HispDirectAddressing[] to;
    /**
     * Used to send every MDN and, through addDirectHeader, to decorate each outgoing message.
     */
    private DirectMessage de;

    // Adding provider to the Security
    static {
        // Registers Bouncy Castle when the class loads, before any instance signs, encrypts or
        // builds an MDN; Security.addProvider ignores a provider name that is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Rejects a missing logger, mail or properties, or an empty recipient list, with a plain
     * Exception before any field is set or any MDN is sent.
     */
    private void checkHeaders(final ArchiveLogMessage l, final MimeMessage mail, final Properties prop, final HispDirectAddressing[] to) throws Exception {
        if (l == null) throw new Exception("No logger has been passed");
        if (mail == null) throw new Exception("A null mail has been passed");
        if (prop == null) throw new Exception("A null property file has been passed");
        if (to == null || to.length == 0) throw new Exception("No recipients has been identified");
    }

    /**
     * 
     * @param l
     *            The log message
     * @param mail
     *            The mail to send
     * @param prop
     *            The property file to use
     * @param to
     *            The list of addressees for this message
     * @param remoteip
     *            The ip of the remote client sending this message
     * @throws Exception
     */
    public SMIMEClientMessageHandler(final ArchiveLogMessage l, final MimeMessage mail, final Properties prop, final HispDirectAddressing[] to, final String remoteip) throws Exception {
        l.addFinest("SMIMEClientMessageHandler: constructor, checking header");
        checkHeaders(l, mail, prop, to);
        this.properties = prop;
        this.l = l;
        this.mail = mail;
        // DirectEmail has to exist before the MDN below, because sendSuccessfulHandoffMDN sends
        // through it.
        this.de = new DirectEmail(l, properties);
        this.to = to;
        try {
            l.addFinest("SMIMEClientMessageHandler:Sending the RECEIVED mdn handoff succesful");
            sendSuccessfulHandoffMDN(remoteip, "received");
            l.addFinest("SMIMEClientMessageHandler:Sent the RECEIVED mdn successful");
        }
        catch (Exception e) {
            try {
                l.addError("SSMIMEClientMessageHandler:ending a bad handoff mdn", e);
                this.sendBadHandoffMDN(e.getMessage());
            }
            catch (Exception e1) {
                l.addError("SMIMEClientMessageHandler:Unable to send bad handoff", e);
                HISPAuditHandler hand = new HISPAuditHandler();
                // This constructor audits the first error e, whereas the other two constructors
                // pass e1; in all three the second error e1 is what gets thrown.
                hand.logNoMDNError(mail, e, prop, l);
                throw e1;
            }
        }
    }

    /**
     * Same flow with no recipients and no header checks, so prepare() later takes the recipients
     * from the mail itself.
     */
    public SMIMEClientMessageHandler(final ArchiveLogMessage l, final MimeMessage mail, final Properties prop, final String remoteip) throws Exception {
        this.properties = prop;
        this.l = l;
        this.mail = mail;
        this.de = new DirectEmail(l, properties);
        try {
            l.addFinest("SMIMEClientMessageHandler: Sending the RECEIVED mdn handoff succesful");
            sendSuccessfulHandoffMDN(remoteip, "received");
            l.addFinest("SMIMEClientMessageHandler: Sent the RECEIVED mdn successful");
        }
        catch (Exception e) {
            try {
                l.addError("SMIMEClientMessageHandler: Sending a bad handoff mdn", e);
                this.sendBadHandoffMDN(e.getMessage());
            }
            catch (Exception e1) {
                l.addError("SMIMEClientMessageHandler: Unable to send bad handoff", e);
                HISPAuditHandler hand = new HISPAuditHandler();
                hand.logNoMDNError(mail, e1, prop, l);
                throw e1;
            }
        }
    }

    /**
     * Loads remotehisp.properties from the working directory; any read failure becomes a
     * DirectCommunicationException before any MDN is attempted.
     */
    public SMIMEClientMessageHandler(final ArchiveLogMessage l, final MimeMessage mail, final String remoteip) throws Exception {
        properties = new Properties();
        try {
            try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
                this.properties.load(in);
            }
        }
        catch (Exception e) {
            throw new DirectCommunicationException(e);
        }
        this.l = l;
        this.mail = mail;
        this.de = new DirectEmail(l, properties);
        try {
            l.addFinest("SMIMEClientMessageHandler: Sending the RECEIVED mdn handoff succesful");
            sendSuccessfulHandoffMDN(remoteip, "received");
            l.addFinest("SMIMEClientMessageHandler: Sent the RECEIVED mdn successful");
        }
        catch (Exception e) {
            try {
                l.addError("SMIMEClientMessageHandler: Sending a bad handoff mdn", e);
                this.sendBadHandoffMDN(e.getMessage());
            }
            catch (Exception e1) {
                l.addError("SMIMEClientMessageHandler: Unable to send bad handoff", e);
                HISPAuditHandler hand = new HISPAuditHandler();
                hand.logNoMDNError(mail, e1, this.properties, l);
                throw e1;
            }
        }
    }

    /**
     * Builds a "failed" MDN carrying errorMsg, sends it, and records the bad handoff in the audit
     * only after the send succeeded.
     */
    private void sendBadHandoffMDN(final String errorMsg) throws DirectCommunicationException, FileNotFoundException, IOException, MessagingException {
        l.addFinest("SMIMEClientMessageHandler: Sending a bad Handoff MDN: inside the method");
        // direct.sign.encrypt.mdn is switched off for the time of this MDN when handoff MDNs are
        // not to be signed, and put back as it was (absent included) once it is prepared.
        final String oldValue = properties.getProperty("direct.sign.encrypt.mdn");
        // Let's set the properties to sign the bad handoff message
        if (!Boolean.parseBoolean(properties.getProperty("direct.sign.encrypt.handoff")) ) {
            l.addFinest("SMIMEClientMessageHandler: The bad handoff mdn does not need to be signed (direct.sign.encrypt.handoff)");
            properties.setProperty("direct.sign.encrypt.mdn", "false");
        }
        else
            l.addFinest("SMIMEClientMessageHandler: The bad handoff has to be signed");
        final MDNFailureResponse mdn = new MDNFailureResponse(l, properties);
        MimeMessage back;
        l.addFinest("SMIMEClientMessageHandler: Preparing the bad handoff message");
        try {
            // Sender wins over From; getFrom falls back to Sender and returns null when both are
            // absent, so the indexing then throws and the catch below wraps that error.
            back = mdn.prepare(mail, errorMsg, mail.getSender() != null ? mail.getSender().toString() : mail.getFrom()[0].toString(), "failed");
        }
        catch (Exception e) {
            throw new DirectCommunicationException(e);
        }
        finally {
            if (oldValue != null) properties.setProperty("direct.sign.encrypt.mdn", oldValue);
            else properties.remove("direct.sign.encrypt.mdn");
        }
        l.addFinest("SMIMEClientMessageHandler: Sending the Bad Handoff MDN");
        de.send(back);
        l.addFinest("SMIMEClientMessageHandler: Bad Handoff MDN sent");
        final HISPAuditHandler hand = new HISPAuditHandler();
        // Reached only when send did not throw; a send failure propagates to the constructor's
        // catch, which then audits the missing MDN.
        hand.logBadHandoffMDN(mail, errorMsg, this.properties, l);
    }

    /**
     * Prepares a success MDN for the original mail with the given action ("received" or
     * "processed") and remote IP (null when called from prepare), sends it, and turns any failure
     * into a DirectCommunicationException.
     */
    private void sendSuccessfulHandoffMDN(final String remoteip, final String action) throws DirectCommunicationException {
        l.addFinest("SMIMEClientMessageHandler: The remote ip is " + remoteip);
        // Let's set the properties to sign or not the successful handoff. we
        // set the property value to the
        // one for handoff
        final String oldValue = properties.getProperty("direct.sign.encrypt.mdn");
        // parseBoolean is true only for "true" in any letter case, so an absent or misspelt
        // handoff flag switches signing off for this MDN.
        if (!Boolean.parseBoolean(properties.getProperty("direct.sign.encrypt.handoff"))) {
            properties.setProperty("direct.sign.encrypt.mdn", "false");
        }
        try {

            // A mail without a Message-ID fails here; the catch below wraps this exception in
            // another DirectCommunicationException, and the finally still restores the flag.
            if (mail.getMessageID() == null) throw new DirectCommunicationException("No message id was found in the email");
            final MDNSuccessResponse mdn = new MDNSuccessResponse(l, properties);
            final MimeMessage mdnBack = mdn.prepare(mail, remoteip, action);
            this.de.send(mdnBack);
        }
        catch (Exception e) {

            throw new DirectCommunicationException(e);
        }
        finally {
            // Restores the previous flag even on failure, and removes the key when it was absent
            // before instead of leaving it set to false.
            if (oldValue != null) properties.setProperty("direct.sign.encrypt.mdn", oldValue);
            else properties.remove("direct.sign.encrypt.mdn");
        }

    }

    /**
     * 
     * @return The answer to the HISP.
     * @throws DirectCommunicationException
     */
    public MimeMessage[] prepare() throws DirectCommunicationException {
        // Any failure, checked or not, becomes a DirectCommunicationException and no array is
        // returned, but MDNs and audits already sent for earlier recipients stay sent.
        try {
            l.addFinest("SMIMEClientMessageHandler: In prepare(): starting the taContainer");
            final LocalTrustContainer taContainer = LocalTrustContainer.getInstance(properties);
            l.addFinest("SMIMEClientMessageHandler: Evaluating the multipart");
            return (this.evaluateMultiPart(taContainer));
        }
        catch (Exception e) {
            throw new DirectCommunicationException(e);
        }
    }


    private MimeMessage[] evaluateMultiPart(final LocalTrustContainer taContainer) throws MessagingException, DirectCommunicationException, TrustAnchorException, DirectMailException,
            IOException {
    	
    	// validating our own certificates against the trust anchors, using these properties
    	ValidateTrustAnchor validate = new ValidateTrustAnchor(l, properties, taContainer.getTrustAnchors());
    	// Our own certificates are checked before the loop, so an invalid local certificate stops
    	// processing before any recipient is handled.
    	validate.checkCertificateValidity(taContainer.getMyCertificates());

        l.addFinest("SMIMEClientMessageHandler: I am in evaluateMultiPart, I have to sign & Encrypt the mail for the remote party");

        // getting the remote certificate
        l.addFinest("SMIMEClientMessageHandler: Starting the public x509 resolver");
        final PublicX509Resolver res = new PublicX509Resolver(l, properties);

        // now for each addressee we have here let's prepare the message
        Address[] recipients=null;
        
        // Check for recipients
        if (this.to != null) {
        	// Each HispDirectAddressing contributes its To value, wrapped as an MAddress, at the
        	// same index.
        	int size = this.to.length;
        	recipients = new Address[size];
        	for (int i=0;i<size;i++) 
        		recipients[i] = new MAddress (to[i].getTo());
        }
        else {
            // getAllRecipients joins the To, Cc, Bcc and Newsgroups headers; it returns null when
            // none are present, and recipients.length then throws.
            recipients = this.mail.getAllRecipients();
        }
        // One output message per recipient, at the same index as in recipients, addressed To it
        // alone: the receiving HISP deciphers with the key of its To address and delivers to it.
        MimeMessage[] messages = new MimeMessage[recipients.length];

        l.addFinest("SMIMEClientMessageHandler: Found " + messages.length + " recipients");

        // With two recipients, for example, this yields two messages, two "processed" MDNs and two
        // audit records.
        for (int i = 0; i < recipients.length; i++) {

            // Resolving the certificate
            l.addFinest("SMIMEClientMessageHandler: Resolving the certificate for " + recipients[i]);
            // Resolution is done per recipient, and a null result stops the whole batch with a
            // TrustAnchorException.
            final X509Certificate remotecert = res.resolve(recipients[i]);
            if (remotecert == null) throw new TrustAnchorException("Unable to find a certificate for: " + recipients[i]);
            l.addFinest("SMIMEClientMessageHandler: Found certificate for " + recipients[i] + ". Now validating");

            // validating we have the right certificate
            validate.checkCertificateValidity(remotecert);

            l.addFinest("SMIMEClientMessageHandler: The certificate is valid. Now starting the mail according with RFC 5751");

            // for this message we have to sign & encrypt. First we have to
            // transform the mail according with RFC 5751
            Session session = Session.getInstance(properties);
            // A fresh copy of the original mail is built for each recipient, so subject changes
            // below never build up across iterations.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            l.addFinest("SMIMEClientMessageHandler: I am now converting the mail to CRLF separator");
            // CRLFOutputStream writes line endings as CRLF, the canonical form S/MIME signs over,
            // and the bytes are parsed back into crlf_mail below.
            CRLFOutputStream crlfOs = new CRLFOutputStream(baos);
            mail.writeTo(crlfOs);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            l.addFinest("SMIMEClientMessageHandler: The mail should be ok now from a CRLF perspective");

            // reconstructing the mail
            MimeMessage crlf_mail = new MimeMessage(session, bais);
            // check if we need to overwrite the subject

            final boolean overwrite = Boolean.valueOf(properties.getProperty("direct.overwrite.subject"));
            // Boolean.valueOf treats an absent property as false, so by default the subject is
            // left alone.
            if (overwrite) {
                l.addFinest("SMIMEClientMessageHandler: overwrite subject is true");
                l.addFinest("SMIMEClientMessageHandler: setting old subject: " + crlf_mail.getSubject() + " with new  " + properties.getProperty("direct.overwrite.subject.value"));
                // This header is added whenever overwrite is on, even when the subject is then
                // kept because it is null or carries the marker.
                crlf_mail.addHeader("X-Direct-Old-Subject", crlf_mail.getSubject());
                // Subjects carrying the XDM/1.0/DDM marker are kept
                if (crlf_mail.getSubject() != null && crlf_mail.getSubject().indexOf("XDM/1.0/DDM") == -1)
                    crlf_mail.setSubject(properties.getProperty("direct.overwrite.subject.value"));
            }
            else
                l.addFinest("SMIMEClientMessageHandler: We don't overwrite the subject");

            // searching for the private key (for signing):
            DirectKeyUtils dku = new DirectKeyUtils(l);
            // Picks our signing key from the trust container by matching the From addresses of the
            // copy.
            PrivateKey myKey = dku.searchKey(crlf_mail.getFrom(), taContainer);

            // signing and encrypting
            Rfc5751Email rfcmail = new Rfc5751Email(crlf_mail, this.l, taContainer.getMyCertificates(), myKey, remotecert, this.properties.getProperty("direct.encryption.algorithm"));
            // signEncrypt signs & encrypts but this is done in memory!
            l.addFinest("SMIMEClientMessageHandler: Starting encryption");
            // Signs with our certificate chain and key, and encrypts for remotecert with the
            // algorithm named by direct.encryption.algorithm, which is null when unset.
            final MimeMessage signed_encrypted = rfcmail.signEncrypt();


            l.addFinest("SMIMEClientMessageHandler: Message is signed and encrypted: adding Direct Headers");
            // Now we need to put the correct DIRECT header

            messages[i] = de.addDirectHeader(signed_encrypted);
            messages[i].setRecipient(Message.RecipientType.TO, recipients[i]);
            // saveChanges refreshes headers such as Message-ID and Content-Type after the
            // recipient change.
            messages[i].saveChanges();

            // The "processed" MDN is built from the original mail, not messages[i], so it is sent
            // once per recipient for the same mail.
            l.addFinest("SMIMEClientMessageHandler: The message is sent, sending now the successfull handoff");
            // the message to the HISP has been handled successfully: sending
            // the corresponding MDN
            this.sendSuccessfulHandoffMDN(null, "processed");


            l.addFinest("SMIMEClientMessageHandler: The message is sent, sending now the successfull audit trail");
            // and the corresponding audit trail
            final HISPAuditHandler au = new HISPAuditHandler();
            // One audit record per outgoing message, written after that message's MDN was sent.
            au.sendGoodAudit(messages[i], this.properties, l);

        }

        // The per-recipient messages are returned without being passed to de.send here.
        return messages;
    }

}
