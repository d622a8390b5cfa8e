/*
 * Supplies, for TLS 1.2 only, a deferred step that turns a premaster secret into the 48-byte
 * master secret. forProtocol hands back one shared instance for TLS 1.2 and null for every other
 * version. The returned KeyExchange reads both randoms and the negotiated suite's hash only when
 * it is called, so those must be set in the context by then.
 */
package com.ibm.jsse2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

/*
 * The master secret derivation of a protocol version: for TLS 1.2 (RFC 5246 8.1)
 * master_secret = PRF(pre_master_secret, "master secret", client_random + server_random)[0..47],
 * the PRF being P_hash over the HMAC of the cipher suite's hash.
 */
final class SuiteKeyDeriver {

    private static final SuiteKeyDeriver TLS12 = new SuiteKeyDeriver();
    private static final int MASTER_SECRET_LENGTH = 48;

    static SuiteKeyDeriver forProtocol(ProtocolVersion protocol) {
        return protocol == ProtocolVersion.TLS12 ? TLS12 : null;
    }

    KeyExchange createKeyDerivation(HandshakeContext context, SecretKey premaster) {
        return (algorithm, spec) -> {
            byte[] label = "master secret".getBytes(StandardCharsets.ISO_8859_1);
            // The seed is the 13-byte label, then the client random, then the server random: 77
            // bytes in all.
            byte[] seed = new byte[label.length + 64];
            System.arraycopy(label, 0, seed, 0, label.length);
            System.arraycopy(context.clientRandom.randomBytes, 0, seed, label.length, 32);
            System.arraycopy(context.serverRandom.randomBytes, 0, seed, label.length + 32, 32);
            try {
                // The hash name loses its hyphen, so SHA-256 becomes HmacSHA256.
                Mac mac = CryptoFactory.getMac("Hmac" + context.negotiatedCipherSuite.hashAlg.name.replace("-", ""));
                mac.init(new SecretKeySpec(premaster.getEncoded(), mac.getAlgorithm()));
                byte[] master = new byte[MASTER_SECRET_LENGTH];
                byte[] a = seed;
                for (int offset = 0; offset < master.length; ) {
                    // Each round advances A(i) = HMAC(A(i-1)) and emits HMAC(A(i) + seed). With
                    // SHA-256, the first 32-byte block fills bytes 0-31 and 16 bytes of the second
                    // fill bytes 32-47.
                    a = mac.doFinal(a);
                    mac.update(a);
                    byte[] block = mac.doFinal(seed);
                    int n = Math.min(block.length, master.length - offset);
                    System.arraycopy(block, 0, master, offset, n);
                    offset += n;
                }
                return new SecretKeySpec(master, algorithm);
            } catch (GeneralSecurityException e) {
                throw (SSLHandshakeException) new SSLHandshakeException(algorithm).initCause(e);
            }
        };
    }
}
