/*
 * Reads big-endian lengths and length-prefixed vectors from a handshake buffer. It checks the
 * bytes remaining before each read and throws SSLException when they run short.
 */
package com.ibm.jsse2;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLException;

// Reads the integers and vectors of a handshake message.
public final class HandshakeReader {
    private HandshakeReader() {
    }

    public static int getInt16(ByteBuffer m) throws SSLException {
        if (m.remaining() < 2) {
            throw new SSLException("Insufficient data for a 16-bit integer");
        }
        // Masking each byte keeps it unsigned: bytes 0xFF 0x01 give 65281.
        return ((m.get() & 0xFF) << 8) | (m.get() & 0xFF);
    }

    public static byte[] getBytes16(ByteBuffer m) throws SSLException {
        // The two length bytes are already consumed if the body then proves short.
        return getBytes(m, getInt16(m));
    }

    public static int getInt32(ByteBuffer m) throws SSLException {
        if (m.remaining() < 4) {
            throw new SSLException("Insufficient data for a 32-bit integer");
        }
        // Uses the buffer's byte order, which is big-endian unless the caller changed it.
        return m.getInt();
    }

    public static byte[] getBytes8(ByteBuffer m) throws SSLException {
        if (m.remaining() < 1) {
            throw new SSLException("Insufficient data for an 8-bit length");
        }
        return getBytes(m, m.get() & 0xFF);
    }

    private static byte[] getBytes(ByteBuffer m, int len) throws SSLException {
        if (m.remaining() < len) {
            throw new SSLException("Insufficient data for a vector of " + len + " bytes");
        }
        byte[] b = new byte[len];
        m.get(b);
        return b;
    }
}
