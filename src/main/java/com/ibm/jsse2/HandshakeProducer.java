package com.ibm.jsse2;

import java.io.IOException;

// Writes a handshake message on its side's context.
interface HandshakeProducer {
    byte[] produce(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException;
}
