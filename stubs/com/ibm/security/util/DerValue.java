/*
 * Stand-in for the platform vendor's DER value: wraps the JDK's
 * sun.security.util.DerValue.
 */
package com.ibm.security.util;

import java.io.IOException;
import java.io.InputStream;

public class DerValue {
    public static final byte tag_Sequence = sun.security.util.DerValue.tag_Sequence;

    public final DerInputStream data;
    private final sun.security.util.DerValue value;

    public DerValue(InputStream in) throws IOException {
        this(new sun.security.util.DerValue(in));
    }

    DerValue(sun.security.util.DerValue value) {
        this.value = value;
        this.data = new DerInputStream(value.data);
    }

    public byte getTag() {
        return value.getTag();
    }

    public byte[] toByteArray() throws IOException {
        return value.toByteArray();
    }
}
