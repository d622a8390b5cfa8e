/*
 * Pairs each hash's provider name with its output length in bytes, which sizes HKDF expansion in
 * the key schedule.
 */
package com.ibm.jsse2;

// The hash functions of the cipher suites
final class Digests {

    static final DigestInfo SHA256 = new DigestInfo("SHA-256", 32);
    static final DigestInfo SHA384 = new DigestInfo("SHA-384", 48);

    static final class DigestInfo {
        final String name;
        final int hashLength;

        DigestInfo(String name, int hashLength) {
            this.name = name;
            this.hashLength = hashLength;
        }
    }
}
