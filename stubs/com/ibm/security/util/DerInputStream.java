/*
 * Stand-in for the platform vendor's DER input stream: wraps the JDK's
 * sun.security.util.DerInputStream.
 */
package com.ibm.security.util;

import java.io.IOException;

public class DerInputStream {
    private final sun.security.util.DerInputStream in;

    DerInputStream(sun.security.util.DerInputStream in) {
        this.in = in;
    }

    public DerValue getDerValue() throws IOException {
        return new DerValue(in.getDerValue());
    }

    public BitArray getUnalignedBitString() throws IOException {
        sun.security.util.BitArray bits = in.getUnalignedBitString();
        return new BitArray(bits.length(), bits.toByteArray());
    }
}
