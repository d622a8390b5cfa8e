/*
 * Wraps one Mac that each call re-initialises with the key of its step. extract keys it with the
 * salt and MACs the input key, while expand chains blocks T(i) = HMAC(PRK, T(i-1) | info | i)
 * until length bytes are filled.
 */
package com.ibm.jsse2;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

// HMAC-based extract-and-expand key derivation (RFC 5869) over the named hash
final class Hkdf {

    private final Mac mac;

    Hkdf(String hashName) throws NoSuchAlgorithmException {
        // "SHA-256" becomes "HmacSHA256".
        this.mac = CryptoFactory.getMac("Hmac" + hashName.replace("-", ""));
    }

    SecretKey extract(byte[] salt, SecretKey inputKey, String algorithm) throws GeneralSecurityException {
        // The byte salt becomes a key of the Mac's own algorithm.
        return extract(new SecretKeySpec(salt, mac.getAlgorithm()), inputKey, algorithm);
    }

    SecretKey extract(SecretKey salt, SecretKey inputKey, String algorithm) throws GeneralSecurityException {
        mac.init(salt);
        return new SecretKeySpec(mac.doFinal(inputKey.getEncoded()), algorithm);
    }

    SecretKey expand(SecretKey pseudoRandomKey, byte[] info, int length, String algorithm)
            throws GeneralSecurityException {
        mac.init(pseudoRandomKey);
        byte[] output = new byte[length];
        byte[] block = new byte[0];
        // For 48 bytes with SHA-256 the loop runs twice, copying 32 then 16 bytes; the one-byte
        // counter starts at 1.
        for (int offset = 0, i = 1; offset < length; offset += block.length, i++) {
            mac.update(block);
            mac.update(info);
            mac.update((byte) i);
            block = mac.doFinal();
            System.arraycopy(block, 0, output, offset, Math.min(block.length, length - offset));
        }
        return new SecretKeySpec(output, algorithm);
    }
}
