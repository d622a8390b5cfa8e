/*
 * Computes the salt for the next HKDF-Extract of the TLS 1.3 key schedule. It runs HKDF-Expand
 * over the held secret, with the "tls13 derived" label and the hash of empty input as context, and
 * sizes the output by the negotiated suite's hash.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLHandshakeException;

/*
 * The TLS 1.3 derivation from a secret of the key schedule (RFC 8446 7.1): the salt of
 * the next extract is Derive-Secret(secret, "derived", "").
 */
final class DerivedKeyExchange implements KeyExchange {

    private final HandshakeContext context;
    private final SecretKey secret;

    DerivedKeyExchange(HandshakeContext context, SecretKey secret) {
        this.context = context;
        this.secret = secret;
    }

    @Override
    public SecretKey deriveSecret(String algorithm, AlgorithmParameterSpec spec) throws IOException {
        Digests.DigestInfo hash = context.negotiatedCipherSuite.hashAlg;
        try {
            // digest() of no input gives the empty-transcript hash the label's context needs, 32
            // bytes for SHA-256.
            byte[] emptyHash = CryptoFactory.getMessageDigest(hash.name).digest();
            byte[] info = createHkdfInfo("tls13 derived".getBytes(StandardCharsets.ISO_8859_1),
                    emptyHash, hash.hashLength);
            return new Hkdf(hash.name).expand(secret, info, hash.hashLength, algorithm);
        } catch (GeneralSecurityException e) {
            // Crypto failures surface as a handshake exception naming the requested key algorithm,
            // with the cause kept.
            throw (SSLHandshakeException) new SSLHandshakeException(algorithm).initCause(e);
        }
    }

    // The HkdfLabel: length (2 bytes), then label and context, each with a one-byte length
    static byte[] createHkdfInfo(byte[] label, byte[] context, int length) {
        // For SHA-256 this is 4 + 13 + 32 = 49 bytes, starting 0x00 0x20 0x0D.
        byte[] info = new byte[4 + label.length + context.length];
        // Label and context lengths are stored as single bytes after the two-byte output length,
        // so each must stay under 256 bytes.
        info[0] = (byte) (length >> 8);
        info[1] = (byte) length;
        info[2] = (byte) label.length;
        System.arraycopy(label, 0, info, 3, label.length);
        info[3 + label.length] = (byte) context.length;
        System.arraycopy(context, 0, info, 4 + label.length, context.length);
        return info;
    }
}
