package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

// The TLS extensions, with their ids; one entry for each handshake message that carries one.
enum SSLExtension {
    CH_SIGNATURE_ALGORITHMS_CERT(0x0032),
    CR_SIGNATURE_ALGORITHMS_CERT(0x0032);

    final int id;

    SSLExtension(int id) {
        this.id = id;
    }

    // Reads the body of an extension of a handshake message on its side's context.
    interface ExtensionConsumer {
        void consume(ConnectionContext context, HandshakeType.HandshakeMessage message, ByteBuffer buffer) throws IOException;
    }
}
