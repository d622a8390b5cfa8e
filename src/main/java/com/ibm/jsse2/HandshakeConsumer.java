package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

// Reads the body of a handshake message on its side's context.
interface HandshakeConsumer {
    void consume(ConnectionContext context, ByteBuffer message) throws IOException;
}
