package com.ibm.jsse2.krb5;

import com.ibm.jsse2.HandshakeContext;
import com.ibm.jsse2.HandshakeReader;
import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.KrbException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

// The premaster secret of the Kerberos key exchange: the protocol version and
// 46 random bytes, sent encrypted with the ticket's session key.
final class KerberosSession {

    // The premaster secret has no Kerberos key usage of its own.
    private static final int KEY_USAGE = 0;

    private final byte[] unencrypted;
    private final byte[] encrypted;

    // The client's: makes the secret and encrypts it with the session key.
    KerberosSession(HandshakeContext context, SecureRandom random,
            EncryptionKey sessionKey) throws IOException {
        unencrypted = premaster(context, random);
        try {
            encrypted = new EncryptedData(sessionKey, unencrypted, KEY_USAGE).asn1Encode();
        } catch (KrbException e) {
            throw new IOException("Cannot encrypt the premaster secret", e);
        }
    }

    // The server's: reads the encrypted secret from the message and decrypts it.
    // A secret that does not decrypt is replaced by a random one.
    KerberosSession(HandshakeContext request, HandshakeContext response,
            SecureRandom random, ByteBuffer buffer, EncryptionKey sessionKey)
            throws IOException {
        encrypted = HandshakeReader.getBytes16(buffer);
        byte[] secret;
        try {
            secret = new EncryptedData(encrypted).decrypt(sessionKey, KEY_USAGE);
        } catch (KrbException e) {
            secret = premaster(request, random);
        }
        unencrypted = secret;
    }

    // The server's when the ticket could not be opened: a random secret.
    KerberosSession(HandshakeContext response, SecureRandom random) {
        unencrypted = premaster(response, random);
        encrypted = new byte[0];
    }

    private static byte[] premaster(HandshakeContext context, SecureRandom random) {
        byte[] secret = new byte[48];
        random.nextBytes(secret);
        secret[0] = (byte) (context.negotiatedProtocol.id >> 8);
        secret[1] = (byte) context.negotiatedProtocol.id;
        return secret;
    }

    byte[] getEncrypted() {
        return encrypted;
    }

    byte[] getUnencrypted() {
        return unencrypted;
    }
}
