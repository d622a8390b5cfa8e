package com.ibm.jsse2;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

// The TLS named groups.
enum DHParamHolder {
    FFDHE_2048("ffdhe2048", 2048, 560316),
    FFDHE_3072("ffdhe3072", 3072, 2625351),
    FFDHE_4096("ffdhe4096", 4096, 5736041),
    FFDHE_6144("ffdhe6144", 6144, 15705020),
    FFDHE_8192("ffdhe8192", 8192, 10965728);

    final String name;
    private final int bits;
    private final int offset;
    private DHParameterSpec params;

    DHParamHolder(String name, int bits, int offset) {
        this.name = name;
        this.bits = bits;
        this.offset = offset;
    }

    // The group's parameters (RFC 7919): p = 2^b - 2^(b-64) + (floor(2^(b-130) e) + X) * 2^64 - 1, g = 2.
    synchronized DHParameterSpec getParameterSpec() {
        if (params == null) {
            BigInteger scale = BigInteger.ONE.shiftLeft(bits - 130 + 32);
            BigInteger term = scale;
            BigInteger e = scale;
            for (int k = 1; term.signum() > 0; k++) {
                term = term.divide(BigInteger.valueOf(k));
                e = e.add(term);
            }
            BigInteger p = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE.shiftLeft(bits - 64))
                    .add(e.shiftRight(32).add(BigInteger.valueOf(offset)).shiftLeft(64)).subtract(BigInteger.ONE);
            params = new DHParameterSpec(p, BigInteger.TWO);
        }
        return params;
    }

    // The named group of the DH parameters, or null for parameters of no named group.
    static DHParamHolder fromParams(DHParameterSpec spec) {
        for (DHParamHolder group : values()) {
            if (group.bits == spec.getP().bitLength() && group.getParameterSpec().getP().equals(spec.getP())
                    && group.getParameterSpec().getG().equals(spec.getG())) {
                return group;
            }
        }
        return null;
    }
}
