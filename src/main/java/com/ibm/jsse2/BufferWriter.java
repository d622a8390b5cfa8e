package com.ibm.jsse2;

import java.nio.ByteBuffer;

// Writes the integers of a handshake message into a buffer.
final class BufferWriter {
    private BufferWriter() {
    }

    static void putInt16(ByteBuffer m, int i) {
        m.put((byte)(i >> 8));
        m.put((byte)i);
    }
}
