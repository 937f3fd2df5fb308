/*
 * Loads a JKS keystore from a fixed local path, takes the private key stored under one alias and
 * writes its encoded bytes to a file through MailTestUtils.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.client.rfc5751.DirectMailException;
import com.lanbelor.direct.utils.MailTestUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.mail.MessagingException;

import org.junit.Test;

public class Scrapbook {

    @Test
    public void testReadFromBShur() throws MessagingException, DirectMailException, IOException, GeneralSecurityException {
            // Exporting the encoded private key from the keystore
            KeyStore ks = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream("/Users/user/keystore-direct-v6.jks")) {
                ks.load(in, "keystore-password".toCharArray());
            }
            PrivateKey key = (PrivateKey)ks.getKey("agent.direct.example", "keystore-password".toCharArray());
            MailTestUtils mtu = new MailTestUtils();
            // getEncoded returns the key in its standard encoding, PKCS#8 for private keys, so the
            // file holds raw DER bytes.
            mtu.writeFile(key.getEncoded(), "/Users/user/agent.direct.example.key");
    }

}
