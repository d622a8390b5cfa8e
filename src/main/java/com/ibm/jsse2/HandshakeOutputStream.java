package com.ibm.jsse2;

import java.io.ByteArrayOutputStream;

// Holds the handshake messages written.
public class HandshakeOutputStream extends ByteArrayOutputStream {
    public void putInt16(int i) {
        write(i >> 8);
        write(i);
    }

    void putInt24(int i) {
        write(i >> 16);
        putInt16(i);
    }

    // A vector with a 16-bit length; null writes an empty one.
    public void putBytes16(byte[] b) {
        if (b == null) {
            putInt16(0);
            return;
        }
        putInt16(b.length);
        write(b, 0, b.length);
    }

    public void putInt32(int i) {
        putInt16(i >> 16);
        putInt16(i);
    }

    // A vector with an 8-bit length; null writes an empty one.
    public void putBytes8(byte[] b) {
        if (b == null) {
            write(0);
            return;
        }
        write(b.length);
        write(b, 0, b.length);
    }
}
