/*
 * Stand-in for the platform vendor's hex dump encoder: hands on to the JDK's
 * sun.security.util.HexDumpEncoder.
 */
package com.ibm.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class HexDumpEncoder {
    private final sun.security.util.HexDumpEncoder encoder = new sun.security.util.HexDumpEncoder();

    public String encodeBuffer(byte[] buffer) {
        return encoder.encodeBuffer(buffer);
    }

    public void encodeBuffer(InputStream in, OutputStream out) throws IOException {
        encoder.encodeBuffer(in, out);
    }

    public void encodeBuffer(ByteBuffer buffer, OutputStream out) throws IOException {
        encoder.encodeBuffer(buffer, out);
    }
}
