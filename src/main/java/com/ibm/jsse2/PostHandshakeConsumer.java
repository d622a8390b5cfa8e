package com.ibm.jsse2;

import java.io.IOException;

// Acts on the extensions a side consumed, once their handshake message is read.
interface PostHandshakeConsumer {
    void consume(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException;
}
