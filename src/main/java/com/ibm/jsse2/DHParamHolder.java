/*
 * Lists the TLS named groups with their names and kinds. For the finite-field groups it derives
 * the prime from the bit size and offset on first request and caches it per constant. forName and
 * isHybrid look groups up by exact name, and fromParams maps given DH parameters back to a group.
 * The static role, set when a side's handshake context is built, decides the ML-KEM decapsulation
 * setting.
 */
package com.ibm.jsse2;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

// The TLS named groups.
enum DHParamHolder {
    /**
     * Each offset is the X of the prime formula in getParameterSpec, and the bit size fixes where
     * its terms go.
     */
    FFDHE_2048("ffdhe2048", 2048, 560316),
    FFDHE_3072("ffdhe3072", 3072, 2625351),
    FFDHE_4096("ffdhe4096", 4096, 5736041),
    FFDHE_6144("ffdhe6144", 6144, 15705020),
    FFDHE_8192("ffdhe8192", 8192, 10965728),
    X25519("x25519", NamedGroupType.NAMED_GROUP_XDH),
    SECP256_R1("secp256r1", NamedGroupType.NAMED_GROUP_ECDHE),
    SECP384_R1("secp384r1", NamedGroupType.NAMED_GROUP_ECDHE),
    X25519_MLKEM768("X25519MLKEM768", NamedGroupType.NAMED_GROUP_ECDHEMLKEM),
    SECP256_R1_MLKEM768("SecP256r1MLKEM768", NamedGroupType.NAMED_GROUP_ECDHEMLKEM),
    SECP384_R1_MLKEM1024("SecP384r1MLKEM1024", NamedGroupType.NAMED_GROUP_ECDHEMLKEM);

    // The side this process plays: set by what creates a side's handshake context.
    static Role role;
    // The client decapsulates the server's ML-KEM ciphertext; the server holds its secret from encapsulating.
    static final Setting decapsulateWithKeyAgreement = () -> role.isClient();

    final String name;
    final NamedGroupType spec;
    private final int bits;
    private final int offset;
    private DHParameterSpec params;

    DHParamHolder(String name, int bits, int offset) {
        this.name = name;
        this.bits = bits;
        this.offset = offset;
        this.spec = NamedGroupType.NAMED_GROUP_FFDHE;
    }

    DHParamHolder(String name, NamedGroupType spec) {
        this.name = name;
        this.spec = spec;
        this.bits = 0;
        this.offset = 0;
    }

    static DHParamHolder forName(String name) {
        for (DHParamHolder group : values()) {
            // Names compare exactly and case-sensitively, as in "X25519MLKEM768"; no match gives
            // null.
            if (group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    static boolean isHybrid(String name) {
        DHParamHolder group = forName(name);
        // An unknown name counts as not hybrid rather than an error.
        return group != null && group.spec == NamedGroupType.NAMED_GROUP_ECDHEMLKEM;
    }

    // The group's parameters (RFC 7919): p = 2^b - 2^(b-64) + (floor(2^(b-130) e) + X) * 2^64 - 1, g = 2.
    synchronized DHParameterSpec getParameterSpec() {
        if (params == null) {
            // e is built as the sum of scale/k!, truncated at each step, with 32 fraction bits
            // beyond those needed; the loop ends once the term truncates to zero.
            BigInteger scale = BigInteger.ONE.shiftLeft(bits - 130 + 32);
            BigInteger term = scale;
            BigInteger e = scale;
            for (int k = 1; term.signum() > 0; k++) {
                term = term.divide(BigInteger.valueOf(k));
                e = e.add(term);
            }
            // Shifting e right by 32 drops the guard bits, giving floor(2^(b-130) e) up to
            // truncation error, before the offset is added and the sum moved up 64 bits.
            BigInteger p = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE.shiftLeft(bits - 64))
                    .add(e.shiftRight(32).add(BigInteger.valueOf(offset)).shiftLeft(64)).subtract(BigInteger.ONE);
            params = new DHParameterSpec(p, BigInteger.TWO);
        }
        return params;
    }

    // The named group of the DH parameters, or null for parameters of no named group.
    static DHParamHolder fromParams(DHParameterSpec spec) {
        for (DHParamHolder group : values()) {
            // Bit length is compared first so that && skips computing the prime of groups whose
            // size differs.
            if (group.bits == spec.getP().bitLength() && group.getParameterSpec().getP().equals(spec.getP())
                    && group.getParameterSpec().getG().equals(spec.getG())) {
                return group;
            }
        }
        return null;
    }

    enum NamedGroupType {
        NAMED_GROUP_FFDHE, NAMED_GROUP_ECDHE, NAMED_GROUP_XDH, NAMED_GROUP_ECDHEMLKEM
    }

    enum Role {
        CLIENT, SERVER;

        boolean isClient() {
            return this == CLIENT;
        }
    }

    interface Setting {
        boolean isEnabled();
    }
}
